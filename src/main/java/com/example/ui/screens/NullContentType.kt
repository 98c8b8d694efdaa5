package com.example.ui.screens

// Default lazy list content type: no type for any item
object NullContentType : (Any?) -> Nothing? {
    /**
     * Null for every item means all items share one content type.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
