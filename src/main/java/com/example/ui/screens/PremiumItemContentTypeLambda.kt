/*
 * Turns a per-channel content-type function into the index-based form by applying it to
 * items[index].
 */
package com.example.ui.screens

import com.example.data.LiveChannel

internal class PremiumItemContentTypeLambda(
    private val contentType: Function1<LiveChannel, Any?>,
    private val items: List<LiveChannel>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
