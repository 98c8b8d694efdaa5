package com.example.ui.screens

// Maps a list index to the key of the caster at that position.
class TopCastersKey(
    private val key: (com.example.data.Movie) -> Any,
    private val items: List<com.example.data.Movie>
) : Function1<Int, Any> {
    /**
     * The key comes from the caster, not its position; index must be within items.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
