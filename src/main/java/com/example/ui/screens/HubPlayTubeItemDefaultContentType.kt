/*
 * Content-type function that returns null for every item, so no content type is supplied.
 */
package com.example.ui.screens

object HubPlayTubeItemDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
