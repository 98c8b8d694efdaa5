/*
 * Turns an item-based key function into an index-based one by looking up items[p1].
 */
package com.example.ui.screens

import com.example.data.CloudDownloadItem

private class CoWatchLobbyItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<CloudDownloadItem>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int) = key(items[p1])
}
