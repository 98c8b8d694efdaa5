/*
 * Index-based key adapter; an index outside items throws rather than returning null.
 */
package com.example.ui.screens

internal class ItemKeyLambdaSecond(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
