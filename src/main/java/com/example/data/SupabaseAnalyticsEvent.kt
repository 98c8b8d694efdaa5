/*
 * Holds one analytics event for kotlinx serialization, with snake_case property names serving as
 * serialized keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only event_name has no default, so input missing it fails to decode.
 */
@Serializable
data class SupabaseAnalyticsEvent(
    val id: String? = null,
    val profile_id: String? = null,
    val event_name: String,
    val event_data: Map<String, String> = emptyMap(),
    val created_at: String? = null
)
