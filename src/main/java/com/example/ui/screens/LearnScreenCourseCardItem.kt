/*
 * Draws the course card at a list index, and a click stores that course in the shared details
 * selection. The click lambda is remembered per course, so it is rebuilt only when the course at
 * that index changes.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.data.EduCourse

internal class LearnScreenCourseCardItem(
    private val items: List<EduCourse>,
    private val selectedCourseForDetails: MutableState<EduCourse?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val course = items[index]
        CourseCardItem(
            course = course,
            onClick = remember(course) { { selectedCourseForDetails.value = course } }
        )
    }
}
