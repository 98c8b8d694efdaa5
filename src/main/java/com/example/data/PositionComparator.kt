/*
 * Sorts playlist items by their position value, smallest first, using Kotlin's compareValues.
 */
package com.example.data

/** Orders playlist items by ascending [SupabaseYouTubePlaylistItem.position]. */
class PositionComparator : Comparator<SupabaseYouTubePlaylistItem> {
    override fun compare(o1: SupabaseYouTubePlaylistItem, o2: SupabaseYouTubePlaylistItem): Int {
        return compareValues(o1.position, o2.position)
    }
}
