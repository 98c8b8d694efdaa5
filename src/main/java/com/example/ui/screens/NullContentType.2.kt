package com.example.ui.screens

// Default content type for lazy list items: always none.
object NullContentType : Function1<Any?, Nothing?> {

    /**
     * Returning null gives every item the same content type, so any item's composition may be
     * reused for another.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
