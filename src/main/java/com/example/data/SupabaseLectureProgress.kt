/*
 * Holds one lecture's progress for an enrollment as a kotlinx.serialization record.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * When decoding, missing completed or watched_seconds fields become false and 0.
 */
@Serializable
data class SupabaseLectureProgress(
    val id: String,
    val enrollment_id: String,
    val lecture_id: String,
    val completed: Boolean = false,
    val watched_seconds: Int = 0
)
