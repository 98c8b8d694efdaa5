/*
 * Holds one course's catalog details alongside the learner's own state for it, nesting its
 * lectures, reviews, materials and quiz questions as lists.
 */
package com.example.data

import androidx.compose.ui.graphics.Color

/**
 * Learner-state fields default to false, zero or empty, so catalog data alone is enough to build a
 * course.
 */
data class EduCourse(
    val id: String,
    val title: String,
    val description: String,
    val category: String,
    val instructorName: String,
    val instructorTitle: String,
    val duration: String,
    val difficulty: String,
    val rating: Float,
    val studentsEnrolled: Int,
    val color: Color,
    val lectures: List<EduLecture>,
    val reviews: List<EduReview>,
    val isEnrolled: Boolean = false,
    val completedPercent: Float = 0f,
    val certificateEarned: Boolean = false,
    val personalNotes: String = "",
    val posterUrl: String = "",
    val materials: List<EduMaterial> = emptyList(),
    val quizzes: List<QuizQuestion> = emptyList(),
    val isWatchLater: Boolean = false,
    val lastAccessedTimestamp: Long = 0L
)
