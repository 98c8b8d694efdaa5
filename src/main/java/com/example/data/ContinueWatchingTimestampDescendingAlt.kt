/*
 * Orders continue-watching items by timestamp, largest first, exactly like
 * ContinueWatchingTimestampDescending.
 */
package com.example.data

import java.util.Comparator

class ContinueWatchingTimestampDescendingAlt: Comparator<ContinueWatchingItem> {
    override fun compare(a: ContinueWatchingItem, b: ContinueWatchingItem): Int {
        return compareValues(b.timestamp, a.timestamp)
    }
}
