/*
 * Serializable co-watch room record whose snake_case property names serve directly as the
 * serialized field names.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only profile_id and name lack defaults, so decoding fails without them.
 */
@Serializable
data class SupabaseCoWatchRoom(
    val id: String? = null,
    val profile_id: String,
    val content_id: String? = null,
    val name: String,
    val description: String? = null,
    val is_active: Boolean = true,
    val session_token: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
)
