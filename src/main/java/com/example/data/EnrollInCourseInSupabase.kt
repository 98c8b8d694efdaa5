/*
 * Enrolls the signed-in user in a course by inserting a zero-progress enrollment row, logging an
 * "enrolled" social activity, then reloading enrollments. Any failure along the way is only
 * logged.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import java.util.UUID

// ===== Enroll In Course =====

    suspend fun StreamingViewModel.enrollInCourseInSupabase(courseId: String) {
        try {
            // With no signed-in user it returns silently and writes nothing.
            val userId = supabase.auth.currentUserOrNull()?.id ?: return
            val enrollment = SupabaseEnrollment(
                id = UUID.randomUUID().toString(),
                profile_id = userId,
                course_id = courseId,
                progress_percent = 0.0,
                completed = false
            )
            supabase.postgrest.from("course_enrollments").insert(listOf(enrollment))
            Log.d("Supabase", "Successfully enrolled in course $courseId on Supabase")
            
            logSocialActivityToSupabase("enrolled", courseId)
            
            // Reloads last so the view model's enrollments include the new row.
            loadEnrollmentsFromSupabase()
        } catch (e: Exception) {
            Log.e("Supabase", "Failed to enroll in course on Supabase", e)
        }
    }
