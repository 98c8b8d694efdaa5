/*
 * Turns a lazy list index into its cloud download entry's content type via the given function.
 */
package com.example.ui.screens

import com.example.data.CloudDownloadItem

class ItemContentTypeLookup(private val contentType: (Any) -> Any?, private val items: List<CloudDownloadItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
