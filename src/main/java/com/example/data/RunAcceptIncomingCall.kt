package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest

/**
 * Marks the room ACTIVE on the server, posts a chat notice and reloads the rooms. Any failure is
 * only logged, so the caller never sees it.
 */
suspend fun runAcceptIncomingCall(room: CoWatchRoom, model: StreamingViewModel) {
    try {
        // Metadata is rebuilt entirely from the local room, so it overwrites whatever metadata the
        // row held.
        val updatedMetadata = CoWatchRoomMetadata(
            mediaType = room.mediaType,
            mediaTitle = room.mediaTitle,
            mediaId = room.mediaId,
            mediaDuration = room.mediaDuration,
            mediaColorHex = room.mediaColorHex,
            invitedUserId = room.invitedUser.uid,
            invitedUserName = room.invitedUser.name,
            invitedUserEmail = room.invitedUser.email,
            status = "ACTIVE",
            isPlaying = room.isPlaying,
            playbackPosition = room.currentPlaybackPosition,
            playbackProgress = room.playbackProgress,
            scheduledTime = room.scheduledTime,
            reminderEnabled = room.isReminderEnabled
        )
        val metadataStr = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }.encodeToString(CoWatchRoomMetadata.serializer(), updatedMetadata)
        
        // Fetch the current room row
        val fetched = supabase.postgrest["co_watch_rooms"].select {
            filter { eq("id", room.id) }
        }.decodeList<SupabaseCoWatchRoom>().firstOrNull()
        
        // If no row matches the id, nothing is written, but rooms are still reloaded.
        if (fetched != null) {
            // Store the updated metadata on the room
            val next = fetched.copy(metadata = metadataStr)
            supabase.postgrest["co_watch_rooms"].update(next) {
                filter { eq("id", room.id) }
            }
            
            // Insert a system chat message
            val sysMessage = SupabaseCoWatchMessage(
                roomId = room.id,
                senderId = supabase.auth.currentUserOrNull()?.id ?: "",
                message = "Accepted call! Synchronization initialized."
            )
            // Runs after the update, so a failure here leaves the room ACTIVE with no chat notice.
            supabase.postgrest["co_watch_messages"].insert(listOf(sysMessage))
        }
        
        model.loadCoWatchRoomsFromSupabase()
    } catch (e: Exception) {
        android.util.Log.e("Supabase", "Failed to accept call", e)
    }
}
