/*
 * Serializable category record whose optional parent link, description and timestamp default to
 * null.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseCategory(
    val id: String,
    val name: String,
    val description: String? = null,
    val parent_id: String? = null,
    val created_at: String? = null
)
