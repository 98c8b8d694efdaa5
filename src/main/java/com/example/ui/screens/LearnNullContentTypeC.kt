/*
 * Content-type function returning null for every item, whatever is passed in.
 */
package com.example.ui.screens

internal object LearnNullContentTypeC : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
