package com.example.ui.screens

import com.example.data.PlayTubeVideo

/**
 * Maps a list index to the content type of the video at that index.
 */
internal class VideoContentTypeLookup(
    private val contentType: (PlayTubeVideo) -> Any?,
    private val items: List<PlayTubeVideo>
) : (Int) -> Any? {
    /**
     * The result may be null; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
