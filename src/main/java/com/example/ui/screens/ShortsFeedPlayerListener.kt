/*
 * Player listener for one feed page: it triggers onAutoAdvance when playback ends and mirrors
 * subtitle cue texts into Compose state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi

class ShortsFeedPlayerListener(
    private val isCurrentPage: Boolean,
    private val isAutoplayEnabled: Boolean,
    private val onAutoAdvance: () -> Unit,
    private val isSubtitlesEnabled: MutableState<Boolean>,
    private val activeSubtitleCues: MutableState<List<CharSequence>>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == 4 /* Player.STATE_ENDED */) {
            // Both flags are captured at construction, so new values need a new listener.
            if (isCurrentPage && isAutoplayEnabled) {
                onAutoAdvance()
            }
        }
    }

    @UnstableApi
    override fun onCues(cueGroup: CueGroup) {
        super.onCues(cueGroup)
        if (isSubtitlesEnabled.value) {
            // Cues with null text are dropped.
            activeSubtitleCues.value = cueGroup.cues.mapNotNull { it.text }
        } else {
            // Cleared rather than left stale while subtitles are off.
            activeSubtitleCues.value = emptyList()
        }
    }
}
