/*
 * Describes one short video episode of a series, with its video and thumbnail URLs, display
 * metadata and engagement counts.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * The counts are display strings, not numbers, and defaulted fields may be left out of decoded
 * input.
 */
@Serializable
data class ShortEpisode(
    val id: String,
    val seriesId: String,
    val seriesTitle: String,
    val episodeNumber: Int,
    val title: String,
    val videoUrl: String,
    val thumbnailUrl: String,
    val durationSeconds: Int = 60,
    val likesCount: String = "120K",
    val commentsCount: String = "3.5K",
    val sharesCount: String = "14K",
    val viewsCount: String = "850K",
    val order: Int = 1
)
