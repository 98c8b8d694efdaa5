package com.example.ui.screens

/** Key selector for the leaderboard `items` block. */
internal class LeaderboardKeySelector(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * index must lie within items, or this throws IndexOutOfBoundsException instead of returning a
     * key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
