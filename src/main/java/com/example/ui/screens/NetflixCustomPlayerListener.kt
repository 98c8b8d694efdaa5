/*
 * Mirrors ExoPlayer playback, error, track and cue events into Compose state holders that the
 * caller owns, and picks replacement streams when playback fails. Buffering, ready, ended and
 * first-frame events clear the loading flags. A READY state also replays a seek that onPlayerError
 * queued through pendingSeekPosition and isQualitySwitching. Errors run through a fixed order of
 * fallbacks: sports backup, then YouTube trailer, then codec scale-down, then a 360p HLS rebuild,
 * then any backup, and finally an error message. Most of these paths hand a new stream over only
 * by writing resolvedStream, and they share failoverCounter as a retry budget. Track and cue
 * events rebuild the audio-track list and the visible subtitle text.
 */
package com.example.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.media3.common.PlaybackException
import androidx.media3.common.Tracks
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.Movie
import com.example.data.StreamSource
import com.example.data.StreamingViewModel
import com.example.data.extractYouTubeVideoId
import java.util.Locale

/**
 * activeStreamUrl, isSameContent, isLiveSports and isYoutubeActive are fixed when the listener is
 * built, so every comparison below is made against those values even after resolvedStream has been
 * changed.
 */
class NetflixCustomPlayerListener(
    private val isSameContent: Boolean,
    private val exoPlayer: ExoPlayer,
    private val isLiveSports: Boolean,
    isPlayerBufferingDelegate: MutableState<Boolean>,
    isLoadingDataDelegate: MutableState<Boolean>,
    isSeekingDelegate: MutableState<Boolean>,
    initialBufferHoldActiveDelegate: MutableState<Boolean>,
    isQualitySwitchingDelegate: MutableState<Boolean>,
    pendingSeekPositionDelegate: MutableLongState,
    currentPositionDelegate: MutableLongState,
    resolvedAllStreamsDelegate: MutableState<List<StreamSource>>,
    private val activeStreamUrl: String,
    failoverCounterDelegate: MutableIntState,
    resolvedStreamDelegate: MutableState<StreamSource?>,
    selectedQualityDelegate: MutableState<String?>,
    loadingErrorDelegate: MutableState<String?>,
    firstFrameRenderedTimestampDelegate: MutableLongState,
    private val isYoutubeActive: Boolean,
    private val movie: Movie?,
    private val viewModel: StreamingViewModel,
    activeMovieStateDelegate: MutableState<Movie?>,
    isPlayingTrailerDelegate: MutableState<Boolean>,
    trailerSourceUrlDelegate: MutableState<String?>,
    selectedAudioLanguageDelegate: MutableState<String>,
    availableAudioTracksDelegate: MutableState<List<DynamicAudioTrack>>,
    subtitlesEnabledDelegate: MutableState<Boolean>,
    activeSubtitleCuesDelegate: MutableState<List<CharSequence>>
) : androidx.media3.common.Player.Listener {

    /**
     * Delegated through getValue/setValue, each property reads and writes the caller's state
     * object directly, so every assignment here is seen by whatever observes that state.
     */
    private var isPlayerBuffering by isPlayerBufferingDelegate
    private var isLoadingData by isLoadingDataDelegate
    private var isSeeking by isSeekingDelegate
    private var initialBufferHoldActive by initialBufferHoldActiveDelegate
    private var isQualitySwitching by isQualitySwitchingDelegate
    private var pendingSeekPosition by pendingSeekPositionDelegate
    private var currentPosition by currentPositionDelegate
    private var resolvedAllStreams by resolvedAllStreamsDelegate
    private var failoverCounter by failoverCounterDelegate
    private var resolvedStream by resolvedStreamDelegate
    private var selectedQuality by selectedQualityDelegate
    private var loadingError by loadingErrorDelegate
    private var firstFrameRenderedTimestamp by firstFrameRenderedTimestampDelegate
    private var activeMovieState by activeMovieStateDelegate
    private var isPlayingTrailer by isPlayingTrailerDelegate
    private var trailerSourceUrl by trailerSourceUrlDelegate
    private var selectedAudioLanguage by selectedAudioLanguageDelegate
    private var availableAudioTracks by availableAudioTracksDelegate
    private var subtitlesEnabled by subtitlesEnabledDelegate
    private var activeSubtitleCues by activeSubtitleCuesDelegate

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            androidx.media3.common.Player.STATE_BUFFERING -> {
                isPlayerBuffering = true
            }

            // Reaching READY means the media is playable, so all four loading indicators are
            // cleared before any queued seek is handled.
            androidx.media3.common.Player.STATE_READY -> {
                isPlayerBuffering = false
                isLoadingData = false
                isSeeking = false
                initialBufferHoldActive = false
                // Example: an error at 42000 ms queues pendingSeekPosition = 42000. When the
                // replacement stream reaches READY, it seeks to 42000, and the reset to -1 stops a
                // later READY from seeking again. For the same content with no positive pending
                // position, both flags are left as they are.
                if (
                    isSameContent &&
                    isQualitySwitching &&
                    pendingSeekPosition > 0L
                ) {
                    exoPlayer.seekTo(pendingSeekPosition)
                    pendingSeekPosition = -1L
                    isQualitySwitching = false
                } else if (!isSameContent) {
                    pendingSeekPosition = -1L
                    isQualitySwitching = false
                }
            }

            // Clearing position and seek state at the end keeps a later stream from resuming at
            // the finished position.
            androidx.media3.common.Player.STATE_ENDED -> {
                currentPosition = 0L
                pendingSeekPosition = -1L
                isQualitySwitching = false
                isSeeking = false

                // Only live sports reacts further to ENDED; on-demand content just stops.
                if (isLiveSports) {
                    // The backup is the first stream whose URL differs from activeStreamUrl. The
                    // cap of 5 shares failoverCounter with the error paths, so earlier error
                    // failovers use up part of this budget.
                    val backup = resolvedAllStreams.find { it.url != activeStreamUrl }
                    if (backup != null && failoverCounter < 5) {
                        failoverCounter++
                        Log.w("CustomPlayer", "Live stream ended unexpectedly, recovering to backup: ${backup.url}")
                        resolvedStream = backup
                        selectedQuality = "${backup.displayResolution} (Auto Recovery)"
                        loadingError = null
                    } else {
                        // Fallback: just prepare the same live edge again
                        Log.i("CustomPlayer", "Live stream loop re-preparing live edge...")
                        // Seeking to the default position before prepare puts a live stream back
                        // at its live edge and restarts it.
                        exoPlayer.seekToDefaultPosition()
                        exoPlayer.prepare()
                        exoPlayer.playWhenReady = true
                    }
                }
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)

        // The flags are cleared only once firstFrameRenderedTimestamp is positive, so playback
        // that starts before any frame is drawn keeps the loading indicators up.
        if (isPlaying && firstFrameRenderedTimestamp > 0L) {
            isLoadingData = false
            isPlayerBuffering = false
            isSeeking = false
            initialBufferHoldActive = false
        }
    }

    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        // A wall-clock time in milliseconds; its being positive is the only thing
        // onIsPlayingChanged checks.
        firstFrameRenderedTimestamp = System.currentTimeMillis()
        isLoadingData = false
        isPlayerBuffering = false
        isSeeking = false
        initialBufferHoldActive = false
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)

        // While YouTube playback is active, ExoPlayer errors are dropped: no failover, no error
        // message, and the loading indicator is cleared.
        if (isYoutubeActive) {
            loadingError = null
            isLoadingData = false
            return
        }

        Log.e("CustomPlayer", "ExoPlayer error: ${error.message}", error)

        // An item counts as sports when the live flag is set or when its id contains either
        // substring, so the sports fallbacks also cover on-demand items with such ids.
        val isSportsStream = isLiveSports ||
            activeMovieState?.id?.contains("sports") == true ||
            activeMovieState?.id?.contains("toffee") == true

        if (isSportsStream) {
            // indexOfFirst gives -1 when the active URL is not in the list, so the first candidate
            // is index 0. If the active stream is the last entry, getOrNull runs past the end and
            // the find below picks the first other URL instead.
            val currentIdx = resolvedAllStreams.indexOfFirst {
                it.url == activeStreamUrl
            }

            val nextStream =
                resolvedAllStreams.getOrNull(currentIdx + 1)
                    ?: resolvedAllStreams.find {
                        it.url != activeStreamUrl
                    }

            // The budget is max(stream count, 3) + 2. With 4 streams this allows 6 counted
            // failovers; with 1 or 2 streams it allows 5. failoverCounter is never lowered here.
            if (
                nextStream != null &&
                failoverCounter < resolvedAllStreams.size.coerceAtLeast(3) + 2
            ) {
                failoverCounter++

                Log.w(
                    "CustomPlayer",
                    "Live primary stream error! Ultra-fast fallback without loading to backup: ${nextStream.url}"
                )

                resolvedStream = nextStream

                selectedQuality =
                    "${nextStream.displayResolution} (Instant Fallback)"

                loadingError = null

                return
            }

            // No usable backup: switch to the item's trailer if it holds a valid YouTube video id
            val trailerUrl =
                (
                    activeMovieState?.trailerUrl?.takeIf { it.isNotBlank() }
                        ?: movie?.trailerUrl?.takeIf { it.isNotBlank() }
                    )?.takeIf {
                    // A URL from which extractYouTubeVideoId returns a blank id is discarded. The
                    // active item's trailer is tried first, then the movie's.
                    extractYouTubeVideoId(it).isNotBlank()
                }

            // The isPlayingTrailer check stops a second error from re-engaging the trailer.
            // Without a trailer, sports items fall through to the general fallbacks below.
            if (!trailerUrl.isNullOrBlank() && !isPlayingTrailer) {
                Log.w(
                    "CustomPlayer",
                    "Stream error on sports item, engaging verified YouTube video: $trailerUrl"
                )

                trailerSourceUrl = trailerUrl

                isPlayingTrailer = true

                loadingError = null

                isLoadingData = false

                return
            }
        }

        // Keep the current position so the replacement stream resumes from it
        if (currentPosition > 0L) {
            isQualitySwitching = true
            pendingSeekPosition = currentPosition
        }

        // Attempt graceful decoder fallback scale-down on codec failures
        val isCodecError =
            (
                error.message?.contains(
                    "MediaCodec",
                    ignoreCase = true
                ) == true
            ) ||
                (error.errorCode == androidx.media3.common.PlaybackException.ERROR_CODE_DECODING_FAILED) ||
                (error.errorCode == androidx.media3.common.PlaybackException.ERROR_CODE_DECODER_INIT_FAILED)

        if (isCodecError) {
            Log.w(
                "CustomPlayer",
                "Decoder error on $activeStreamUrl. Falling back to 1080p/720p/360p lower resolution stream."
            )

            // The first pass takes the first other stream labelled 1080, 720, 480 or 360 that is
            // not 4K or 2160. The second pass takes any other non-4K stream. List order decides,
            // not rank: for [720p active, 1080p, 360p] the 1080p entry is picked.
            val safeFallback =
                resolvedAllStreams.find {
                    val res =
                        it.displayResolution.lowercase(Locale.ROOT)

                    it.url != activeStreamUrl &&
                        (
                            res.contains("1080") ||
                                res.contains("720") ||
                                res.contains("480") ||
                                res.contains("360")
                            ) &&
                        !res.contains("4k") &&
                        !res.contains("2160")
                } ?: resolvedAllStreams.find {
                    it.url != activeStreamUrl &&
                        !it.displayResolution.contains("4k", ignoreCase = true) &&
                        !it.displayResolution.contains("2160", ignoreCase = true)
                }

            // This path is capped at 3. isLoadingData is set to keep the loading indicator up
            // during the swap. With no fallback, or with the cap reached, control continues to the
            // HLS check.
            if (safeFallback != null && failoverCounter < 3) {
                failoverCounter++

                resolvedStream = safeFallback

                selectedQuality =
                    "${safeFallback.displayResolution} (Safe Playback Mode)"

                loadingError = null

                isLoadingData = true

                return
            }
        }

        if (
            activeStreamUrl.contains("/stream/") &&
            activeStreamUrl.contains("master.m3u8")
        ) {
            // The regex captures the segment after /stream/ up to the next slash. For
            // .../stream/abc123/master.m3u8 it yields abc123, and the URL becomes gatewayBaseUrl +
            // /stream/abc123/360.m3u8. trimEnd prevents a double slash.
            val matchResult =
                Regex("/stream/([^/]+)/").find(activeStreamUrl)

            val movieId = matchResult?.groupValues?.get(1)

            if (!movieId.isNullOrBlank()) {
                val lowSafeUrl =
                    viewModel.gatewayBaseUrl.trimEnd('/') +
                        "/stream/" +
                        movieId +
                        "/360.m3u8"

                Log.w(
                    "CustomPlayer",
                    "Master HLS playback error, falling back to 360p HLS: $lowSafeUrl"
                )

                // A matching entry from the resolved list is reused if present, otherwise a new
                // 360p HLS source is built. This path neither checks nor increments
                // failoverCounter.
                val correctedStream =
                    resolvedAllStreams.find {
                        it.url == lowSafeUrl
                    } ?: StreamSource(
                        resolution = "360p Mobile",
                        resolutions = "360p",
                        format = "HLS",
                        url = lowSafeUrl
                    )

                resolvedStream = correctedStream

                selectedQuality =
                    "360p Mobile (Failover)"

                return
            }
        }

        val backup =
            resolvedAllStreams.find {
                it.url != activeStreamUrl &&
                    it.url?.startsWith("file://") == false
            }

        if (backup != null && failoverCounter < 3) {
            failoverCounter++

            resolvedStream = backup

            selectedQuality =
                "${backup.displayResolution} (Failover)"
        } else {
            // Reached when no backup exists or three failovers are already counted. The message
            // falls back to Stream unavailable when the error has no localized message.
            loadingError =
                "Playback error: ${error.localizedMessage ?: "Stream unavailable"}. Tap to retry."
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)

        // The list is rebuilt from scratch on every track change, so tracks that have disappeared
        // drop out.
        val audioTracksList = mutableListOf<DynamicAudioTrack>()

        val audioGroups =
            tracks.groups.filter {
                it.type == androidx.media3.common.C.TRACK_TYPE_AUDIO
            }

        // groupIndex counts only audio groups, because the list was filtered first; it is not the
        // index in tracks.groups.
        audioGroups.forEachIndexed { groupIndex, group ->
            for (groupTrackIndex in 0 until group.length) {
                val format =
                    group.getTrackFormat(groupTrackIndex)

                val isSelected =
                    group.isTrackSelected(groupTrackIndex)

                // A missing language becomes und, which then falls through to the generic label.
                val code =
                    format.language?.lowercase() ?: "und"

                var languageName =
                    format.label?.takeIf { it.isNotBlank() }

                // A non-blank format label wins. Otherwise both two- and three-letter codes map to
                // fixed names, and unknown codes are numbered by list position: a third track with
                // code und becomes Audio Track 3 (UND).
                if (languageName.isNullOrBlank()) {
                    languageName = when (code) {
                        "bn", "ben" -> "Bengali [বাংলা]"
                        "hi", "hin" -> "Hindi [हिंदी]"
                        "en", "eng" -> "English [Original]"
                        "ja", "jpn" -> "Japanese [日本語]"
                        "es", "spa" -> "Spanish [Español]"
                        "ko", "kor" -> "Korean [한국어]"
                        "ar", "ara" -> "Arabic [العربية]"
                        "fr", "fra" -> "French [Français]"
                        "de", "deu" -> "German [Deutsch]"
                        "ta", "tam" -> "Tamil [தமிழ்]"
                        "te", "tel" -> "Telugu [తెలుగు]"
                        "ur", "urd" -> "Urdu [اردو]"
                        else ->
                            "Audio Track ${
                                audioTracksList.size + 1
                            } (${code.uppercase()})"
                    }
                }

                audioTracksList.add(
                    DynamicAudioTrack(
                        id = "${groupIndex}_${groupTrackIndex}",
                        mediaTrackGroup = group.mediaTrackGroup,
                        trackIndex = groupTrackIndex,
                        languageCode = code,
                        displayName = languageName,
                        isSelected = isSelected
                    )
                )

                // If several tracks are selected, the last one wins. If none is,
                // selectedAudioLanguage keeps its earlier value.
                if (isSelected) {
                    selectedAudioLanguage =
                        languageName
                }
            }
        }

        // Assigning a new list instance is what makes observers see the change.
        availableAudioTracks = audioTracksList
    }

    override fun onCues(cueGroup: CueGroup) {
        super.onCues(cueGroup)

        // With subtitles off, cues are cleared rather than kept. mapNotNull drops cues without
        // text, such as bitmap cues.
        activeSubtitleCues =
            if (subtitlesEnabled) {
                cueGroup.cues.mapNotNull {
                    it.text
                }
            } else {
                emptyList()
            }
    }
}
