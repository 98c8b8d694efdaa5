/*
 * Maps text playback commands from a flow onto the view model's PlayTube state, and any null or
 * unrecognized string is ignored.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

internal class PlayTubeCommandCollector(private val viewModel: StreamingViewModel) : FlowCollector<String?> {
        override suspend fun emit(value: String?) {
            when (value) {
                "PLAY" -> viewModel._playTubeIsPlaying.value = true
                "PAUSE" -> viewModel._playTubeIsPlaying.value = false
                "STOP" -> {
                    viewModel._playTubeIsPlaying.value = false
                    // Unlike PAUSE, STOP also clears the selected video.
                    viewModel.selectPlayTubeVideo(null)
                }
                "NEXT" -> viewModel.playNextPlayTubeVideo()
            }
        }
    }
