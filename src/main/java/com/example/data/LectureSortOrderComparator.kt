package com.example.data

import java.util.Comparator

/**
 * Orders lectures by their sort_order value.
 */
class LectureSortOrderComparator : Comparator<SupabaseCourseLecture> {
    /**
     * Equal sort_order values give 0, which leaves the final order to any wrapping tiebreaker.
     */
    override fun compare(a: SupabaseCourseLecture, b: SupabaseCourseLecture): Int =
        compareValues(a.sort_order, b.sort_order)
}
