/*
 * Records one course's enrollment, finished lecture ids, completion percentage, certificate status
 * and notes.
 */
package com.example.data

data class UserCourseProgress(
    val courseId: String,
    val isEnrolled: Boolean,
    val completedLectures: List<String>,
    val completedPercent: Float,
    val certificateEarned: Boolean,
    val personalNotes: String
)
