/*
 * Describes one reward event record for kotlinx serialization, with keys taken from its snake_case
 * property names.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseRewardEvent(
    val id: String? = null,
    val profile_id: String,
    val event_type: String,
    val points: Int = 0,
    val description: String? = null,
    val created_at: String? = null
)
