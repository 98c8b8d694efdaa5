/*
 * Holds one course record decoded by kotlinx.serialization, where missing rating or student count
 * fall back to 4.5 and 1000.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Snake_case property names serve directly as serialized keys; id and title have no defaults, so
 * decoding fails without them.
 */
@Serializable
data class SupabaseCourse(
    val id: String,
    val title: String,
    val slug: String? = null,
    val description: String? = null,
    val instructor_name: String? = null,
    val instructor_title: String? = null,
    val duration_text: String? = null,
    val difficulty: String? = null,
    val rating_avg: Float = 4.5f,
    val student_count: Int = 1000,
    val category: String? = null,
    val status: String? = null,
    val poster_url: String? = null,
    val promo_video_url: String? = null,
    val promo_image_url: String? = null
)
