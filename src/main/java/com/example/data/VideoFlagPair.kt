/*
 * Pairs a video with its playing flag unchanged, as a two-argument suspend function.
 */
package com.example.data

internal class VideoFlagPair : suspend (PlayTubeVideo?, Boolean) -> Pair<PlayTubeVideo?, Boolean> {
    override suspend fun invoke(video: PlayTubeVideo?, isPlaying: Boolean): Pair<PlayTubeVideo?, Boolean> {
        return Pair(video, isPlaying)
    }
}
