/*
 * Mirrors ExoPlayer events into Compose state for a course lecture screen: buffering, playing,
 * duration and subtitle text are copied into the MutableState fields passed in. Reaching the end
 * of playback marks the lecture complete through the view model and may open the certificate
 * modal. Playback errors walk a fallback chain tracked by fallbackStage, swapping the media item
 * on the same player. PlayerDisposableResult detaches this listener before releasing the player.
 */
package com.example.ui.screens

import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.EduCourse
import com.example.data.EduLecture
import com.example.data.StreamingViewModel

class CourseClassroomPlayerListener(
    private val exoPlayer: ExoPlayer,
    private val activeLecture: EduLecture?,
    private val viewModel: StreamingViewModel,
    private val classroomCourse: EduCourse,
    private val classroomCourseLectures: List<EduLecture>,
    private val isBuffering: MutableState<Boolean>,
    private val totalDurationMs: MutableState<Long>,
    private val showConfetti: MutableState<Boolean>,
    private val owlExpression: MutableState<String>,
    private val mascotSpeechBubble: MutableState<String>,
    private val showClassroomCertificateModal: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val isCcEnabled: MutableState<Boolean>,
    private val selectedSubtitleLanguage: MutableState<String>,
    private val activeSubtitleCues: MutableState<List<CharSequence>>,
    private val activeStreamUrl: String,
    private val cleanSurl: String,
    private val gatewayBase: String,
    private val fallbackStage: MutableState<Int>,
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        // Every state other than buffering clears the flag, so READY, IDLE and ENDED all reset it.
        isBuffering.value = state == Player.STATE_BUFFERING
        if (state == Player.STATE_READY) {
            // Record the media duration once the player is ready
            totalDurationMs.value = exoPlayer.duration.coerceAtLeast(0L)
        } else if (state == Player.STATE_ENDED) {
            // Mark the current lecture as completed
            val currentLecture = activeLecture
            // The player outlives a completion, so completion is also read from the live progress.
            val done = viewModel.courseProgress.value.filter { it.completed }.map { it.lecture_id }.toSet()
            // Completion runs once per lecture: one already flagged in the model or found in the
            // completed progress set is skipped, so replaying to the end neither calls
            // completeLecture nor shows confetti again; a null activeLecture skips it too.
            if (currentLecture != null && !currentLecture.isCompleted && currentLecture.id !in done) {
                viewModel.completeLecture(classroomCourse.id, currentLecture.id)
                showConfetti.value = true
                owlExpression.value = "cheer"
                mascotSpeechBubble.value = "Phenomenal! You watched the full lecture. Next lesson unlocked."
            }

            // Check if every lecture of the course is finished
            val allFinished = classroomCourseLectures.all { it.isCompleted || it.id in done || it.id == activeLecture?.id }
            // The active lecture always counts as finished here, even when the block above was
            // skipped, so ending it is enough once every other lecture is done; an empty lecture
            // list also opens the modal, because all() on an empty list is true.
            if (allFinished) {
                showClassroomCertificateModal.value = true
            }
        }
    }

    override fun onIsPlayingChanged(isPlayingChanged: Boolean) {
        isPlaying.value = isPlayingChanged
    }

    override fun onCues(cueGroup: CueGroup) {
        super.onCues(cueGroup)
        // Text is published only while captions are on and the language is not "Off"; otherwise
        // the list is emptied so old lines don't stay on screen. mapNotNull drops cues that carry
        // no text.
        if (isCcEnabled.value && selectedSubtitleLanguage.value != "Off") {
            activeSubtitleCues.value = cueGroup.cues.mapNotNull { it.text }
        } else {
            activeSubtitleCues.value = emptyList()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("CoursePlayer", "Playback error on $activeStreamUrl (stage=${fallbackStage.value}): ${error.message}")
        // Without a cleaned stream id no fallback URL can be built, so the error is only logged.
        if (cleanSurl.isNotBlank()) {
            // Example: stage 0 with a stream ending in master.m3u8 moves to stage 1 and loads
            // "$gatewayBase/stream/$cleanSurl/720.m3u8"; a second error moves to stage 2 and the
            // download URL; a third error is only logged.
            if (fallbackStage.value == 0 && activeStreamUrl.endsWith("master.m3u8")) {
                fallbackStage.value = 1
                val url = "$gatewayBase/stream/$cleanSurl/720.m3u8"
                val mediaItem = MediaItem.Builder()
                    .setUri(Uri.parse(url))
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build()
                // Setting the new item and preparing again restarts loading on the same player,
                // and playWhenReady resumes playback without user input.
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
            } else if (fallbackStage.value < 2) {
                fallbackStage.value = 2
                val url = "$gatewayBase/download/$cleanSurl?course=1"
                val mediaItem = MediaItem.Builder().setUri(Uri.parse(url)).build()
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
            }
        }
    }
}
