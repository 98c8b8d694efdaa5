/*
 * Publishes no more than the first eight media library items to the view model's state.
 */
package com.example.data

internal class MediaLibraryItemsUpdate(
    private val model: StreamingViewModel,
    private val result: List<SupabaseMediaLibraryItem>
) {
    fun update() {
        model._mediaLibraryItems.value = result.take(8)
    }
}
