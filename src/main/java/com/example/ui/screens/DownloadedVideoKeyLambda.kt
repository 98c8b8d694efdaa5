/*
 * Looks up the item at an index, then returns its key.
 */
package com.example.ui.screens

class DownloadedVideoKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
