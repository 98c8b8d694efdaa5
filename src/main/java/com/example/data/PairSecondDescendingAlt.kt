/*
 * Orders pairs by their Double second value, largest first, because b is compared against a.
 */
package com.example.data

class PairSecondDescendingAlt<T> : Comparator<kotlin.Pair<String, Double>> {
    override fun compare(a: kotlin.Pair<String, Double>, b: kotlin.Pair<String, Double>): Int {
            return b.second.compareTo(a.second)
        }
}
