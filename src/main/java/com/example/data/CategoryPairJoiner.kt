/*
 * Joins a pair's filters with commas, each prefixed by the pair's first string.
 */
package com.example.data

object CategoryPairJoiner : (Pair<String, List<String>>) -> CharSequence {
    override operator fun invoke(it: Pair<String, List<String>>): CharSequence =
        it.second.joinToString(",", transform = CategoryFilterPrefixer(it))
}
