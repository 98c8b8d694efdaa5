/*
 * Holds one asset record tied to a content item, with property names used unchanged as serialized
 * keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from input; id, content_id, asset_type and file_url must
 * be present.
 */
@Serializable
data class SupabaseContentAsset(
    val id: String,
    val content_id: String,
    val asset_type: String,
    val resolution: String? = null,
    val bit_rate: Int? = null,
    val file_url: String,
    val mime_type: String? = null,
    val language: String? = null,
    val is_primary: Boolean = true,
    val created_at: String? = null
)
