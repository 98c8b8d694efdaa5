/*
 * Inserts one chat message row for a co-watch room. The author is the given user's id or, when no
 * user is passed, getEffectiveUserId().
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

suspend fun StreamingViewModel.sendCoWatchMessageInSupabase(currentUser: UserInfo?, currentRoom: CoWatchRoom, text: String) {
    try {
        val profileId = currentUser?.id ?: getEffectiveUserId()
        // Insert receives a list holding a single map whose keys are the table's column names.
        supabase.postgrest.from("co_watch_messages").insert(
            listOf(
                mapOf(
                    "room_id" to currentRoom.id,
                    "profile_id" to profileId,
                    "message" to text
                )
            )
        )
    } catch (e: Exception) {
        // Errors are logged and rethrown, so callers can tell that sending failed.
        Log.e("Supabase", "Failed to send co-watch message", e)
        throw e
    }
}
