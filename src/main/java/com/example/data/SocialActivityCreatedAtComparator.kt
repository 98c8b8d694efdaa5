package com.example.data

import kotlin.comparisons.compareValues

// Orders social activities newest first by created_at
internal class SocialActivityCreatedAtComparator : Comparator<SupabaseSocialActivity> {
    /**
     * Arguments are swapped for descending order; a null created_at sorts last.
     */
    override fun compare(
        a: SupabaseSocialActivity,
        b: SupabaseSocialActivity,
    ): Int = compareValues(b.created_at, a.created_at)
}
