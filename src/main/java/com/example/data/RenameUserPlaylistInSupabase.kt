/*
 * Renames a playlist in the remote playlists table, then renames it in the cached remote list and
 * the local copy on the main thread; if the remote call throws, only the local copy is renamed.
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamingViewModel.renameUserPlaylistInSupabase(
    newName: String,
    playlistId: String
) {
    try {
        val table = supabase.postgrest.from("playlists")
        // Only the name column is sent, and the id filter limits the update to this playlist.
        table.update(mapOf("name" to newName)) {
            filter {
                eq("id", playlistId)
            }
        }

        withContext(Dispatchers.Main) {
            // Assigns a new list rather than editing the old one, and entries with other ids keep
            // their values.
            _supabasePlaylists.value = _supabasePlaylists.value.map {
                if (it.id == playlistId) it.copy(name = newName) else it
            }
            // Also update local play tube playlists
            renamePlayTubePlaylist(playlistId, newName)
        }
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to rename playlist in Supabase", e)
        // The cached remote list is left unchanged here, so it can differ from the local name.
        withContext(Dispatchers.Main) {
            // Local update
            renamePlayTubePlaylist(playlistId, newName)
        }
    }
}
