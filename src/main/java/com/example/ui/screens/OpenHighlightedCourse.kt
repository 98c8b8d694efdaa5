/*
 * Click handler that selects the captured highlighted course by assigning it to the shared details
 * state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduCourse

internal class OpenHighlightedCourse(
    private val hc: EduCourse,
    private val selectedCourseForDetails: MutableState<EduCourse?>,
) : () -> Unit {
    override fun invoke() {
        selectedCourseForDetails.value = hc
    }
}
