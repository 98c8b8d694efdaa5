package com.example.data

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest

class StreamingViewModel(
) {
    suspend fun completeLectureInSupabase(courseId: String, percent: Float, lectureId: String) {
        try {
            // With no signed-in user this returns before any read or write.
            val userId = com.example.supabase.auth.currentUserOrNull()?.id ?: return
            
            val existingEnrollments = com.example.supabase.postgrest.from("course_enrollments").select {
                filter {     eq("profile_id", userId)
                    eq("course_id", courseId)}
            }.decodeList<SupabaseEnrollment>()
            
            val enrollment = if (existingEnrollments.isNotEmpty()) {
                // If several rows match, only the first is updated.
                val e = existingEnrollments.first()
                // percent is a fraction scaled to 0..100 for storage, e.g. 0.75 becomes 75.0;
                // completed is set only once percent reaches 1.0.
                val updated = e.copy(progress = (percent * 100.0), completed = (percent >= 1.0f))
                com.example.supabase.postgrest.from("course_enrollments").update(updated) {
                    filter { eq("id", e.id) }
                }
                updated
            } else {
                // The id is made here so the progress row below can reference it without reading
                // the insert back.
                val newEnrollment = SupabaseEnrollment(
                    id = java.util.UUID.randomUUID().toString(),
                    profileId = userId,
                    courseId = courseId,
                    progress = (percent * 100.0),
                    completed = (percent >= 1.0f)
                )
                com.example.supabase.postgrest.from("course_enrollments").insert(listOf(newEnrollment))
                newEnrollment
            }
            
            // Each call adds a new progress row with a fixed watch time.
            val progress = SupabaseLectureProgress(
                id = java.util.UUID.randomUUID().toString(),
                enrollmentId = enrollment.id,
                lectureId = lectureId,
                completed = true,
                watchTimeSeconds = 180
            )
            com.example.supabase.postgrest.from("course_progress").insert(listOf(progress))
            android.util.Log.d("Supabase", "Successfully completed lecture $lectureId on Supabase")
            
            // Post social feed status update
            if (enrollment.completed) {
                logSocialActivityToSupabase("completed", courseId)
            }
            
            // Refresh user progress stats
            loadEnrollmentsFromSupabase()
            loadCourseProgressFromSupabase(enrollment.id)
        } catch(e: Exception) {
            android.util.Log.e("Supabase", "Failed to complete lecture on Supabase", e)
        }
    }
}
