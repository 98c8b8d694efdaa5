/*
 * Inserts one unread notification row into the Supabase notifications table for a given profile or
 * the signed-in user, logging any failure instead of rethrowing it.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun StreamingViewModel.createNotificationInSupabase(
    targetProfileId: String?,
    title: String,
    description: String,
    type: String
) {
    try {
        // Ids are built from the current millisecond clock reading.
        val notifId = "notif_" + System.currentTimeMillis()
        // With no target and no signed-in user, returns without inserting anything.
        val myId = targetProfileId ?: supabase.auth.currentUserOrNull()?.id ?: return

        val notifData = buildJsonObject {
            put("id", notifId)
            put("profile_id", myId)
            put("title", title)
            put("description", description)
            put("type", type)
            put("is_read", false)
        }
        supabase.postgrest.from("notifications").insert(listOf(notifData))
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to create notification in Supabase", e)
    }
}
