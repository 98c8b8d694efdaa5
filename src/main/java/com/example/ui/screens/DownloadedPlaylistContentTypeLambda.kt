/*
 * Adapts a per-item content-type function so it takes an index into items instead.
 */
package com.example.ui.screens

class DownloadedPlaylistContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
