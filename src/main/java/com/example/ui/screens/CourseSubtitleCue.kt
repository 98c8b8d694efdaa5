/*
 * Holds one subtitle text with the start and end times bounding it.
 */
package com.example.ui.screens

data class CourseSubtitleCue(
    val startMs: Long,
    val endMs: Long,
    val text: String
)
