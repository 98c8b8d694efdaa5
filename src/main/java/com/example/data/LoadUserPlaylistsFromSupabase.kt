/*
 * Loads the user's playlists and their items, then sets three view model states from one fetch:
 * the raw playlists, the items grouped by playlist id, and PlayTubePlaylist objects carrying each
 * playlist's video ids. Items are queried only when the user has at least one playlist. Any
 * exception is logged and swallowed, leaving earlier state unchanged.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadUserPlaylistsFromSupabase(
    currentUser: UserInfo,
    viewModel: StreamingViewModel
) {
    try {
        val fetchedPlaylists = supabase.postgrest.from("playlists").select {
            filter { eq("profile_id", currentUser.id) }
        }.decodeList<SupabaseUserPlaylist>()

        val playlistIds = fetchedPlaylists.map { it.id }
        // All playlist items are fetched and then narrowed to the user's playlists
        val allItems = if (playlistIds.isNotEmpty()) {
            supabase.postgrest.from("playlist_items").select().decodeList<SupabasePlaylistItem>()
                .filter { it.playlist_id in playlistIds }
        } else {
            emptyList<SupabasePlaylistItem>()
        }

        // For example, items for playlists A, A and B become {A: [2 items], B: [1 item]}; a
        // playlist with no items gets no key, so the mapping below falls back to an empty video id
        // list.
        val itemsByPlaylist = allItems.groupBy { it.playlist_id }

        withContext(Dispatchers.Main) {
            viewModel._supabasePlaylists.value = fetchedPlaylists
            viewModel._playlistItemsByPlaylistId.value = itemsByPlaylist
            viewModel._playTubePlaylists.value =
                fetchedPlaylists.map { playlist ->
                    PlayTubePlaylist(
                        id = playlist.id,
                        name = playlist.name,
                        description = playlist.description ?: "",
                        videoIds = itemsByPlaylist[playlist.id]?.map { it.video_id } ?: emptyList()
                    )
                }
        }
        Log.d("Supabase", "Loaded ${fetchedPlaylists.size} user playlists from Supabase")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to load user playlists from Supabase", e)
    }
}
