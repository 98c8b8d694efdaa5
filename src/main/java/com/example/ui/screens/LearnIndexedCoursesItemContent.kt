/*
 * Shows a course row in a lazy list, picking the card style from the row number `idx`. The style
 * is fixed per instance, not per item. Each item's card gets a remembered click handler built from
 * its course and the shared selection state.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.data.EduCourse

/** Item content for a course row; even rows (by `idx`) use wide cards, odd rows compact ones. */
class LearnIndexedCoursesItemContent(
    private val items: List<EduCourse>,
    private val idx: Int,
    private val selectedCourseForDetails: MutableState<EduCourse?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Fails if `index` is outside `items`.
        val course = items[index]
        // Kotlin's `%` keeps the sign, so `idx` 2 or -2 give 0 and pick wide cards, while 3 or -3
        // give 1 or -1 and pick compact ones.
        if (idx % 2 == 0) {
            // Both branches remember the handler with `course` as the only key.
            WideShowcaseCourseCard(
                course = course,
                onClick = remember(course) { OpenCourseDetails(course, selectedCourseForDetails) }
            )
        } else {
            CompactMovieStyleCourseCard(
                course = course,
                onClick = remember(course) { OpenCourseDetails(course, selectedCourseForDetails) }
            )
        }
    }
}
