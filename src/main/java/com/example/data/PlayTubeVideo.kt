/*
 * Immutable metadata for one video, with counts, duration and upload time kept as display strings
 * and the channel and stream fields optional with defaults.
 */
package com.example.data

data class PlayTubeVideo(
    val id: String,
    val title: String,
    val channelName: String,
    val channelId: String = "",
    val description: String,
    val viewCount: String,
    val duration: String,
    val uploadTime: String,
    val videoUrl: String,
    val category: String,
    val channelAvatar: String = "📺",
    val thumbnailUrl: String? = null,
    val subscriberCount: String = "N/A",
    val streamUrl: String = "",
)
