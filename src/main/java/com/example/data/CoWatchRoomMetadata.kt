/*
 * Describes a co-watch room's media, invited user, playback state and queue as one serializable
 * record.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Decoding input that omits a defaulted field, such as queue or streamUrl, uses that default
 * instead of failing.
 */
@Serializable
data class CoWatchRoomMetadata(
    val mediaType: String,
    val mediaTitle: String,
    val mediaId: String,
    val mediaDuration: String,
    val mediaColorHex: String,
    val invitedUid: String,
    val invitedName: String,
    val invitedEmail: String,
    val status: String,
    val isPlaying: Boolean,
    val currentPlaybackPosition: String,
    val playbackProgress: Double,
    val scheduledTime: String? = null,
    val isReminderEnabled: Boolean? = null,
    val isPrivate: Boolean = false,
    val currentPlaybackSeconds: Long = 0,
    val streamUrl: String = "",
    val queue: List<com.example.ui.screens.CoWatchQueueItem> = emptyList()
)
