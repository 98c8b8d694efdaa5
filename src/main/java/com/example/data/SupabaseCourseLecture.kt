/*
 * Describes one course lecture record for kotlinx serialization, where absent duration, video or
 * order keys take the defaults.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable

data class SupabaseCourseLecture(
    val id: String,
    val course_id: String,
    val title: String,
    val duration_text: String? = null,
    val video_url: String? = null,
    val sort_order: Int = 0
)
