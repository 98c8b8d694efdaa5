/*
 * Models one ad banner record, with property names used directly as serialized field keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires id, title and image_url; other fields fall back to their defaults.
 */
@Serializable
data class SupabaseAdBanner(
    val id: String,
    val title: String,
    val image_url: String,
    val target_url: String? = null,
    val position: String? = null,
    val is_active: Boolean = true,
    val created_at: String? = null
)
