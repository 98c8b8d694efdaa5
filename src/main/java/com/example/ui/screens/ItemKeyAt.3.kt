/*
 * Maps a list index to the key the supplied function computes for that movie.
 */
package com.example.ui.screens

internal class ItemKeyAt(private val key: (com.example.data.Movie) -> Any?, private val items: List<com.example.data.Movie>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
