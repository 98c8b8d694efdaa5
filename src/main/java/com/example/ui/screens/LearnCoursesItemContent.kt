/*
 * Shows one course per lazy list index as a compact card. The class works as the composable item
 * lambda: it reads the course at the given index and gives the card a click handler built from
 * that course and the shared `selectedCourseForDetails` state.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.data.EduCourse

/** Item content for the course list: one compact card per course. */
class LearnCoursesItemContent(
    private val items: List<EduCourse>,
    private val selectedCourseForDetails: MutableState<EduCourse?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // `index` must lie within `items`; any other index makes the list lookup throw.
        val course = items[index]
        // The handler is remembered with `course` as its key, so recompositions reuse it until a
        // different course lands at this index.
        CompactMovieStyleCourseCard(
            course = course,
            onClick = remember(course) { OpenCourseDetails(course, selectedCourseForDetails) }
        )
    }
}
