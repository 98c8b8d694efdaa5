/*
 * Holds one referral record for kotlinx.serialization, whose snake_case property names become the
 * serialized keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only profile_id and referred_email are required, reward_points defaults to 250, status to
 * pending, the rest to null.
 */
@Serializable
data class SupabaseReferral(
    val id: String? = null,
    val profile_id: String,
    val referred_email: String,
    val reward_points: Int = 250,
    val status: String = "pending",
    val referral_code: String? = null,
    val invited_at: String? = null,
    val accepted_at: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null
)
