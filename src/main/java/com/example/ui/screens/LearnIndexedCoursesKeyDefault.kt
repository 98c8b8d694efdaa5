package com.example.ui.screens

/** Default `contentType` for the course row items: no content type. */
object LearnIndexedCoursesKeyDefault : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
