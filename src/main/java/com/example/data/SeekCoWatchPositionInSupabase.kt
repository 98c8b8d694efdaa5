/*
 * Saves a new playback position for a co-watch room. It reads the room row by id, parses its
 * description as metadata JSON, replaces the position text and progress, and writes the whole row
 * back. A missing row or null description ends the call quietly, and any exception is only logged.
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns

import kotlinx.serialization.json.Json

suspend fun StreamingViewModel.seekCoWatchPositionInSupabase(progress: Float, positionText: String, current: CoWatchRoom) {
    try {
        // Unknown keys in the stored metadata are ignored rather than failing the decode.
        val json = Json { ignoreUnknownKeys = true }
        
        val room = supabase.postgrest.from("co_watch_rooms")
            .select(Columns.ALL) {
                filter {
                    eq("id", current.id)
                }
            }
            .decodeList<SupabaseCoWatchRoom>()
            .firstOrNull() ?: return
            
        // The room's playback state is stored as JSON in its description
        val metaJson = room.description ?: return
        val meta = json.decodeFromString<CoWatchRoomMetadata>(metaJson)
        // The float progress is widened to Double to fit the metadata field.
        val updatedMeta = meta.copy(currentPlaybackPosition = positionText, playbackProgress = progress.toDouble())
        val updatedMetaStr = json.encodeToString(CoWatchRoomMetadata.serializer(), updatedMeta)
        
        // The update sends the full copied row, so its other columns are written back as they were
        // read.
        val updatedRoom = room.copy(description = updatedMetaStr)
        supabase.postgrest.from("co_watch_rooms").update(updatedRoom) {
            filter {
                eq("id", current.id)
            }
        }
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to seek position in cloud", e)
    }
}
