package com.example.ui.screens

/** Maps a list index to the content type of the item at that index. */
class LearnIndexedCoursesContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * Index must lie within items; the result may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
