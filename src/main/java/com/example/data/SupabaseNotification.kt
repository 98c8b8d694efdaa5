/*
 * Holds one notification record for kotlinx.serialization, with snake_case property names used
 * directly as the serialized keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id or title; other fields fall back to their defaults when absent.
 */
@Serializable
data class SupabaseNotification(
    val id: String,
    val profile_id: String? = null,
    val title: String,
    val description: String? = null,
    val type: String = "GENERAL",
    val is_read: Boolean = false,
    val image_url: String? = null,
    val action_url: String? = null,
    val created_at: String? = null
)
