/*
 * Maps a list index to its course's key; out-of-range indices throw.
 */
package com.example.ui.screens

import com.example.data.EduCourse

class CoWatchLobbyItemKey(
    private val key: (EduCourse) -> Any,
    private val items: List<EduCourse>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
