/*
 * Adapts a per-item content-type function into an index-based lookup over the captured items list.
 */
package com.example.ui.screens

import com.example.data.ContinueWatchingItem

class ContinueWatchingRowContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<ContinueWatchingItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
