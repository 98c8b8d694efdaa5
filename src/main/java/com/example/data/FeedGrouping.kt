/*
 * Groups each string under itself as key, so Grouping operations like eachCount tally how often
 * each distinct string occurs.
 */
package com.example.data

import kotlin.collections.Grouping

class FeedGrouping(private val source: kotlin.collections.Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator(): Iterator<String> {
            return source.iterator()
        }
    override fun keyOf(element: String): String {
            return element
        }
}
