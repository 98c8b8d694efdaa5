/*
 * Serializable study plan whose id and createdAt are generated at construction, defaulting to 30
 * daily minutes and empty target and schedule.
 */
package com.example.data

import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
data class PersonalStudyPlan(
    val id: String = UUID.randomUUID().toString(),
    val goalTitle: String,
    val dailyMinutes: Int = 30,
    val targetCourseName: String = "",
    val daysSchedule: List<String> = emptyList(),
    val createdAt: Long = System.currentTimeMillis()
)
