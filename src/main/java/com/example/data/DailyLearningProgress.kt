/*
 * One day's study counts and goal flags, stored as a serializable record whose counts default to
 * zero.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer, so fields with defaults may be absent when
 * decoding.
 */
@Serializable
data class DailyLearningProgress(
    val dateString: String,
    val dayOfMonth: Int,
    val studyMinutes: Int = 0,
    val lessonsCompleted: Int = 0,
    val quizzesTaken: Int = 0,
    val xpEarned: Int = 0,
    val goalMet: Boolean = false,
    val streakMaintained: Boolean = false
)
