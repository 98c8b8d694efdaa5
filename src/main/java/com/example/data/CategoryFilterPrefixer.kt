package com.example.data

/** Prefixes a filter with the column name; parenthesized groups are appended without a dot. */
class CategoryFilterPrefixer(val pair: Pair<String, List<String>>) : (String) -> CharSequence {
    override fun invoke(filter: String): CharSequence {
        // Example: column "genre" with "eq.drama" gives "genre.eq.drama"; with "(a,b)" it gives
        // "genre(a,b)".
        val wrapped = filter.startsWith("(") && filter.endsWith(")")
        return "${pair.first}${if (wrapped) "" else "."}${filter}"
    }
}
