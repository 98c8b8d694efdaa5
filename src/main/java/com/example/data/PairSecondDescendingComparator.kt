/*
 * Orders pairs by their second value, largest first, ignoring the first element.
 */
package com.example.data

private class PairSecondDescendingComparator : Comparator<Pair<*, Int>> {
    override fun compare(i1: Pair<*, Int>, i2: Pair<*, Int>): Int {
        return i2.second.compareTo(i1.second)
    }
}
