/*
 * Maps a list index to its item's key, for index-based lazy lists.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class ChatHistoryDrawerKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
