/*
 * Holds a snapshot of user details, and every field has a default, so AiUserContext() with no
 * arguments is valid; userName defaults to "User", preferredLanguage to "ask", lists to empty and
 * other strings to empty.
 */
package com.example.data

data class AiUserContext(
    val userName: String = "User",
    val profileId: String = "",
    val isVip: Boolean = false,
    val recentMovies: List<String> = emptyList(),
    val enrolledCourses: List<String> = emptyList(),
    val favoriteGenres: List<String> = emptyList(),
    val dailyRoutineSummary: String = "",
    val learningStatsSummary: String = "",
    val catalogContext: String = "",
    val preferredLanguage: String = "ask",
    val lockerSummary: String = "",
    val avoidRepeatingTitles: List<String> = emptyList()
)
