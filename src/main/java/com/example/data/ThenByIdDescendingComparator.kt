/*
 * Wraps another movie comparator so that its ties are broken by id, in descending order.
 */
package com.example.data

import kotlin.comparisons.compareValues

class ThenByIdDescendingComparator(private val previous: Comparator<Movie>) : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int {
        val cmp = previous.compare(a, b)
        if (cmp != 0) return cmp
        return compareValues(b.id, a.id)
    }
}
