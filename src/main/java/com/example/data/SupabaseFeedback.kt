/*
 * Describes one feedback record as a serializable data class, with snake_case property names used
 * as the serialized keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only profile_id and message lack defaults, so every instance must supply them; kind starts as
 * app and status as new.
 */
@Serializable
data class SupabaseFeedback(
    val id: String? = null,
    val profile_id: String,
    val content_id: String? = null,
    val kind: String = "app",
    val rating: Int? = null,
    val title: String? = null,
    val message: String,
    val status: String = "new",
    val created_at: String? = null,
    val resolved_at: String? = null,
    val updated_at: String? = null
)
