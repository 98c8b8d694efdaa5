/*
 * Wraps a per-item key lambda so it takes a list position. The keys it returns are non-null.
 */
package com.example.ui.screens

import kotlin.jvm.functions.Function1

private class MovieBoxKeyFunction(
    private val key: Function1<Any?, Any>,
    private val items: List<*>,
) : Function1<Int, Any> {

    override fun invoke(position: Int): Any = key(items[position])
}
