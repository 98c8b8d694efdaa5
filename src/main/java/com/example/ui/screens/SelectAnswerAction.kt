/*
 * Handles a click on an answer option by storing its index as the selected answer, replacing any
 * earlier choice.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

class SelectAnswerAction(
    private val optIdx: Int,
    private val classroomSelectedAnswerIndex: MutableState<Int?>
) : Function0<Unit> {

    override fun invoke() {
        classroomSelectedAnswerIndex.value = optIdx
    }
}
