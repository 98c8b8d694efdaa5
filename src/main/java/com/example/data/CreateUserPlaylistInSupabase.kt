package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun StreamingViewModel.createUserPlaylistInSupabase(
    currentUser: UserInfo,
    name: String,
    description: String
) {
    try {
        val row = mapOf(
            "profile_id" to currentUser.id,
            "name" to name,
            "description" to description,
            "is_public" to false,
        )
        // select() makes the insert return the stored row; first() throws on an empty result, so
        // that case is reported as a failure.
        val createdPlaylist = supabase.postgrest["playlists"].insert(listOf(row)) {
            select()
        }.decodeList<SupabaseUserPlaylist>().first()
        // The playlist is added to state only on the main thread.
        withContext(Dispatchers.Main) {
            addPlaylistOnMain(createdPlaylist)
        }
        Log.d("Supabase", "Created user playlist '${createdPlaylist.name}'")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to create playlist in Supabase", e)
        withContext(Dispatchers.Main) {
            reportPlaylistFailure(name, description)
        }
    }
}
