/*
 * Accepts a co-watch call by writing the room's metadata, with status "ACTIVE", as JSON into the
 * room row's description, posting a system chat message, then reloading rooms through the view
 * model; any exception is logged and swallowed, so callers get no failure signal.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest

suspend fun runAcceptIncomingCall(room: CoWatchRoom, model: StreamingViewModel) {
    try {
        val updatedMetadata = CoWatchRoomMetadata(
            mediaType = room.mediaType,
            mediaTitle = room.mediaTitle,
            mediaId = room.mediaId,
            mediaDuration = room.mediaDuration,
            mediaColorHex = room.mediaColorHex,
            invitedUid = room.invitedUser.uid,
            invitedName = room.invitedUser.name,
            invitedEmail = room.invitedUser.email,
            status = "ACTIVE",
            isPlaying = room.isPlaying,
            currentPlaybackPosition = room.currentPlaybackPosition,
            playbackProgress = room.playbackProgress.toDouble(),
            scheduledTime = room.scheduledTime,
            isReminderEnabled = room.isReminderEnabled
        )
        // The metadata is built from the in-memory room, so any remote edits made since that room
        // was loaded are overwritten.
        val metadataStr = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }.encodeToString(CoWatchRoomMetadata.serializer(), updatedMetadata)
        
        // Fetch the current room row
        val fetched = supabase.postgrest["co_watch_rooms"].select {
            filter { eq("id", room.id) }
        }.decodeList<SupabaseCoWatchRoom>().firstOrNull()
        
        // With no matching row nothing is written, yet the reload below still runs.
        if (fetched != null) {
            // Store the updated metadata on the room
            val next = fetched.copy(description = metadataStr)
            // Only the description changes; every other column is written back exactly as fetched.
            supabase.postgrest["co_watch_rooms"].update(next) {
                filter { eq("id", room.id) }
            }
            
            // Insert a system chat message
            val sysMessage = SupabaseCoWatchMessage(
                room_id = room.id,
                profile_id = supabase.auth.currentUserOrNull()?.id ?: "",
                message = "Accepted call! Synchronization initialized."
            )
            // The message's profile_id falls back to an empty string when no user is signed in.
            supabase.postgrest["co_watch_messages"].insert(listOf(sysMessage))
        }
        
        model.loadCoWatchRoomsFromSupabase()
    } catch (e: Exception) {
        android.util.Log.e("Supabase", "Failed to accept call", e)
    }
}
