/*
 * Orders continue-watching items by timestamp, largest first, by swapping the arguments to
 * compareValues.
 */
package com.example.data

import java.util.Comparator

class ContinueWatchingTimestampDescending: Comparator<ContinueWatchingItem> {
    override fun compare(a: ContinueWatchingItem, b: ContinueWatchingItem): Int {
        return compareValues(b.timestamp, a.timestamp)
    }
}
