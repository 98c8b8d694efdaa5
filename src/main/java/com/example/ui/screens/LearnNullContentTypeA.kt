/*
 * Content-type function that ignores its item and always returns null.
 */
package com.example.ui.screens

internal object LearnNullContentTypeA : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
