/*
 * Holds one media library entry as a serializable record whose snake_case property names serve
 * directly as JSON keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any key is absent.
 */
@Serializable
data class SupabaseMediaLibraryItem(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val file_name: String? = null,
    val public_url: String? = null,
    val category: String? = null,
    val mime_type: String? = null,
    val size_formatted: String? = null,
    val created_at: String? = null,
    val metadata: Map<String, String> = emptyMap()
)
