/*
 * Turns a list index into the caller's key for that index's movie.
 */
package com.example.ui.screens

import com.example.data.Movie

internal class Top10MovieRowKey(
    private val key: (Int, Movie) -> Any,
    private val items: List<Movie>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
