/*
 * Joins all filters of one pair into a comma-separated string, prefixing each one through
 * PairPrefixJoiner.
 */
package com.example.data

object PairListFormatter : Function1<Pair<String, List<String>>, CharSequence> {
        override fun invoke(pair: Pair<String, List<String>>): CharSequence {
            // For ("a", ["x", "(y)"]) this yields "a.x,a(y)", and an empty filter list yields an
            // empty string.
            return pair.second.joinToString(",", transform = PairPrefixJoiner(pair))
        }
    }
