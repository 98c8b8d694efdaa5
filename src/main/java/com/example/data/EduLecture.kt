/*
 * Describes one lecture with its video link, points awarded (15 by default), and completion and
 * bookmark flags.
 */
package com.example.data

data class EduLecture(
    val id: String,
    val title: String,
    val duration: String,
    val videoUrl: String,
    val pointsAwarded: Int = 15,
    val isCompleted: Boolean = false,
    val materials: List<EduMaterial> = emptyList(),
    val description: String = "",
    val isBookmarked: Boolean = false
)
