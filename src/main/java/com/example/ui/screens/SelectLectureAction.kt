/*
 * Handles a click on a lecture row by selecting the lecture by index and resetting playback
 * progress and the mascot's expression and message.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduLecture

class SelectLectureAction(
    private val idx: Int,
    private val lecture: EduLecture,
    private val selectedLectureIndex: MutableState<Int>,
    private val playbackProgress: MutableState<Float>,
    private val owlExpression: MutableState<String>,
    private val mascotSpeechBubble: MutableState<String>
) : Function0<Unit> {

    override fun invoke() {
        selectedLectureIndex.value = idx
        // Progress restarts at zero for the newly chosen lecture.
        playbackProgress.value = 0f
        owlExpression.value = "normal"
        // The bubble shows a 1-based number, so index 0 reads Lesson 1.
        mascotSpeechBubble.value = "Playing Lesson ${idx + 1}: ${lecture.title}"
    }
}
