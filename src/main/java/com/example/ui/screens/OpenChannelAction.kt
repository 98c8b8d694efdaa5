/*
 * Opens a video's channel by passing its id, name, avatar and subscriber count to the view model.
 */
package com.example.ui.screens

import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel

internal fun OpenChannelAction(video: PlayTubeVideo, viewModel: StreamingViewModel) {
    viewModel.openPlayTubeChannel(
        video.channelId,
        video.channelName,
        video.channelAvatar,
        video.subscriberCount
    )
}
