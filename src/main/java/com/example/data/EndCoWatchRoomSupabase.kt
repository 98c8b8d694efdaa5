/*
 * Ends a co-watch room in Supabase through a fixed sequence of writes: mark the room row ended and
 * inactive, stamp left_at on its member rows, post a system message under the current user's id,
 * then reload the room lists. Any exception stops the remaining steps, and writes already made
 * stay in place.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json

internal suspend fun StreamingViewModel.endCoWatchRoomSupabase(
    currentRoom: CoWatchRoom,
    currentUser: io.github.jan.supabase.auth.user.UserInfo
) {
    try {
        // ignoreUnknownKeys lets description JSON carry fields that CoWatchRoomMetadata lacks; if
        // the room row is missing, the function returns before writing anything.
        val json = Json { ignoreUnknownKeys = true }
        // 1. Update room metadata status
        val roomRes = supabase.postgrest.from("co_watch_rooms")
            .select { filter { eq("id", currentRoom.id) } }
            .decodeList<SupabaseCoWatchRoom>()
            .firstOrNull() ?: return

        val metadata = try {
            // A null description decodes as "{}", leaving the metadata defaults, and any parse
            // failure falls through to the rebuild below.
            json.decodeFromString<CoWatchRoomMetadata>(roomRes.description ?: "{}")
                .copy(status = "ENDED", isPlaying = false)
        } catch (e: Exception) {
            // Rebuilds metadata from the in-memory room instead.
            CoWatchRoomMetadata(
                mediaType = currentRoom.mediaType,
                mediaTitle = currentRoom.mediaTitle,
                mediaId = currentRoom.mediaId,
                mediaDuration = currentRoom.mediaDuration,
                mediaColorHex = currentRoom.mediaColorHex,
                invitedUid = currentRoom.invitedUser.uid,
                invitedName = currentRoom.invitedUser.name,
                invitedEmail = currentRoom.invitedUser.email,
                status = "ENDED",
                isPlaying = false,
                currentPlaybackPosition = currentRoom.currentPlaybackPosition,
                playbackProgress = currentRoom.playbackProgress.toDouble()
            )
        }
        // Only description and is_active change; the other fetched columns are written back as
        // read.
        val updatedRoom = roomRes.copy(
            description = json.encodeToString(CoWatchRoomMetadata.serializer(), metadata),
            is_active = false
        )
        supabase.postgrest.from("co_watch_rooms").update(updatedRoom) {
            filter { eq("id", currentRoom.id) }
        }

        // 2. Mark every member record of the room as left
        val leftAt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US).apply {
            // The literal 'Z' in the pattern is only accurate because the formatter is set to UTC.
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }.format(java.util.Date())
        // Every row with this room_id is stamped, including members who had already left.
        supabase.postgrest.from("co_watch_members").update(mapOf("left_at" to leftAt)) {
            filter { eq("room_id", currentRoom.id) }
        }

        // 3. Send system message to indicate end of room
        supabase.postgrest.from("co_watch_messages").insert(
            SupabaseCoWatchMessage(
                room_id = currentRoom.id,
                profile_id = currentUser.id,
                message = "The room was ended by the host."
            )
        )

        // Refresh room lists
        loadCoWatchRoomsFromSupabase()
    } catch (e: Exception) {
        // Errors are logged, not rethrown.
        Log.e("StreamingViewModel", "Failed to end room in Supabase", e)
    }
}
