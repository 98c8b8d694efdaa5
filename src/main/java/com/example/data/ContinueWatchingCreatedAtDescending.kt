/*
 * Orders watch history newest first by comparing created_at strings in reverse; null dates become
 * empty strings, so they sort last.
 */
package com.example.data

import java.util.Comparator

class ContinueWatchingCreatedAtDescending: Comparator<SupabaseWatchHistory> {
    override fun compare(o1: SupabaseWatchHistory, o2: SupabaseWatchHistory): Int {
        return compareValues(o2.created_at ?: "", o1.created_at ?: "")
    }
}
