/*
 * Looks up the lazy list key of the cloud download entry at an index.
 */
package com.example.ui.screens

import com.example.data.CloudDownloadItem

class ItemKeyLookupC(private val key: (Any) -> Any, private val items: List<CloudDownloadItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
