/*
 * Models one routine plan entry that links content to a scheduled time, for kotlinx serialization.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode to their defaults, and is_enabled becomes true.
 */
@Serializable
data class SupabaseRoutineItem(
    val id: String? = null,
    val routine_plan_id: String,
    val content_id: String,
    val scheduled_at: String,
    val note: String? = null,
    val is_enabled: Boolean = true,
    val created_at: String? = null,
    val updated_at: String? = null
)
