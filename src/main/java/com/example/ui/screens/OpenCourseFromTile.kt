/*
 * Click handler for a course tile that writes its course into the shared selected-course state on
 * tap.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduCourse

internal class OpenCourseFromTile(
    private val course: EduCourse,
    private val selectedCourseForDetails: MutableState<EduCourse?>,
) : () -> Unit {
    override fun invoke() {
        selectedCourseForDetails.value = course
    }
}
