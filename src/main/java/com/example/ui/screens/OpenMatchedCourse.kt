/*
 * Click handler that opens the captured matched course by storing it in the shared details state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduCourse

internal class OpenMatchedCourse(
    private val mc: EduCourse,
    private val selectedCourseForDetails: MutableState<EduCourse?>,
) : () -> Unit {
    override fun invoke() {
        selectedCourseForDetails.value = mc
    }
}
