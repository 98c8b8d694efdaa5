/*
 * Content-type function that discards its argument and always yields null.
 */
package com.example.ui.screens

internal object LearnNullContentTypeB : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
