/*
 * Defines one serializable learning-history entry, holding course, lecture, score, earned XP and
 * when it was recorded.
 */
package com.example.data

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Only courseId and courseTitle are required; when id or timestamp is omitted, a fresh random UUID
 * and the current time are filled in.
 */
@Serializable
data class LearningHistoryRecord(
    val id: String = UUID.randomUUID().toString(),
    val courseId: String,
    val courseTitle: String,
    val lectureId: String = "",
    val lectureTitle: String = "",
    val type: String = "LESSON",
    val score: Int = 0,
    val xpEarned: Int = 50,
    val timestamp: Long = System.currentTimeMillis()
)
