package com.example.data

import java.util.Comparator

/**
 * Tiebreaker on the first whole number in the title, looking only after the last ':' when there is one;
 * titles without a number sort last.
 */
class TitleNumberComparator(private val previous: Comparator<SupabaseCourseLecture>) : Comparator<SupabaseCourseLecture> {
    override fun compare(a: SupabaseCourseLecture, b: SupabaseCourseLecture): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        val numberRegex = Regex("""\b(\d+)\b""")
        // "Week 1: Part 12" searches only " Part 12", giving 12. Digits joined to letters, as in
        // "v2", don't match. An overflowing number also becomes 9999.
        val aNum = numberRegex.find(if (a.title.contains(":")) a.title.substringAfterLast(":") else a.title)?.groupValues?.get(1)?.toIntOrNull() ?: 9999
        val bNum = numberRegex.find(if (b.title.contains(":")) b.title.substringAfterLast(":") else b.title)?.groupValues?.get(1)?.toIntOrNull() ?: 9999
        return compareValues(aNum, bNum)
    }
}
