/*
 * Deletes one video from a remote playlist in the playlist_items table, then tells the view model
 * on the main thread whether it worked or failed.
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamingViewModel.removeVideoFromUserPlaylistInSupabase(
    playlistId: String,
    videoId: String
) {
    try {
        val table = supabase.postgrest.from("playlist_items")
        // Both filters must match, so only rows that pair this playlist with this video are
        // deleted.
        table.delete {
            filter {
                eq("playlist_id", playlistId)
                eq("video_id", videoId)
            }
        }

        withContext(Dispatchers.Main) {
            onVideoRemovedFromUserPlaylist(playlistId, videoId)
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation propagates rather than being reported as a
        // failed removal.
        throw e
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to remove video from playlist in Supabase", e)
        withContext(Dispatchers.Main) {
            onRemoveVideoFromUserPlaylistFailed(playlistId, videoId)
        }
    }
}
