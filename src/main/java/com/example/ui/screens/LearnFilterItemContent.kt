/*
 * Shows one personal-library filter chip, picked by lazy-list index, marked selected when it
 * equals the shared selection state, and labelled with a count for that filter. Each count comes
 * from the source matching the filter: enrolled courses, bookmarked lectures, or one of several
 * State holders. Tapping writes the filter into the shared selection, which re-styles every chip
 * reading that state; drawing the label and count is left to LearnFilterChipContent.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.EduCourse
import com.example.data.EduLecture
import com.example.data.LearningStats
import com.example.data.PersonalLibraryFilter
import com.example.data.CoursePersonalNote
import com.example.data.LearningHistoryRecord
import com.example.ui.theme.AppColors

// Lazy item content for one personal-library filter chip with its item count.
internal class LearnFilterItemContent(
    private val items: Array<PersonalLibraryFilter>,
    private val enrolledCourses: List<EduCourse>,
    private val allBookmarkedLectures: List<EduLecture>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val selectedLibraryFilterState: MutableState<PersonalLibraryFilter>,
    private val watchLaterCourseIdsState: State<Set<String>>,
    private val courseNotesState: State<List<CoursePersonalNote>>,
    private val learningStatsState: State<LearningStats>,
    private val learningHistoryState: State<List<LearningHistoryRecord>>,
    private val recentCourseIdsState: State<List<String>>,
    private val themeTextPrimary: Color,
    private val isDark: Boolean,
    private val appColors: AppColors,
    private val themeTextSecondary: Color
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val filter = items[index]
        val isSelected = selectedLibraryFilterState.value == filter
        // As an expression without else, this when must cover every PersonalLibraryFilter value,
        // so a new filter needs a branch here.
        val countValue = when (filter) {
            PersonalLibraryFilter.MY_COURSES -> enrolledCourses.size
            PersonalLibraryFilter.CONTINUE_LEARNING -> enrolledCourses.count { course ->
                val completedCount = course.lectures.count { it.isCompleted }
                // In progress means at least one but not all lectures are completed: 2 of 5
                // counts, while 0 of 5 and 5 of 5 do not, and a course with no lectures never
                // counts.
                completedCount in 1 until course.lectures.size
            }
            PersonalLibraryFilter.WATCH_LATER -> watchLaterCourseIdsState.value.size
            PersonalLibraryFilter.MY_CERTIFICATES -> learningStatsState.value.certificatesCount
            PersonalLibraryFilter.RECENTLY_VIEWED -> recentCourseIdsState.value.size
            PersonalLibraryFilter.SAVED_VIDEOS, PersonalLibraryFilter.BOOKMARKED_LESSONS -> allBookmarkedLectures.size
            PersonalLibraryFilter.MY_NOTES -> courseNotesState.value.size
            // Total materials over all enrolled courses, e.g. courses with 3 and 2 materials give
            // 5.
            PersonalLibraryFilter.DOWNLOADED_LESSONS -> enrolledCourses.sumOf { it.materials.size }
            PersonalLibraryFilter.LEARNING_HISTORY -> learningHistoryState.value.size
        }
        // Keyed on filter, the remembered click lambda survives recomposition and is rebuilt when
        // this index holds a different filter.
        val onClick = remember(filter) { { selectedLibraryFilterState.value = filter } }
        // A selected chip uses one fixed colour for both fill and border; others use the theme
        // card background and border.
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = RoundedCornerShape(20.dp),
            color = if (isSelected) Color(0xFFE50914) else themeCardBg,
            border = BorderStroke(1.dp, if (isSelected) Color(0xFFE50914) else themeBorder),
            content = LearnFilterChipContent(
                filter = filter,
                isSelected = isSelected,
                themeTextPrimary = themeTextPrimary,
                isDark = isDark,
                appColors = appColors,
                countValue = countValue,
                themeTextSecondary = themeTextSecondary
            )
        )
    }
}
