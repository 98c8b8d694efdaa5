package com.example.ui.screens

/** Per-index content type: looks up the item at `index` and maps it through [contentType]. */
internal class LearnListContentTypeA<A : Any>(
    private val contentType: (A) -> Any?,
    private val items: List<A>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException; there is no bounds check.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
