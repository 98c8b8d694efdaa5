package com.example.ui.screens

import com.example.data.Movie

internal class Top10MovieRowContentType(
    private val items: List<Movie>
) : (Int) -> Any? {
    // No content type is used; the item is still looked up, so the index is checked
    override fun invoke(index: Int): Any? {
        // An index outside the list throws here even though null is always returned.
        items[index]
        return null
    }
}
