/*
 * Shows one course from a list as a full-width card, picking it by lazy-list index and handing the
 * card body to LearnCourseCardContent together with the text colours. The three mutable states are
 * passed through as the same objects, so the card body's writes to the active PDF title, PDF URL
 * or classroom course id reach other readers of those states.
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

// Lazy item content showing one course as a full-width card.
internal class LearnCourseItemContent(
    private val items: List<EduCourse>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val themeTextPrimary: Color,
    private val themeTextMuted: Color,
    private val activePdfTitleState: MutableState<String?>,
    private val activePdfUrlState: MutableState<String?>,
    private val activeClassroomCourseIdState: MutableState<String?>
) {
    /**
     * The scope parameter is unused; index must lie within items or the lookup throws.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val course = items[index]
        // The card is framed with 12 dp rounded corners and a 1 dp theme border.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = themeCardBg
            ),
            border = BorderStroke(1.dp, themeBorder),
            content = LearnCourseCardContent(
                course = course,
                themeTextPrimary = themeTextPrimary,
                themeTextMuted = themeTextMuted,
                activePdfTitleState = activePdfTitleState,
                activePdfUrlState = activePdfUrlState,
                activeClassroomCourseIdState = activeClassroomCourseIdState
            )
        )
    }
}
