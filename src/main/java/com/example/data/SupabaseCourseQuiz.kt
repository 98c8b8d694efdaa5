/*
 * Holds one serializable course quiz question, with defaults for any fields missing from the
 * input.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * The snake_case property names are used as the serialized keys exactly as written.
 */
@Serializable
data class SupabaseCourseQuiz(
    val id: String? = null,
    val course_id: String,
    val question: String,
    val options: List<String> = emptyList(),
    val correct_option_index: Int = 0,
    val points_awarded: Int = 25,
    val explanation: String = "",
    val time_limit_seconds: Int = 30,
    val sort_order: Int = 0,
    val created_at: String? = null
)
