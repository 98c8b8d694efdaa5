package com.example.ui.screens

// Default content type for channel items: none.
object ChannelItemNoKey : (Any?) -> Nothing? {
    /**
     * Always returns null, so every channel item shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
