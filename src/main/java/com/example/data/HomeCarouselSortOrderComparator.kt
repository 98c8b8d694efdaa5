/*
 * Orders home carousel items by ascending sort_order, for use when sorting a list of items.
 */
package com.example.data

internal class HomeCarouselSortOrderComparator<T> : Comparator<com.example.data.SupabaseHomeCarouselItem> {
    override fun compare(
        a: com.example.data.SupabaseHomeCarouselItem,
        b: com.example.data.SupabaseHomeCarouselItem
    ): Int = compareValues(a.sort_order, b.sort_order)
}
