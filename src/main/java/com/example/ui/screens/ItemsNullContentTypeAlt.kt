/*
 * Returns null for every item, so no content type is set.
 */
package com.example.ui.screens

object ItemsNullContentTypeAlt : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
