/*
 * Index-to-content-type adapter for the filter row that applies contentType to the string at
 * items[i].
 */
package com.example.ui.screens

internal class PersonalizedVideosItemContentType(
    private val contentType: Function1<String, Any?>,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        return this.contentType.invoke(items[i])
    }
}
