package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the per-lecture progress rows of one enrollment from the course_progress table
 * and hands them to the view model on the main thread.
 */
suspend fun loadCourseProgressFromSupabase(vm: StreamingViewModel, enrollmentId: String) {
    try {
        val progressRows = supabase.postgrest.from("course_progress")
            .select { filter { eq("enrollment_id", enrollmentId) } }
            .decodeList<SupabaseLectureProgress>()

        // The query runs in the caller's context, and only applying the progress to the view model
        // switches to the main thread.
        withContext(Dispatchers.Main) {
            vm.publishCourseProgress(progressRows)
        }

        Log.d("Supabase", "Loaded ${progressRows.size} progress rows for enrollment $enrollmentId")
    } catch (e: Exception) {
        // Any query or decode failure is only logged. Nothing is rethrown, so callers cannot tell
        // whether loading succeeded.
        Log.e("Supabase", "Failed to load course progress from Supabase", e)
    }
}
