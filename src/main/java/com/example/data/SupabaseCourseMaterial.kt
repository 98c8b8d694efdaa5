/*
 * Describes one course material record for kotlinx.serialization; only course_id, name and url
 * have no defaults.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseCourseMaterial(
    val id: String? = null,
    val course_id: String,
    val lecture_id: String? = null,
    val name: String,
    val url: String,
    val type: String = "PDF Notes",
    val created_at: String? = null
)
