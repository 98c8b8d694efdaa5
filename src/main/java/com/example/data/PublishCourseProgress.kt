/*
 * Replaces the view model's course progress with the given lecture progress entries.
 */
package com.example.data

fun StreamingViewModel.publishCourseProgress(progress: List<SupabaseLectureProgress>) {
    _courseProgress.value = progress
}
