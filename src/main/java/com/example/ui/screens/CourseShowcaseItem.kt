/*
 * Renders one course, picked from the list by index, as a wide showcase card. Clicking the card
 * stores that course in the shared selection state.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.data.EduCourse

internal class CourseShowcaseItem(
    private val items: List<EduCourse>,
    private val selectedCourseForDetails: MutableState<EduCourse?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // An index outside the list throws here, before any card is drawn.
        val course = items[idx]
        WideShowcaseCourseCard(
            course = course,
            onClick = { selectedCourseForDetails.value = course }
        )
    }
}
