/*
 * Holds one serializable course review, and decoding needs only id and course_id, since every
 * other field has a default.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * With no SerialName set, the snake_case property names are used directly as the serialized keys.
 */
@Serializable
data class SupabaseCourseReview(
    val id: String,
    val course_id: String,
    val profile_id: String? = null,
    val rating: Float = 5.0f,
    val review_text: String? = null,
    val created_at: String? = null
)
