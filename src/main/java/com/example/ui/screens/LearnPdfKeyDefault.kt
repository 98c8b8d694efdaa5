package com.example.ui.screens

/** Default `contentType` for the PDF list items: no content type. */
object LearnPdfKeyDefault : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
