/*
 * Draws one clickable row of a lecture list in Jetpack Compose and writes the user's choice back
 * into state objects it shares with its caller. Each entry in items pairs a lecture with its
 * position in the course. Selection is decided by comparing that position with
 * selectedLectureIndexState. A click on the row selects it, resets playback progress, moves the
 * owl to its next expression and sets the speech bubble text. The bookmark button hands off to the
 * view model, and the icon is redrawn from bookmarkedLectureIdsState on recomposition.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All inputs arrive as constructor fields, so invoke only needs the item scope and an index. The
 * MutableState fields belong to the caller, so any other composable reading them sees the writes
 * made here.
 */
class LectureRowContent(
    val items: List<Pair<Int, com.example.data.EduLecture>>,
    val isDark: Boolean,
    val themeBorder: androidx.compose.ui.graphics.Color,
    val selectedLectureIndexState: androidx.compose.runtime.MutableState<Int>,
    val playbackProgressState: androidx.compose.runtime.MutableState<Float>,
    val owlExpressionState: androidx.compose.runtime.MutableState<com.example.data.OwlExpression>,
    val mascotSpeechBubbleState: androidx.compose.runtime.MutableState<String>,
    val themeTextSecondary: androidx.compose.ui.graphics.Color,
    val themeTextPrimary: androidx.compose.ui.graphics.Color,
    val totalDurationMsState: androidx.compose.runtime.MutableState<Long>,
    val viewModel: com.example.data.StreamingViewModel,
    val classroomCourse: com.example.data.EduCourse,
    val bookmarkedLectureIdsState: androidx.compose.runtime.State<Set<String>>
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // index is a position in items, not in the course, and get throws if it is out of range.
        val item: Pair<Int, com.example.data.EduLecture> = items.get(index)
        // This is the lecture's position in the course, which can differ from index. For example,
        // items[0] = (3, lecture) shows as "4." and counts as selected only when the selected
        // index is 3.
        val actualIndex: Int = item.component1()
        val lecture: com.example.data.EduLecture = item.component2()
        val isSelected: Boolean = actualIndex == selectedLectureIndexState.value
    
        // Clicking a row that is already selected still sets progress back to 0 and still moves
        // the owl to the next expression.
        androidx.compose.foundation.layout.Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                .background(if (isSelected) {
                    // Highlight active item
                    if (isDark) androidx.compose.ui.graphics.Color.White.copy(alpha = 0.08f) else androidx.compose.ui.graphics.Color(0xFF78C21B).copy(alpha = 0.12f)
                } else androidx.compose.ui.graphics.Color.Transparent)
                .border(
                    androidx.compose.foundation.BorderStroke(if (isSelected) 1.2.dp else 0.8.dp, if (isSelected) androidx.compose.ui.graphics.Color(0xFF78C21B) else themeBorder.copy(alpha = 0.60f)),
                    androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
                )
                .clickable(onClick = {
                    // 1. Highlight clicked lecture in list
                    selectedLectureIndexState.value = actualIndex
                    playbackProgressState.value = 0.0f
                    
                    // 2. Cycle the owl mascot's expression and announce the lecture
                    val expressions = com.example.data.OwlExpression.values()
                    val nextOwlExpress: com.example.data.OwlExpression = expressions.get(((owlExpressionState.value.ordinal + 1) % expressions.size))
                    owlExpressionState.value = nextOwlExpress
                    
                    mascotSpeechBubbleState.value = "✨ I'm now streaming lesson \"${lecture.title}\"."
                })
                .padding(10.dp),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            // weight(1f) makes this group take the width left over, which pushes the trailing
            // bookmark group to the right edge.
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier.weight(1.0f),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                // Completion takes priority for the shape of the icon. For the tint below,
                // selection takes priority, so a selected completed lecture shows the check icon
                // in the accent tint.
                val indicatorIcon = if (lecture.isCompleted) {
                    androidx.compose.material.icons.Icons.Filled.CheckCircle
                } else {
                    // Unfinished lectures show a filled play icon when selected and an outlined
                    // one otherwise.
                    if (isSelected) androidx.compose.material.icons.Icons.Filled.PlayCircle else androidx.compose.material.icons.Icons.Outlined.PlayCircle
                }
    
                // Lecture Status Icon
                androidx.compose.material3.Icon(
                    imageVector = indicatorIcon,
                    contentDescription = null,
                    modifier = androidx.compose.ui.Modifier.size(18.dp),
                    tint = if (isSelected) androidx.compose.ui.graphics.Color(0xFF78C21B) else if (lecture.isCompleted) androidx.compose.ui.graphics.Color(0xFF10B981) else themeTextSecondary
                )
    
                androidx.compose.foundation.layout.Column(
                    modifier = androidx.compose.ui.Modifier.weight(1.0f)
                ) {
                    // Numbering starts at one, and long titles are cut to a single line with an
                    // ellipsis.
                    androidx.compose.material3.Text(
                        text = "${actualIndex + 1}. ${lecture.title}",
                        color = if (isSelected) if (isDark) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color(0xFF1B5E20) else themeTextPrimary,
                        fontSize = 12.sp,
                        fontWeight = if (isSelected) androidx.compose.ui.text.font.FontWeight.Bold else androidx.compose.ui.text.font.FontWeight.Normal,
                        maxLines = 1,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                    )
                    
                    // Interactive duration field displays the loaded duration on active lecture
                    val loadedDurationStr = if (isSelected && totalDurationMsState.value > 0L) {
                        // A total duration of 0 means nothing is loaded yet, so the code falls
                        // through to the lecture's own duration text.
                        formatTime(totalDurationMsState.value)
                    } else if (lecture.duration.isNotBlank() && !lecture.duration.startsWith("Lesson") && lecture.duration != "12:45" && lecture.duration != "15:00") {
                        // The stored duration is shown only if it is non-blank, does not start
                        // with "Lesson" and is neither of the two fixed strings checked above.
                        // Otherwise "Video Lecture" is shown. For example, an unselected lecture
                        // with duration "Lesson 3" shows "Video Lecture".
                        lecture.duration
                    } else {
                        "Video Lecture"
                    }
    
                    // The duration line uses the secondary theme color at a smaller size than the
                    // title.
                    androidx.compose.material3.Text(
                        text = loadedDurationStr,
                        color = themeTextSecondary,
                        fontSize = 10.sp
                    )
                }
            }

            // The spacing of 4.dp keeps the bookmark button and the PASSED badge close together at
            // the row's trailing end.
            androidx.compose.foundation.layout.Row(
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp)
            ) {
                // The icon is filled when either the shared id set contains the lecture's id or
                // the lecture's own isBookmarked flag is true.
                val isLectureBookmarked = bookmarkedLectureIdsState.value.contains(lecture.id) || lecture.isBookmarked
                // The click only calls the view model with the course and lecture ids. The icon
                // changes later, when bookmarkedLectureIdsState is updated and the row recomposes.
                androidx.compose.material3.IconButton(
                    onClick = {
                        viewModel.toggleLectureBookmark(classroomCourse.id, lecture.id)
                    },
                    modifier = androidx.compose.ui.Modifier.size(28.dp)
                ) {
                    // The filled icon uses its own tint for the bookmarked state, and the outlined
                    // icon uses the secondary theme color.
                    androidx.compose.material3.Icon(
                        imageVector = if (isLectureBookmarked) androidx.compose.material.icons.Icons.Filled.Bookmark else androidx.compose.material.icons.Icons.Outlined.BookmarkBorder,
                        contentDescription = "Bookmark Topic",
                        tint = if (isLectureBookmarked) androidx.compose.ui.graphics.Color(0xFFE54242) else themeTextSecondary,
                        modifier = androidx.compose.ui.Modifier.size(14.dp)
                    )
                }
                
                // The badge is drawn only for completed lectures, so incomplete rows show just the
                // bookmark button.
                if (lecture.isCompleted) {
                    androidx.compose.foundation.layout.Box(
                        modifier = androidx.compose.ui.Modifier
                            .background(
                                androidx.compose.ui.graphics.Color(0xFF10B981).copy(alpha = 0.15f),
                                androidx.compose.foundation.shape.RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        // The badge text uses the same color as the completion icon tint, over a
                        // 15% alpha background of that color.
                        androidx.compose.material3.Text(
                            text = "PASSED",
                            color = androidx.compose.ui.graphics.Color(0xFF10B981),
                            fontSize = 9.sp,
                            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
