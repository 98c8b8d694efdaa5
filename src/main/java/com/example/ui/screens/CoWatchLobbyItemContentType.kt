/*
 * Maps a list index to its course's content type through the supplied function.
 */
package com.example.ui.screens

import com.example.data.EduCourse

class CoWatchLobbyItemContentType(
    private val contentType: (EduCourse) -> Any?,
    private val items: List<EduCourse>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
