/*
 * Index-based key lookup that maps position i to the key function applied to items[i].
 */
package com.example.ui.screens

internal class OttPlatformsItemKey(
    private val key: Function1<OttPlatformItem, Any>,
    private val items: List<OttPlatformItem>
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        return this.key.invoke(items[i])
    }
}
