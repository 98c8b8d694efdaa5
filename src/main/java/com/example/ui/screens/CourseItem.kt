/*
 * Renders one course from items as a full-width, clickable card with a 14dp rounded border, given
 * a lazy-item scope and an index. It works out lecture progress and the watch-later flag from the
 * course and from shared state, then passes them, with the theme colors, to CourseContent.
 * Clicking the card runs a remembered SelectClassroomCourseAction built over
 * activeClassroomCourseId. That same mutable state and showCertificateCourseId are also passed on
 * to the card content.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.EduCourse
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

class CourseItem(
    private val items: List<EduCourse>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val watchLaterCourseIds: State<Set<String>>,
    private val activeClassroomCourseId: MutableState<String?>,
    private val viewModel: StreamingViewModel,
    private val themeTextPrimary: Color,
    private val themeTextSecondary: Color,
    private val isDark: Boolean,
    private val appColors: AppColors,
    private val showCertificateCourseId: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val course = items[index]
        // Share of completed lectures, 0 when the course has none
        val completed = course.lectures.count { it.isCompleted }
        val total = course.lectures.size
        // For example, 3 completed out of 4 lectures gives 0.75; the total check avoids dividing
        // by zero when the lecture list is empty.
        val progress = if (total > 0) completed.toFloat() / total.toFloat() else 0f

        // A course counts as saved if the shared watch-later id set contains its id or the course
        // itself carries the flag, so either source is enough.
        val isWatchLaterSaved = watchLaterCourseIds.value.contains(course.id) || course.isWatchLater

        val cardColors = CardDefaults.cardColors(
            containerColor = themeCardBg
        )
        val alphaOrNull = 1.dp
        val alphaOrNull2 = BorderStroke(alphaOrNull, themeBorder)
        val shape = RoundedCornerShape(14.dp)
        val modifier = Modifier.fillMaxWidth()
        var modifier2 = modifier
        // Keyed on course, so the click handler is created once per course and rebuilt only when
        // the item at this index changes.
        val click = remember(course) {
            SelectClassroomCourseAction(course, activeClassroomCourseId)
        }
        modifier2 = modifier2.clickable(onClick = click)
        Card(
            shape = shape,
            modifier = modifier2,
            colors = cardColors,
            border = alphaOrNull2
        ) {
            CourseContent(
                course,
                viewModel,
                isWatchLaterSaved,
                themeTextPrimary,
                themeTextSecondary,
                isDark,
                appColors,
                progress,
                completed,
                total,
                showCertificateCourseId,
                activeClassroomCourseId
            )
        }
    }
}
