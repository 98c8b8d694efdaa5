/*
 * Orders string keys by their integer counts in a JSON object, highest first, treating missing
 * keys as zero.
 */
package com.example.data

import org.json.JSONObject

internal class FrequencyDescendingComparator(private val freq: JSONObject) : Comparator<String> {
    override fun compare(i1: String, i2: String): Int {
        val c1 = freq.optInt(i1, 0)
        val c2 = freq.optInt(i2, 0)
        return c2.compareTo(c1)
    }
}
