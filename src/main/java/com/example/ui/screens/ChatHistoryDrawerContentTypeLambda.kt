/*
 * Maps a list index to its item's content type, for index-based lazy list callbacks.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class ChatHistoryDrawerContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
