/*
 * Switches a co-watch room to new media. It reads the room row, rewrites its JSON description with
 * the new media and reset playback, and writes the row back. It then posts a chat message
 * announcing the switch. These steps run in that order, and exceptions from any of them are logged
 * rather than rethrown.
 */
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
    try {
        // ignoreUnknownKeys lets a stored description carry keys that CoWatchRoomMetadata lacks
        // without failing the decode.
        val json = Json { ignoreUnknownKeys = true }
        // If no row matches current.id, the function returns at once, with no update and no
        // message.
        val room = supabase.postgrest.from("co_watch_rooms")
            .select {
                filter { eq("id", current.id) }
            }
            .decodeList<SupabaseCoWatchRoom>()
            .firstOrNull() ?: return


        val parsedMetadata = try {
            // A null description is parsed as an empty object, which succeeds only if every
            // metadata field has a default; otherwise the catch below builds metadata from the
            // arguments.
            val desc = room.description ?: "{}"
            json.decodeFromString(CoWatchRoomMetadata.serializer(), desc)
        } catch (e: Exception) {
            // Fallback for unparseable metadata
            CoWatchRoomMetadata(
                mediaType = normalizedType,
                mediaTitle = mediaTitle.orEmpty(),
                mediaId = effectiveId,
                mediaDuration = mediaDuration,
                mediaColorHex = mediaColorHex,
                invitedUid = current.invitedUser.uid,
                invitedName = current.invitedUser.name,
                invitedEmail = current.invitedUser.email,
                status = "ACTIVE",
                isPlaying = true,
                currentPlaybackPosition = "00:00",
                playbackProgress = 0.0
            )
        }

        // Fields not listed keep their stored values; playback restarts at zero.
        val updatedMetadata = parsedMetadata.copy(
            mediaType = normalizedType,
            mediaTitle = mediaTitle.orEmpty(),
            mediaId = effectiveId,
            mediaDuration = mediaDuration,
            mediaColorHex = mediaColorHex,
            status = "ACTIVE",
            isPlaying = true,
            currentPlaybackPosition = "00:00",
            playbackProgress = 0.0,
            currentPlaybackSeconds = 0L,
            streamUrl = cleanStream.orEmpty()
        )

        // content_id takes the id, while cleanStream is kept only inside the metadata.
        val updatePayload = room.copy(
            content_id = effectiveId,
            description = json.encodeToString(CoWatchRoomMetadata.serializer(), updatedMetadata)
        )

        // The whole row is sent back, so columns not copied above keep the values just read.
        supabase.postgrest.from("co_watch_rooms")
            .update(updatePayload) {
                filter { eq("id", current.id) }
            }

        // A null mediaTitle is rendered as an empty title in this text.
        val switchMsg = SupabaseCoWatchMessage(
            room_id = current.id,
            profile_id = currentUser.id,
            message = "Switched stream to '${mediaTitle.orEmpty()}' ($normalizedType)"
        )
        // Runs only after the update call returns; if the update throws, no message is posted.
        supabase.postgrest.from("co_watch_messages").insert(listOf(switchMsg))

    } catch (e: Exception) {
        // Earlier writes are not undone here, so the room can end up switched with no chat
        // message.
        Log.e("Supabase", "Failed to switch media in Co-Watch room", e)
    }
}
