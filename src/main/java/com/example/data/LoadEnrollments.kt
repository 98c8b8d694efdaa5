/*
 * Loads the user's course enrollment rows, matched on profile_id, into the view model's enrollment
 * state and logs how many arrived; exceptions are logged instead.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadEnrollments(user: UserInfo, vm: StreamingViewModel) {
    try {
        val enrollments = supabase.postgrest.from("course_enrollments").select {
            filter {
                eq("profile_id", user.id)
            }
        }.decodeList<SupabaseEnrollment>()

        // Runs only after decoding succeeds, so a failed query never clears the existing list.
        withContext(Dispatchers.Main) {
            vm._courseEnrollments.value = enrollments
        }
        Log.d("Supabase", "Loaded ${enrollments.size} enrollments for ${user.id}")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to load enrollments from Supabase", e)
    }
}
