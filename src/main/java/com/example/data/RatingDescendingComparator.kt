/*
 * Orders movies from highest to lowest rating by swapping the compared arguments.
 */
package com.example.data

import kotlin.comparisons.compareValues

class RatingDescendingComparator : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int = compareValues(b.rating, a.rating)
}
