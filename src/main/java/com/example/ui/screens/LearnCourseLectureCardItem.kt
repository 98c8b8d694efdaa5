/*
 * Draws one lazy-list row. The index picks a course/lecture pair from items, and the pair is shown
 * by LearnLectureCardContent inside a full-width Card. The theme colors, view model and
 * activeClassroomCourseId state come from the constructor and are passed on unchanged. Each call
 * from the same instance hands over the same MutableState, so a value written to it while one row
 * is drawn is the value every other row sees.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.data.EduCourse
import com.example.data.EduLecture
import com.example.data.StreamingViewModel

/**
 * Lazy list item that renders the course/lecture pair at `index` of [items] as a bordered card.
 */
internal class LearnCourseLectureCardItem(
    private val items: List<Pair<EduCourse, EduLecture>>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val themeTextSecondary: Color,
    private val themeTextPrimary: Color,
    private val themeTextMuted: Color,
    private val viewModel: StreamingViewModel,
    private val activeClassroomCourseId: MutableState<String?>
) {
    /**
     * The index must lie within items, or the lookup below throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The pair's first element becomes course and its second becomes lec.
        val (course, lec) = items[index]
        // The frame uses 12 dp rounded corners and a 1 dp themeBorder outline on a themeCardBg
        // container.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = themeCardBg),
            border = BorderStroke(1.dp, themeBorder)
        ) {
            // This class only selects the item and draws the frame; all text and interaction come
            // from LearnLectureCardContent.
            LearnLectureCardContent(
                course = course,
                themeTextSecondary = themeTextSecondary,
                lec = lec,
                themeTextPrimary = themeTextPrimary,
                themeTextMuted = themeTextMuted,
                viewModel = viewModel,
                activeClassroomCourseId = activeClassroomCourseId
            )
        }
    }
}
