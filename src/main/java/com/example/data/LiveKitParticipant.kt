/*
 * Describes one LiveKit room participant, covering its identity, whether it is local, its mic,
 * camera and speaking state, and an optional video track.
 */
package com.example.data

import io.livekit.android.room.track.VideoTrack

data class LiveKitParticipant(
    val sid: String,
    val identity: String,
    val name: String,
    val isLocal: Boolean,
    val isMicEnabled: Boolean = true,
    val isCameraEnabled: Boolean = true,
    val isSpeaking: Boolean = false,
    val videoTrack: VideoTrack? = null,
    val avatarColorHex: String = "#FF5722"
)
