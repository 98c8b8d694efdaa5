package com.example.ui.screens

/** Maps an item index to the key of the item at that position. */
class SecondListItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
    /**
     * Throws if index is outside items. Keys come from the item, not its position.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
