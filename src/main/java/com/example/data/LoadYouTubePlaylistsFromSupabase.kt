/*
 * Fetches youtube_playlists rows, decodes them and publishes them to the view model's playlist
 * items on the main thread; any exception is only logged, leaving the previous items in place.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingViewModel.loadYouTubePlaylistsFromSupabase(playlistId: String?) {
    try {
        val response = supabase.postgrest["youtube_playlists"].select {
            // A null id adds no filter, so every row in the table is loaded.
            if (playlistId != null) {
                filter { eq("playlist_id", playlistId) }
            }
        }
        val list = response.decodeList<SupabaseYouTubePlaylistItem>()
        
        withContext(Dispatchers.Main) {
            _youtubePlaylistItems.value = list
        }
        Log.d("Cloud", "Loaded ${list.size} playlist items from Cloud")
    } catch (e: Exception) {
        Log.e("Cloud", "Failed to load playlists from Cloud", e)
    }
}
