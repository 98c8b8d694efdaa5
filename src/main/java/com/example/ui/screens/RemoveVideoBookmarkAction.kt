/*
 * Clears a video bookmark by toggling it in the view model by the video's id, then shows a short
 * confirmation toast.
 */
package com.example.ui.screens

import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel

internal class RemoveVideoBookmarkAction(
    private val viewModel: StreamingViewModel,
    private val video: PlayTubeVideo,
    private val context: android.content.Context
): Function0<Unit> {
    override fun invoke() {
        viewModel.togglePlayTubeBookmark(video.id)
        android.widget.Toast.makeText(context, "Removed bookmark", android.widget.Toast.LENGTH_SHORT).show()
    }
}
