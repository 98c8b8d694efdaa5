package com.example.data

/**
 * Course card with poster and lesson count.
 */
data class AiCourseCard(
    val id: String,
    val title: String,
    val posterUrl: String = "",
    val lessonCount: String,
    val level: String = ""
)
