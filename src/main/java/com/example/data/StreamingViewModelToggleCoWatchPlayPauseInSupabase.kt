/*
 * Sets a co-watch room's playing flag in Supabase and posts a matching chat message. It fetches
 * the live room row, decodes the JSON metadata in its description, changes isPlaying, writes the
 * row back, then inserts the message. Exceptions are only logged.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

suspend fun toggleCoWatchPlayPauseInSupabase(newPlaying: Boolean, current: CoWatchRoom, currentUser: UserInfo, actionText: String) {
    try {
        // ignoreUnknownKeys lets stored metadata with extra fields still decode.
        val prettyJson = Json { ignoreUnknownKeys = true }
        val roomsTable = supabase.postgrest.from("co_watch_rooms")
        // Returns quietly when no row has this id.
        val liveRoom = roomsTable.select { filter { eq("id", current.id) } }.decodeList<SupabaseCoWatchRoom>().firstOrNull() ?: return
        // The room's playback metadata is stored as JSON in its description
        val metaStr = liveRoom.description ?: return
        val meta = prettyJson.decodeFromString<CoWatchRoomMetadata>(metaStr)
        // Every other metadata field carries over unchanged.
        val updatedMeta = meta.copy(isPlaying = newPlaying)
        val updatedRoom = liveRoom.copy(description = prettyJson.encodeToString(updatedMeta))
        
        roomsTable.update(updatedRoom) { filter { eq("id", current.id) } }
        
        // Runs only after the update succeeds, since a thrown update skips it.
        supabase.postgrest.from("co_watch_messages").insert(listOf(SupabaseCoWatchMessage(room_id = current.id, profile_id = currentUser.id, message = "$actionText (synchronized)")))
        
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to toggle play/pause in cloud", e)
    }
}
