/*
 * Fetches every row of `co_watch_rooms`, then chooses a room locally. It decodes that room's JSON
 * `description` into `CoWatchRoomMetadata` and maps it to a `CoWatchRoom`. It then reports to
 * `StreamingViewModel` through one of three calls: `joinResolvedCoWatchRoom` for a match,
 * `reportJoinNotFound` otherwise, or `reportJoinFailure` when an exception is thrown.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Looks up an active room in `co_watch_rooms` by ID, code prefix or name.
 * Callback `onResult` is invoked on Main thread with the outcome.
 */
internal suspend fun joinCoWatchRoomByCode(
    clean: String,
    queryCode: String,
    model: StreamingViewModel,
    onResult: (Boolean, String?) -> Unit
) {
    // Network, decoding or mapping exceptions all end in `reportJoinFailure`; metadata decode
    // errors during matching are absorbed by `runCatching` instead.
    try {
        // `ignoreUnknownKeys` lets the stored description JSON carry fields that
        // `CoWatchRoomMetadata` does not declare without failing the decode.
        val json = Json { ignoreUnknownKeys = true }
        // Load all rooms, keep the active ones and match locally by ID, code prefix or name
        val allRooms = supabase.postgrest.from("co_watch_rooms")
            .select(Columns.ALL)
            .decodeList<SupabaseCoWatchRoom>()
        val activeRooms = allRooms.filter { it.is_active }
        
        // `find` keeps the first room in query order, so when several public rooms share a prefix
        // or name fragment, the earliest listed wins.
        val targetRoom = activeRooms.find { room ->
            val rId = room.id ?: ""
            // Example: id "cowatch_ab12" becomes "ab12", which exactly matches a `queryCode` of
            // "AB12" regardless of case.
            val rIdShort = rId.removePrefix("cowatch_")
            val exactMatch = rId.equals(clean, ignoreCase = true) ||
                rId.equals("cowatch_$queryCode", ignoreCase = true) ||
                rIdShort.equals(queryCode, ignoreCase = true)
            // Private rooms are only joined with their full code; prefix and name matching applies to public rooms
            exactMatch || (
                (rIdShort.take(queryCode.length).equals(queryCode, ignoreCase = true) ||
                    room.name.contains(clean, ignoreCase = true)) &&
                    runCatching {
                        // A null or unparseable description yields null here, and `!= true` then
                        // counts the room as public.
                        json.decodeFromString<CoWatchRoomMetadata>(room.description ?: "{}")
                    }.getOrNull()?.isPrivate != true
                )
        }

        // Only the chosen room is checked here; an unreadable or ENDED room reports not-found
        // rather than trying another candidate.
        if (targetRoom != null) {
            val metaJson = targetRoom.description ?: "{}"
            val metadata = try {
                json.decodeFromString<CoWatchRoomMetadata>(metaJson)
            } catch (_: Exception) {
                null
            }
            
            if (metadata != null && metadata.status != "ENDED") {
                // If the row has no id, the caller's cleaned input becomes the room id.
                val actualId = targetRoom.id ?: clean
                // Status is always set to "ACTIVE" and `creatorName` to "Host"; a null
                // `isReminderEnabled` becomes false.
                val mappedRoom = CoWatchRoom(
                    id = actualId,
                    roomName = targetRoom.name,
                    mediaType = metadata.mediaType,
                    mediaTitle = metadata.mediaTitle,
                    mediaId = metadata.mediaId,
                    mediaDuration = metadata.mediaDuration,
                    mediaColorHex = metadata.mediaColorHex,
                    streamUrl = metadata.streamUrl,
                    creatorName = "Host",
                    creatorUid = targetRoom.profile_id,
                    invitedUser = SocialActiveUser(
                        uid = metadata.invitedUid,
                        email = metadata.invitedEmail,
                        name = metadata.invitedName
                    ),
                    status = "ACTIVE",
                    isPlaying = metadata.isPlaying,
                    currentPlaybackPosition = metadata.currentPlaybackPosition,
                    playbackProgress = metadata.playbackProgress.toFloat(),
                    scheduledTime = metadata.scheduledTime,
                    isReminderEnabled = metadata.isReminderEnabled ?: false,
                    isPrivate = metadata.isPrivate
                )
                
                // The view-model callbacks run on Main, and the `return` keeps the not-found
                // report from also firing.
                withContext(Dispatchers.Main) {
                    model.joinResolvedCoWatchRoom(mappedRoom, onResult)
                }
                return
            }
        }
        
        withContext(Dispatchers.Main) {
            model.reportJoinNotFound(queryCode, onResult)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            model.reportJoinFailure(e, onResult)
        }
    }
}
