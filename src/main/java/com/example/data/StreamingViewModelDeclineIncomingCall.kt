/*
 * Marks a co-watch room invitation as declined. It rebuilds the room's metadata from the given
 * room with status DECLINED, serializes it to JSON, and stores that JSON in the description column
 * of the matching co_watch_rooms row while setting is_active to false. The row is read first and
 * written back as a copy, so its other columns keep their stored values. The co-watch list is then
 * reloaded. Any exception is logged and swallowed, so callers get no failure signal.
 */
package com.example.data

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest

import kotlinx.serialization.json.Json

suspend fun StreamingViewModel.declineIncomingCall(room: CoWatchRoom) {
    try {
        val jsonConfig = Json { ignoreUnknownKeys = true }
        val nextMetadata = CoWatchRoomMetadata(
            mediaType = room.mediaType,
            mediaTitle = room.mediaTitle,
            mediaId = room.mediaId,
            mediaDuration = room.mediaDuration,
            mediaColorHex = room.mediaColorHex,
            invitedUid = room.invitedUser.uid,
            invitedName = room.invitedUser.name,
            invitedEmail = room.invitedUser.email,
            status = "DECLINED",
            false,
            "00:00",
            0.0,
            scheduledTime = room.scheduledTime,
            isReminderEnabled = room.isReminderEnabled
        )
        val metadataString = jsonConfig.encodeToString(CoWatchRoomMetadata.serializer(), nextMetadata)

        // Fetch the stored row, then write it back with the new metadata
        val existing = supabase.postgrest.from("co_watch_rooms").select {
            filter {
                eq("id", room.id)
            }
        }.decodeList<SupabaseCoWatchRoom>().firstOrNull()

        // If no row matches the id, nothing is written, but the list is still reloaded below.
        if (existing != null) {
            val updated = existing.copy(description = metadataString, is_active = false)
            supabase.postgrest.from("co_watch_rooms").update(updated) {
                filter {
                    eq("id", room.id)
                }
            }
        }

        // Reload the co-watch list
        loadCoWatchRoomsFromSupabase()
    } catch (e: Exception) {
        android.util.Log.e("Supabase", "Failed to decline call", e)
    }
}
