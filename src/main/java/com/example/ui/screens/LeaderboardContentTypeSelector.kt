package com.example.ui.screens

/** Content-type selector for the leaderboard `items` block. */
internal class LeaderboardContentTypeSelector(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * index must lie within items, or this throws before contentType runs.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
