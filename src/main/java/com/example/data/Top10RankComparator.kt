/*
 * Orders top-10 items by ascending rank, so rank 1 comes first.
 */
package com.example.data

import kotlin.comparisons.compareValues

class Top10RankComparator : Comparator<SupabaseHomeTop10Item> {
    override fun compare(a: SupabaseHomeTop10Item, b: SupabaseHomeTop10Item): Int = compareValues(a.rank, b.rank)
}
