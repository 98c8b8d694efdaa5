/*
 * Turns a per-item key function into an index-based one by applying key to items[i].
 */
package com.example.ui.screens

class ItemKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override operator fun invoke(i: Int) = key(items[i])
}
