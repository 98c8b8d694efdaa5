/*
 * Turns a per-channel key function into an index-based one by applying it to items[index].
 */
package com.example.ui.screens

import com.example.data.LiveChannel

internal class PremiumItemKeyLambda(
    private val key: Function1<LiveChannel, Any>,
    private val items: List<LiveChannel>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items.get(index))
}
