/*
 * Sorts ShortEpisode values in ascending order of their order property, delegating to
 * compareValues.
 */
package com.example.data

import kotlin.comparisons.compareValues

internal class ShortEpisodeOrderComparator : Comparator<ShortEpisode> {
    override fun compare(o1: ShortEpisode, o2: ShortEpisode): Int {
        return compareValues(o1.order, o2.order)
    }
}
