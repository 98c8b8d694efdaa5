/*
 * Describes one live channel record for kotlinx.serialization, whose property names serve as the
 * serialized field keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only id, name and stream_url have no default, so decoding fails without them.
 */
@Serializable
data class SupabaseLiveChannel(
    val id: String,
    val name: String,
    val code: String? = null,
    val category: String = "Live Channels",
    val country: String? = null,
    val language: String? = null,
    val description: String? = null,
    val stream_url: String,
    val logo_url: String? = null,
    val quality: String? = null,
    val current_program: String? = null,
    val next_program: String? = null,
    val is_premium: Boolean = false,
    val is_active: Boolean = true,
    val position: Int = 0
)
