/*
 * A click action that makes a course the lobby's selected media by copying its id, title and
 * duration.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduCourse

internal class CoWatchLobbySelectCourseAction(
    private val item: EduCourse,
    private val selectedMediaId: MutableState<String>,
    private val selectedMediaTitle: MutableState<String>,
    private val selectedMediaDuration: MutableState<String>,
    private val selectedMediaColorHex: MutableState<String>,
) : () -> Unit {
    override fun invoke(): Unit {
        selectedMediaId.value = item.id
        selectedMediaTitle.value = item.title
        selectedMediaDuration.value = item.duration
        // Course picks get a fixed colour hex. Media type and stream URL states are not touched
        // here, so they keep their earlier values.
        selectedMediaColorHex.value = "#3388FF"
    }
}
