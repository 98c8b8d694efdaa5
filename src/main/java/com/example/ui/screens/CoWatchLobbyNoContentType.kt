package com.example.ui.screens

// Default content type: every item has none.
object CoWatchLobbyNoContentType : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item gets the same null type.
     */
    override fun invoke(it: Any?): Any? = null
}
