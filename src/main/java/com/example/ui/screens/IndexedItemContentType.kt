package com.example.ui.screens

class IndexedItemContentType(
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Every item reports the same null content type.
     */
    override fun invoke(index: Int): Any? {
        // No content type; the lookup still checks the index bounds.
        items[index]
        return null
    }
}
