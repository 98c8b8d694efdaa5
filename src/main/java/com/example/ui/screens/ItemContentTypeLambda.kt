/*
 * Turns a per-item content-type function into an index-based one by applying it to items[i].
 */
package com.example.ui.screens

class ItemContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override operator fun invoke(i: Int) = contentType(items[i])
}
