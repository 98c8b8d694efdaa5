/*
 * Maps a list index to its item's content type by applying the given lambda.
 */
package com.example.ui.screens

import com.example.data.MovieBoxItem

class MovieBoxItemContentTypeFunction(
    private val contentType: (MovieBoxItem) -> Any?,
    private val items: List<MovieBoxItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
