package com.example.ui.screens

/** Maps an item index to the content type of the item at that position. */
class DayChipsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * Throws if index is outside items; the list and count must stay in step.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
