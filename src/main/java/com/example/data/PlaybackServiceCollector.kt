/*
 * Reacts to each (video, isPlaying) pair by starting the PlayTube background service when a video
 * is playing and stopping it otherwise. A shared boolean ref records whether a start call
 * succeeded, so a stop is sent only after a successful start, and repeated non-playing emissions
 * are skipped once the service is stopped. Failures of either call are logged and swallowed, and
 * they leave the flag unchanged.
 */
package com.example.data

import android.app.Application
import android.content.Intent
import android.os.Build
import android.util.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
     * Starting/Stopping PlayTubeBackgroundService automatically.
     */
    internal class PlaybackServiceCollector(private val viewModel: StreamingViewModel, private val serviceRunning: Ref.BooleanRef) : FlowCollector<Pair<PlayTubeVideo?, Boolean>> {
        override suspend fun emit(value: Pair<PlayTubeVideo?, Boolean>) {
            val video = value.first
            val isPlaying = value.second
            val appCtx = viewModel.getApplication<Application>()
            // A selected video and a true playing flag are both needed, so a paused or cleared
            // video goes to the stop branch.
            if (video != null && isPlaying) {
                // A start intent is sent on every playing emission, even when the flag already
                // shows the service running.
                Intent(appCtx, PlayTubeBackgroundService::class.java).also { intent ->
                    intent.action = "START_PLAYER_NOTIFICATION"
                    intent.putExtra("VIDEO_ID", video.id)
                    intent.putExtra("VIDEO_TITLE", video.title)
                    intent.putExtra("CHANNEL_NAME", video.channelName)
                    try {
                        // From API 26 on, the foreground variant is used for this start, while
                        // older versions use plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            appCtx.startForegroundService(intent)
                        } else {
                            appCtx.startService(intent)
                        }
                        // The flag is set only after the start call returns, so a thrown start
                        // leaves the stop branch disabled.
                        serviceRunning.element = true
                    } catch (e: Exception) {
                        Log.e("StreamingViewModel", "Failed to start PlayTubeBackgroundService", e)
                    }
                }
            } else {
                if (serviceRunning.element) {
                    try {
                        Intent(appCtx, PlayTubeBackgroundService::class.java).also { intent ->
                            appCtx.stopService(intent)
                        }
                        // The flag is cleared only when stopService does not throw, so a failed
                        // stop is tried again on the next non-playing emission.
                        serviceRunning.element = false
                    } catch (e: Exception) {
                        Log.e("StreamingViewModel", "Failed to stop PlayTubeBackgroundService", e)
                    }
                }
            }
        }
    }
