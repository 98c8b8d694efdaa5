/*
 * Wraps another lecture comparator, breaking only its ties with case-sensitive title order.
 */
package com.example.data

import java.util.Comparator

/**
 * Final tiebreaker: plain string order of the titles.
 */
class TitleComparator(private val previous: Comparator<SupabaseCourseLecture>) : Comparator<SupabaseCourseLecture> {
    override fun compare(a: SupabaseCourseLecture, b: SupabaseCourseLecture): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        // Uppercase sorts before lowercase here, so "Zeta" precedes "alpha".
        return a.title.compareTo(b.title, ignoreCase = false)
    }
}
