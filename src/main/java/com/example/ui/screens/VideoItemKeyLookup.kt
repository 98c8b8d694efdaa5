package com.example.ui.screens

import com.example.data.PlayTubeVideo

/**
 * Maps a list index to the key of the video at that index.
 */
internal class VideoItemKeyLookup(
    private val key: (PlayTubeVideo) -> Any,
    private val items: List<PlayTubeVideo>
) : (Int) -> Any {
    /**
     * An index outside items throws, as plain list access does.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
