package com.example.ui.screens

/**
 * Default content type for list items: every item gets no content type.
 */
object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        // Returning null for every item puts all items in one content type.
        return null
    }
}
