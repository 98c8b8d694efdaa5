/*
 * Holds one serializable enrollment record linking a profile to a course.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys; defaulted fields may be omitted when decoding.
 */
@Serializable
data class SupabaseEnrollment(
    val id: String,
    val profile_id: String,
    val course_id: String,
    val progress_percent: Double = 0.0,
    val completed: Boolean = false
)
