/*
 * Relays player events for one short page: a finished video triggers the auto-advance callback,
 * and each cue update is written to shared Compose state. The active and autoplay flags are fixed
 * when the listener is built, while the subtitle switch is read again on every cue update.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup

class ShortPageListener(
    private val active: Boolean,
    private val isAutoplayEnabled: Boolean,
    private val onAutoAdvance: () -> Unit,
    private val isSubtitlesEnabled: MutableState<Boolean>,
    private val activeSubtitleCues: MutableState<List<CharSequence>>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED && active && isAutoplayEnabled) {
            onAutoAdvance()
        }
    }

    override fun onCues(cueGroup: CueGroup) {
        super.onCues(cueGroup)
        // Subtitle texts are shown only while subtitles are switched on
        val cuesList = if (isSubtitlesEnabled.value == true) {
            // Cues that carry no text, such as bitmap cues, are dropped.
            cueGroup.cues.mapNotNull { it.text }
        } else {
            emptyList<CharSequence>()
        }
        activeSubtitleCues.value = cuesList
    }
}
