package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class LearningBadge(
    val id: String,
    val title: String,
    val description: String,
    val iconName: String = "award",
    val xpReward: Int = 100,
    val isUnlocked: Boolean = false,
    val unlockedDate: String? = null,
    val category: String = "General",
    val badgeColor: String = "#FFD700"
)
