/*
 * Orders section items by ascending sort_order; compareValues puts any null sort_order before all
 * others.
 */
package com.example.data

import kotlin.comparisons.compareValues

class SectionItemSortOrderComparator : Comparator<SupabaseHomePrioritySectionItem> {
    override fun compare(a: SupabaseHomePrioritySectionItem, b: SupabaseHomePrioritySectionItem): Int =
        compareValues(a.sort_order, b.sort_order)
}
