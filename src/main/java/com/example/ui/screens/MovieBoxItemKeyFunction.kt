/*
 * Maps a list index to its item's key; an index outside items throws.
 */
package com.example.ui.screens

import com.example.data.MovieBoxItem

class MovieBoxItemKeyFunction(
    private val key: (MovieBoxItem) -> Any,
    private val items: List<MovieBoxItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
