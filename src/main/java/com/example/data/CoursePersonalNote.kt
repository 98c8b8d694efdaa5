/*
 * Serializable note attached to a course, with lecture identity and title defaulting to empty
 * strings.
 */
package com.example.data

import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * When id or timestamp is missing, construction or decoding fills in a new random UUID string and
 * the current epoch-millisecond time, so two decodes of the same input can differ.
 */
@Serializable
data class CoursePersonalNote(
    val id: String = UUID.randomUUID().toString(),
    val courseId: String,
    val courseTitle: String,
    val lectureId: String = "",
    val lectureTitle: String = "",
    val noteText: String,
    val timestamp: Long = System.currentTimeMillis()
)
