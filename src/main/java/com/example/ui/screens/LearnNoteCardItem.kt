/*
 * Draws one lazy-list row for the personal note at a given index, inside a full-width Card with 12
 * dp rounded corners and a 1 dp themeBorder outline on themeCardBg. The dark-mode flag, the
 * nullable appColors, the view model, two text colors and the activeClassroomCourseId state are
 * passed unchanged to LearnNoteCardContent. The class keeps no state of its own beyond these
 * constructor references.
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

import com.example.data.CoursePersonalNote
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/**
 * Lazy list item that renders the personal note at `index` of [items] as a bordered card.
 */
internal class LearnNoteCardItem(
    private val items: List<CoursePersonalNote>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val isDark: Boolean,
    private val appColors: AppColors?,
    private val viewModel: StreamingViewModel,
    private val themeTextPrimary: Color,
    private val themeTextMuted: Color,
    private val activeClassroomCourseId: MutableState<String?>
) {
    /**
     * The index must be within items' bounds; an index past the end throws instead of drawing an
     * empty card.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The note is read fresh on every call, so a row shows whatever items holds at that index
        // when it is drawn.
        val note = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = themeCardBg),
            border = BorderStroke(1.dp, themeBorder)
        ) {
            // appColors may be null here, and it is forwarded as is for LearnNoteCardContent to
            // handle.
            LearnNoteCardContent(
                isDark = isDark,
                appColors = appColors,
                viewModel = viewModel,
                note = note,
                themeTextPrimary = themeTextPrimary,
                themeTextMuted = themeTextMuted,
                activeClassroomCourseId = activeClassroomCourseId
            )
        }
    }
}
