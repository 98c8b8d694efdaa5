/*
 * Deletes the row with this id from the Supabase "playlists" table, then on the main thread drops
 * it from the view model's cached Supabase list and deletes it locally through
 * deletePlayTubePlaylist.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteUserPlaylistInSupabaseTask(
    private val viewModel: StreamingViewModel,
    private val playlistId: String
) {
    suspend operator fun invoke() {
        try {
            supabase.postgrest.from("playlists").delete {
                filter {
                    eq("id", playlistId)
                }
            }
            withContext(Dispatchers.Main) {
                // Builds a new list without any entry of that id, so the state value is replaced
                // rather than mutated.
                viewModel._supabasePlaylists.value = viewModel._supabasePlaylists.value.filter { it.id != playlistId }
                viewModel.deletePlayTubePlaylist(playlistId)
            }
        } catch (e: Exception) {
            // Remove the playlist locally even when the remote delete fails
            Log.e("Supabase", "Failed to delete playlist in Supabase", e)
            // Unlike the success path, this branch leaves _supabasePlaylists unchanged, so the
            // cached entry stays.
            withContext(Dispatchers.Main) {
                viewModel.deletePlayTubePlaylist(playlistId)
            }
        }
    }
}
