/*
 * Models one user's comment on a match; every field has a default, so partial data still decodes.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Keys missing from decoded input take these defaults, e.g. an absent userName becomes "Fan".
 */
@Serializable
data class SportsComment(
    val id: Int = 0,
    val matchId: String = "",
    val userName: String = "Fan",
    val userAvatar: String = "",
    val userBadge: String = "Fan",
    val content: String = "",
    val createdAt: String = ""
)
