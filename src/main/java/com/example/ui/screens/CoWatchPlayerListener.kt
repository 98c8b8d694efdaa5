/*
 * Copies ExoPlayer playback state into two Compose states. It also retries an HLS stream once with
 * its 360p rendition when playback fails. Buffering is true only in STATE_BUFFERING, and reaching
 * READY clears the error flag. The fallback URL is compared with the URI of the current item. That
 * way a failure of the rendition itself ends in the error state instead of looping through more
 * retries.
 */
package com.example.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.BuildConfig

class CoWatchPlayerListener internal constructor(
    private val isBufferingState: MutableState<Boolean>,
    private val hasErrorState: MutableState<Boolean>,
    private val streamUrl: String,
    private val player: ExoPlayer,
    private val isPlaying: Boolean,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        isBufferingState.value = playbackState == Player.STATE_BUFFERING
        if (playbackState == Player.STATE_READY) {
            hasErrorState.value = false
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("CoWatchPlayer", "Playback error on ${streamUrl}: ${error.message}", error)

        val isHlsStream = streamUrl.contains(".m3u8") && (streamUrl.contains("/stream/") || streamUrl.contains("mediavault"))
        if (isHlsStream) {
            // For a URL like .../stream/abc/master.m3u8 this captures abc. With no match, streamId
            // is null and the retry is skipped.
            val regex = Regex("/stream/([^/]+)/")
            val match = regex.find(streamUrl)
            val streamId = match?.groupValues?.get(1)

            // Retry the same stream with its 360p rendition on the media vault (setting media.vault.url) instead of the master
            // playlist, once: an error of the rendition itself shows
            val fallbackUrl = "${BuildConfig.MEDIA_VAULT_URL.trimEnd('/')}/stream/$streamId/360.m3u8"
            if (!streamId.isNullOrBlank() && player.currentMediaItem?.localConfiguration?.uri?.toString() != fallbackUrl) {
                Log.w("CoWatchPlayer", "Falling back from master HLS to 360p HLS: $fallbackUrl")

                val fallbackItem = MediaItem.Builder()
                    .setUri(fallbackUrl)
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build()
                player.setMediaItem(fallbackItem)
                player.prepare()
                // isPlaying is the value passed in when this listener was built, so the retry
                // resumes only if playback was wanted at that moment.
                player.playWhenReady = isPlaying
                // The error flag is cleared so the UI does not show a failure while the fallback
                // is loading.
                hasErrorState.value = false
                return
            }
        }

        // This is reached for non-HLS URLs, for a missing stream id, and when the fallback itself
        // fails. Buffering is cleared as well, so a spinner does not stay over the error.
        hasErrorState.value = true
        isBufferingState.value = false
    }
}
