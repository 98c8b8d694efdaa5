package com.example.ui.screens

/** Default content type for list items: none. */
object DownloadsListNoKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all items one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
