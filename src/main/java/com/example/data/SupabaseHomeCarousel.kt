/*
 * Kotlinx-serializable carousel record where description may be absent, display_type defaults to
 * "top_card" and is_active to true.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseHomeCarousel(
    val id: String,
    val title: String,
    val slug: String,
    val description: String? = null,
    val display_type: String = "top_card",
    val is_active: Boolean = true
)
