package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

import kotlinx.serialization.json.Json

suspend fun StreamingViewModel.switchCoWatchMedia(
    normalizedType: String,
    mediaTitle: String?,
    effectiveId: String,
    mediaDuration: String,
    mediaColorHex: String,
    current: CoWatchRoom,
    cleanStream: String?,
    currentUser: UserInfo
) {
    // Any failure is only logged; if the message insert fails, the room update already written
    // stays.
    try {
        val json = Json { ignoreUnknownKeys = true }
        // When no room matches the id, the function returns without writing anything.
        val room = supabase.postgrest.from("co_watch_rooms")
            .select {
                filter { eq("id", current.id) }
            }
            .decodeList<SupabaseCoWatchRoom>()
            .firstOrNull() ?: return


        // A null description is decoded as an empty object; any decode failure falls back to
        // metadata built from the arguments and the invited user.
        val parsedMetadata = try {
            val desc = room.description ?: "{}"
            json.decodeFromString(CoWatchRoomMetadata.serializer(), desc)
        } catch (e: Exception) {
            // Fallback for unparseable metadata
            CoWatchRoomMetadata(
                mediaType = normalizedType,
                mediaTitle = mediaTitle,
                mediaId = effectiveId,
                mediaDuration = mediaDuration,
                mediaColorTheme = mediaColorHex,
                linkedHostUid = current.invitedUser.uid,
                linkedHostName = current.invitedUser.name,
                linkedHostEmail = current.invitedUser.email,
                streamStatus = "ACTIVE",
                isPlaying = true,
                playbackPosition = "00:00",
                playbackPositionSeconds = 0.0
            )
        }

        // Fields not listed keep their stored values; playback restarts at zero and lastUpdatedAt
        // resets to 0.
        val updatedMetadata = parsedMetadata.copy(
            mediaType = normalizedType,
            mediaTitle = mediaTitle,
            mediaId = effectiveId,
            mediaDuration = mediaDuration,
            mediaColorTheme = mediaColorHex,
            streamStatus = "ACTIVE",
            isPlaying = true,
            playbackPosition = "00:00",
            playbackPositionSeconds = 0.0,
            lastUpdatedAt = 0L,
            autoExtractedUrl = cleanStream
        )

        // streamUrl takes the id, while cleanStream is kept only inside the metadata.
        val updatePayload = room.copy(
            streamUrl = effectiveId,
            description = json.encodeToString(CoWatchRoomMetadata.serializer(), updatedMetadata)
        )

        supabase.postgrest.from("co_watch_rooms")
            .update(updatePayload) {
                filter { eq("id", current.id) }
            }

        // A null mediaTitle is rendered as 'null' in this text.
        val switchMsg = SupabaseCoWatchMessage(
            roomId = current.id,
            senderUid = currentUser.id,
            text = "Switched stream to '$mediaTitle' ($normalizedType)"
        )
        supabase.postgrest.from("co_watch_messages").insert(listOf(switchMsg))

    } catch (e: Exception) {
        Log.e("Supabase", "Failed to switch media in Co-Watch room", e)
    }
}
