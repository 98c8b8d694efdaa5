/*
 * Content-type function that returns null for every item, whatever its input.
 */
package com.example.ui.screens

object NullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
