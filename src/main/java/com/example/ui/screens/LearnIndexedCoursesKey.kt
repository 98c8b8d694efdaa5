package com.example.ui.screens

/** Maps a list index to the key of the item at that index. */
class LearnIndexedCoursesKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
    /**
     * Throws for an index outside items, so indices must track items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
