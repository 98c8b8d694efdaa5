/*
 * Opens a live channel by id and URL, and takes the stream URL from the matching catalog channel
 * when the given URL is blank.
 */
package com.example.ui.screens

import androidx.compose.runtime.State
import com.example.data.LiveChannel

internal class LiveChannelOpenListener(
    private val onOpenLiveTv: ((String, String) -> Unit)?,
    private val catalogChannels: State<List<LiveChannel>>,
) : (String, String) -> Unit {

    override fun invoke(id: String, url: String) {
        val matched = catalogChannels.value.firstOrNull { it.id == id }
        val streamUrl = url.ifBlank {
            matched?.streamUrl.orEmpty()
        }
        // Without a catalog match, the original id is passed with an empty URL if the given one
        // was blank. Nothing happens when onOpenLiveTv is null.
        onOpenLiveTv?.invoke(matched?.id ?: id, streamUrl)
    }
}
