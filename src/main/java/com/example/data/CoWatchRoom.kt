/*
 * Describes one shared-viewing room as an immutable value: the chosen media, its creator, one
 * invited user, playback state, schedule and a queue of items.
 */
package com.example.data

import java.util.UUID

/**
 * Omitting id draws a fresh random UUID for each instance, while copy() keeps the existing id.
 */
data class CoWatchRoom(
    val id: String = UUID.randomUUID().toString(),
    val roomName: String,
    val mediaType: String,
    val mediaTitle: String,
    val mediaId: String,
    val mediaDuration: String = "2h 15m",
    val mediaColorHex: String = "#E50914",
    val streamUrl: String = "",
    val creatorName: String = "Me",
    val creatorUid: String = "",
    val invitedUser: SocialActiveUser,
    val status: String = "PENDING",
    val isPlaying: Boolean = false,
    val currentPlaybackPosition: String = "00:00",
    val playbackProgress: Float = 0f,
    val scheduledTime: String? = null,
    val isReminderEnabled: Boolean = false,
    val isPrivate: Boolean = false,
    val queue: List<com.example.ui.screens.CoWatchQueueItem> = emptyList()
)
