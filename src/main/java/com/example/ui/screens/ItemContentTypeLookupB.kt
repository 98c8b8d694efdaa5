/*
 * Turns a lazy list index into its PlayTubeDownload entry's content type via the given function.
 */
package com.example.ui.screens

import com.example.data.PlayTubeDownload

class ItemContentTypeLookupB(private val contentType: (Any) -> Any?, private val items: List<PlayTubeDownload>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
