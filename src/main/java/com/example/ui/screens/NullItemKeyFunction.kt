/*
 * A key function that returns null for any item passed in.
 */
package com.example.ui.screens

private object NullItemKeyFunction : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
