/*
 * Sets the video URL of one lecture row in the Supabase "course_lectures" table through Postgrest.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun updateCourseLectureVideoUrl(
    newUrl: String,
    lectureId: String,
    courseId: String
) {
    // Failures are logged here and then passed on, so callers learn whether the update happened.
    try {
        supabase.postgrest
            .from("course_lectures")
            .update(mapOf("video_url" to newUrl)) {
                // Both filters must match, so the row changes only when the lecture with that id
                // also belongs to the given course.
                filter {
                    eq("id", lectureId)
                    eq("course_id", courseId)
                }
            }
        Log.d("Supabase", "Updated lecture videoUrl in Supabase for lecture $lectureId")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to update lecture videoUrl in Supabase", e)
        throw e
    }
}
