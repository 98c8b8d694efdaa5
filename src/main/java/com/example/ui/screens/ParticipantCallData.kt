/*
 * Snapshot of one call participant's names, camera, mic and raised-hand state, plus a hex color
 * string.
 */
package com.example.ui.screens

data class ParticipantCallData(
    val fullName: String,
    val nickName: String,
    val isCameraOn: Boolean,
    val isMicMuted: Boolean,
    val isHandRaised: Boolean,
    val colorHex: String
)
