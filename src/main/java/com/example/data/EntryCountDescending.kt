/*
 * Orders map entries by their Int value, largest first, because b is compared against a.
 */
package com.example.data

class EntryCountDescending<T> : Comparator<kotlin.collections.Map.Entry<String, Int>> {
    override fun compare(a: kotlin.collections.Map.Entry<String, Int>, b: kotlin.collections.Map.Entry<String, Int>): Int {
            return b.value.compareTo(a.value)
        }
}
