/*
 * Turns a per-video key function into a lookup by list index; an index outside the list throws.
 */
package com.example.ui.screens

import com.example.data.PlayTubeVideo

internal class VideoItemKey(
    private val key: (PlayTubeVideo) -> Any,
    private val items: List<PlayTubeVideo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
