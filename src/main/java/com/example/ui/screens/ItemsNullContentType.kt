/*
 * Assigns no content type to any item by always returning null.
 */
package com.example.ui.screens

object ItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
