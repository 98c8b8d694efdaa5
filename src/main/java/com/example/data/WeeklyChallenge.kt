package com.example.data

import kotlinx.serialization.Serializable

// ═══════════════════════════════════════════════════════════
// WEEKLY CHALLENGE MODEL
// ═══════════════════════════════════════════════════════════
@Serializable
data class WeeklyChallenge(
    val id: String,
    val title: String,
    val description: String,
    val currentProgress: Int = 0,
    val targetProgress: Int = 3,
    val unit: String = "Lessons",
    val xpReward: Int = 200,
    val isCompleted: Boolean = false
)
