/*
 * Orders movies alphabetically by title, ignoring case through lowercased copies.
 */
package com.example.data

class MovieTitleComparator : Comparator<Movie> {
        override fun compare(a: Movie, b: Movie) = compareValues(a.title.lowercase(), b.title.lowercase())
    }
