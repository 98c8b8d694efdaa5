package com.example.ui.screens

/** Maps a list index to the content type of the item at that index. */
class LearnNestedContentType<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Index must lie within items; the result may be null.
        return this.contentType.invoke(this.items.get(index))
    }
}
