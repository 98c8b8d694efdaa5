/*
 * Function object that marks a course as the active classroom course by writing its id into shared
 * Compose state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduCourse

class SelectClassroomCourseAction(
    private val course: EduCourse,
    private val activeClassroomCourseId: MutableState<String?>
) : () -> Unit {
    override fun invoke() = selectClassroomCourse()
    private fun selectClassroomCourse() {
        // Overwrites any earlier selection held in this state.
        activeClassroomCourseId.value = course.id
    }
}
