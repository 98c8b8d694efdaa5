package com.example.data

import java.util.Comparator

/**
 * Tiebreaker on the day number in titles such as "Day 1: …" or "Day – 2 …"; titles without one sort last.
 */
class DayNumberTitleComparator(private val previous: Comparator<SupabaseCourseLecture>) : Comparator<SupabaseCourseLecture> {
    override fun compare(a: SupabaseCourseLecture, b: SupabaseCourseLecture): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        // "Day – 2" gives 2 and "day:3" gives 3. A missing number, or one too large for Int,
        // becomes 9999 and sorts last.
        val dayRegex = Regex("""Day\s*[-–:]?\s*(\d+)""", RegexOption.IGNORE_CASE)
        val aDay = dayRegex.find(a.title)?.groupValues?.get(1)?.toIntOrNull() ?: 9999
        val bDay = dayRegex.find(b.title)?.groupValues?.get(1)?.toIntOrNull() ?: 9999
        return compareValues(aDay, bDay)
    }
}
