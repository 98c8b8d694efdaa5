package com.example.ui.screens

/** Default `contentType` for the nested list items: no content type. */
object LearnNestedKeyDefault : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
