/*
 * Holds one leaderboard entry, serializable with kotlinx.serialization.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires id, name, xp, streak and rank; defaulted fields may be omitted.
 */
@Serializable
data class LeaderboardUser(
    val id: String,
    val name: String,
    val avatarUrl: String? = null,
    val xp: Int,
    val streak: Int,
    val rank: Int,
    val isCurrentUser: Boolean = false,
    val shortUid: String = ""
)
