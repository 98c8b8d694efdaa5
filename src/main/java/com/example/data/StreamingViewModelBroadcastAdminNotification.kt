package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest

/**
 * Broadcasts an admin notification via Supabase.
 * Inserts a row into the `admin_notifications` table, then refreshes
 * notifications via [fetchNotificationsFromSupabase].
 */
suspend fun com.example.data.StreamingViewModel.broadcastAdminNotification(
    title: String,
    message: String,
    category: String
) {
    try {
        val notif = SupabaseAdminNotification(
            title = title,
            message = message,
            category = category,
            is_read = false
        )
        supabase.postgrest.from("admin_notifications").insert(listOf(notif))
        // Refresh the notification list so the new one shows immediately
        fetchNotificationsFromSupabase()
    } catch (e: Exception) {
        // Failures are logged and passed on, so the caller can report them.
        Log.e("Supabase", "Failed to broadcast admin notification: ${e.message}")
        throw e
    }
}
