/*
 * Inserts one row into social_activities for the signed-in user. The function is declared as an
 * extension on StreamingViewModel. If no user is signed in, it returns without writing anything,
 * and insert failures are logged but not rethrown.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest

/**
 * The optional fields default to empty strings rather than null, so a call that passes only
 * activityType stores empty content_id, room_id and message.
 */
suspend fun StreamingViewModel.logSocialActivityToSupabase(
    activityType: String,
    contentId: String = "",
    roomId: String = "",
    message: String = ""
) {
    // This check sits outside the try block, so a missing session skips both the insert and any
    // log output.
    val currentUser = supabase.auth.currentUserOrNull() ?: return
    try {
        val activity = SupabaseSocialActivity(
            profile_id = currentUser.id,
            activity_type = activityType,
            content_id = contentId,
            room_id = roomId,
            message = message
        )
        supabase.postgrest.from("social_activities").insert(listOf(activity))
        Log.d("Supabase", "Logged social activity: $activityType")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to log social activity", e)
    }
}
