/*
 * Click handler that stores its captured course in the shared details state, which selects that
 * course for display.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduCourse

internal class OpenCourseDetails(
    private val course: EduCourse,
    private val selectedCourseForDetails: MutableState<EduCourse?>,
) : () -> Unit {
    override fun invoke() {
        selectedCourseForDetails.value = course
    }
}
