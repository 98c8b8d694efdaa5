/*
 * Sorts home priority sections by ascending priority; compareValues places any null priority
 * first.
 */
package com.example.data

import kotlin.comparisons.compareValues

class PrioritySectionComparator : Comparator<SupabaseHomePrioritySection> {
    override fun compare(a: SupabaseHomePrioritySection, b: SupabaseHomePrioritySection): Int = compareValues(a.priority, b.priority)

}
