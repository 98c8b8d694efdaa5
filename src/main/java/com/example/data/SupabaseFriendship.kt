/*
 * Kotlinx-serializable record linking two profile ids as a friendship, whose status defaults to
 * "pending" when omitted.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseFriendship(
    val id: String? = null,
    val profile_id: String,
    val friend_profile_id: String,
    val status: String = "pending",
    val created_at: String? = null,
    val updated_at: String? = null
)
