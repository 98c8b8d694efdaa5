/*
 * Text helpers for titles and continue-watching rows strip or pick out language and quality tags,
 * and build a type label with an estimated time left.
 */
package com.example.data

fun cleanDisplayTitle(title: String): String {
    if (title.isBlank()) return title
    // Drops every square-bracketed segment whatever it holds; for example, "Movie [Hindi] (2020
    // Dual Audio)" becomes "Movie" after the next two steps.
    var clean = Regex("\\[.*?\\]").replace(title, "")
    // Only parentheses that hold no nested parentheses and contain a listed tag as a whole word
    // are removed, so "(2020)" stays.
    clean = Regex("\\([^()]*?\\b(Hindi|English|Bengali|Bangla|Tamil|Telugu|Malayalam|Kannada|Dual Audio|Dubbed|Multi Audio|Sub|4K|1080p|720p|HDRip|WEBRip|HQ|Original)\\b[^()]*?\\)", RegexOption.IGNORE_CASE).replace(clean, "")
    clean = Regex("\\s{2,}").replace(clean, " ").trim()
    return clean
}

fun extractTitleLanguageBadge(title: String): String? {
    if (title.isBlank()) return null
    val bracketRegex = Regex("\\[(Hindi|English|Bengali|Bangla|Tamil|Telugu|Dual Audio|Dubbed|Multi Audio|4K|1080p|720p)\\]", RegexOption.IGNORE_CASE)
    val bracketMatch = bracketRegex.find(title)
    // Bracketed tags win even if a parenthesised one comes earlier, and the tag keeps the casing
    // it has in the title.
    if (bracketMatch != null) return bracketMatch.groupValues[1].trim()

    val parenRegex = Regex("\\((Hindi|English|Bengali|Bangla|Tamil|Telugu|Dual Audio|Dubbed|Multi Audio|4K|1080p|720p)\\)", RegexOption.IGNORE_CASE)
    val parenMatch = parenRegex.find(title)
    if (parenMatch != null) return parenMatch.groupValues[1].trim()

    return null
}

fun formatContinueWatchingSubtitle(item: ContinueWatchingItem): String {
    val typeLabel = when (item.type) {
        "MOVIE" -> "Movie"
        "SERIES", "EPISODE", "MOVIEBOX_SERIES" -> {
            val rawSub = item.subtitle.trim()
            // A subtitle like "S1 E3: Pilot" yields the label "S1 E3"; anything else becomes
            // "Series".
            if (Regex("^S(eason)?\\s*\\d+.*?E(pisode)?\\s*\\d+", RegexOption.IGNORE_CASE).containsMatchIn(rawSub)) {
                rawSub.substringBefore(":").substringBefore("•").trim()
            } else {
                "Series"
            }
        }
        "LEARN" -> "Course"
        "CATCH_UP" -> "Live TV"
        else -> "Movie"
    }

    // Clamping keeps the estimate within 2% to 98% of the runtime; for example, a movie at 0.5
    // gives 115*0.5=57.5, truncated to "57m left".
    val progressVal = item.progress.coerceIn(0.02f, 0.98f)
    // Assumed runtime in minutes: episodes 45, movies 115
    val totalMins = when {
        // Labels such as "S1 E3" count as episodes through the S test.
        typeLabel.contains("Series", true) || typeLabel.startsWith("S", true) -> 45
        else -> 115
    }
    val remMins = (totalMins * (1.0f - progressVal)).toInt().coerceAtLeast(1)
    
    val timeString = if (remMins >= 60) {
        val h = remMins / 60
        val m = remMins % 60
        if (m > 0) "${h}hr ${m}m left" else "${h}hr left"
    } else {
        "${remMins}m left"
    }

    return "$typeLabel • $timeString"
}

fun getDefaultEduCourses(): List<EduCourse> = emptyList()
