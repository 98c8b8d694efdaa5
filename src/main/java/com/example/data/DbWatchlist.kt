package com.example.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of watchlist (My List). */
@Serializable
data class DbWatchlist(
    @SerialName("user_id") val userId: String,
    @SerialName("media_id") val mediaId: String,
    @SerialName("added_at") val addedAt: String? = null
)
