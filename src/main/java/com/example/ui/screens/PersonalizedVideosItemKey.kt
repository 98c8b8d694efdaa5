/*
 * Resolves the key for index i by applying key to items[i].
 */
package com.example.ui.screens

internal class PersonalizedVideosItemKey(
    private val key: Function1<String, Any>,
    private val items: List<String>
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        return this.key.invoke(items[i])
    }
}
