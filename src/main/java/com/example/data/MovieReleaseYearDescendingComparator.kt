/*
 * Orders movies newest release year first by swapping compareValues arguments.
 */
package com.example.data

class MovieReleaseYearDescendingComparator : Comparator<Movie> {
    override fun compare(a: Movie, b: Movie): Int = compareValues(b.releaseYear, a.releaseYear)
}
