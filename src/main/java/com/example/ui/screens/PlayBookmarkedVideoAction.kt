/*
 * Selects a bookmarked video in the view model for playback and shows a short toast saying it is
 * playing.
 */
package com.example.ui.screens

import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel

internal class PlayBookmarkedVideoAction(
    private val viewModel: StreamingViewModel,
    private val video: PlayTubeVideo,
    private val context: android.content.Context
): Function0<Unit> {
    override fun invoke() {
        viewModel.selectPlayTubeVideo(video)
        android.widget.Toast.makeText(context, "Playing bookmarked video", android.widget.Toast.LENGTH_SHORT).show()
    }
}
