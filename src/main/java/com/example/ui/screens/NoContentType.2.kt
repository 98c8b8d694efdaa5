/*
 * Content-type function that returns null for any item it is given.
 */
package com.example.ui.screens

internal object NoContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
