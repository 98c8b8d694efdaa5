/*
 * Turns an item-based content-type function into an index-based one by applying it to items[i].
 */
package com.example.ui.screens

internal class OttPlatformsItemContentType(
    private val contentType: Function1<OttPlatformItem, Any?>,
    private val items: List<OttPlatformItem>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        return this.contentType.invoke(items[i])
    }
}
