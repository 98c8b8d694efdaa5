/*
 * Identifies an audio track by Media3 track group and index, with language, label and selection
 * flag.
 */
package com.example.ui.screens

import androidx.media3.common.TrackGroup

data class DynamicAudioTrack(
    val id: String,
    val mediaTrackGroup: TrackGroup,
    val trackIndex: Int,
    val languageCode: String,
    val displayName: String,
    val isSelected: Boolean
)
