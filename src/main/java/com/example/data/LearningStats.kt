/*
 * Holds a learner's progress figures as one immutable, serializable record; every field has a
 * default, so an empty instance starts at level 1 with a 30-minute goal.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization fills any field missing from decoded input with its default value, so
 * partial input still decodes.
 */
@Serializable
data class LearningStats(
    val totalXp: Int = 0,
    val dailyStreak: Int = 1,
    val lastStudyDate: String = "",
    val learningLevel: Int = 1,
    val levelTitle: String = "Novice",
    val dailyGoalMinutes: Int = 30,
    val todayStudyMinutes: Int = 0,
    val completedCoursesCount: Int = 0,
    val completedLessonsCount: Int = 0,
    val quizAverageScore: Int = 0,
    val quizzesTakenCount: Int = 0,
    val certificatesCount: Int = 0,
    val weeklyActivityMinutes: List<Int> = listOf(15, 30, 20, 45, 10, 25, 35)
)
