/*
 * Prefixes one filter with the pair's first string and puts a dot between them unless the filter
 * is parenthesized.
 */
package com.example.data

class PairPrefixJoiner(private val pair: Pair<String, List<String>>) : Function1<String, CharSequence> {
            override fun invoke(filter: String): CharSequence {
                // Parenthesized filters are appended without a "." separator
                val isEnroll = filter.startsWith("(") && filter.endsWith(")")
                // For first "user", the filter "name" gives "user.name" and "(x)" gives "user(x)".
                return "${pair.first}${if (isEnroll) "" else "."}$filter"
            }
        }
