/*
 * Serializable pair linking one content id to one category id.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseContentItemCategory(
    val content_id: String,
    val category_id: String,
    val created_at: String? = null
)
