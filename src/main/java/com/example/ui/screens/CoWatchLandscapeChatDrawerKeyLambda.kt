/*
 * Turns a lazy-list index into the key that key returns for items[p1].
 */
package com.example.ui.screens

class CoWatchLandscapeChatDrawerKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
