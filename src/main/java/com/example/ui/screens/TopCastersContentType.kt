package com.example.ui.screens

// Maps a list index to the content type of the caster at that position.
class TopCastersContentType(
    private val contentType: (com.example.data.Movie) -> Any?,
    private val items: List<com.example.data.Movie>
) : Function1<Int, Any?> {
    /**
     * Index must be within items, or items[index] throws before contentType runs.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
