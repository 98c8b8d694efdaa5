/*
 * Orders movies highest rating first by swapping compareValues arguments.
 */
package com.example.data

class MovieRatingDescendingComparator : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int = compareValues(b.rating, a.rating)
}
