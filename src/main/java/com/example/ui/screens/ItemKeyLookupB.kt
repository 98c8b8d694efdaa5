/*
 * Gives the lazy list key for the PlayTubeDownload entry at an index.
 */
package com.example.ui.screens

import com.example.data.PlayTubeDownload

class ItemKeyLookupB(private val key: (Any) -> Any, private val items: List<PlayTubeDownload>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
