/*
 * Maps a list index to its item's content type by applying contentType to items[p1].
 */
package com.example.ui.screens

class CoWatchLandscapeChatDrawerContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
