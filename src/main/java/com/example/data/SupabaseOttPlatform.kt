package com.example.data

import kotlinx.serialization.Serializable

/**
 * A row of ott_platforms: one platform of the Home OTT grid, its "#RRGGBB" gradient colours and the link its tile opens.
 */
@Serializable
data class SupabaseOttPlatform(
    val id: String,
    val name: String,
    val bangla_name: String = "",
    val tag: String = "",
    val badge: String = "",
    val gradient_colors: List<String> = emptyList(),
    val icon_emoji: String = "",
    val logo_url: String = "",
    val url: String = ""
)
