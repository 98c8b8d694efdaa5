/*
 * Wraps a per-item content-type lambda so it takes a list position and looks up that item first.
 */
package com.example.ui.screens

import kotlin.jvm.functions.Function1

private class MovieBoxContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {

    /**
     * The position must be a valid index into items.
     */
    override fun invoke(position: Int): Any? = contentType(items[position])
}
