/*
 * Maps a lazy-list index to the content type of the channel at that index.
 */
package com.example.ui.screens

import com.example.data.LiveChannel

class ChannelItemsContentType(private val contentType: (LiveChannel) -> Any?, private val items: List<LiveChannel>) : (Any?) -> Any? {
    /**
     * The untyped index is cast to Number, so any other value throws ClassCastException.
     */
    override fun invoke(index: Any?) = invoke((index as Number).toInt())
    operator fun invoke(index: Int) = contentType(items[index])
}
