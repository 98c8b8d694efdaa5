package com.example.ui.screens

/** Maps a list index to the key of the item at that index. */
class LearnNestedKey<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Throws for an index outside items, so indices must track items.
        return this.key.invoke(this.items.get(index))
    }
}
