/*
 * Serializable record of one ad impression, where only ad_id is required and clicked defaults to
 * false.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseAdImpression(
    val id: String? = null,
    val ad_id: String,
    val profile_id: String? = null,
    val clicked: Boolean = false,
    val created_at: String? = null
)
