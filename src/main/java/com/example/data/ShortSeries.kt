/*
 * Describes one short series and its episodes as an immutable, serializable record.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input; views is stored as text.
 */
@Serializable
data class ShortSeries(
    val id: String,
    val title: String,
    val synopsis: String,
    val coverUrl: String,
    val category: String,
    val totalEpisodes: Int,
    val views: String = "1.2M",
    val rating: Float = 4.9f,
    val studio: String = "LumenReel",
    val r2AccountId: String = "r2_acc_shorts_video",
    val tags: String = "",
    val isHot: Boolean = false,
    val episodes: List<ShortEpisode> = emptyList()
)
