/*
 * Inserts a private playlist row owned by the given user into the Supabase playlists table and
 * reads the stored row back. The result goes to addPlaylistOnMain on the main thread. Any failure
 * other than cancellation is logged and passed to reportPlaylistFailure there.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun StreamingViewModel.createUserPlaylistInSupabase(
    currentUser: UserInfo,
    name: String,
    description: String
) {
    try {
        val row = buildJsonObject {
            put("profile_id", currentUser.id)
            put("name", name)
            put("description", description)
            put("is_public", false)
        }
        val createdPlaylist = supabase.postgrest["playlists"].insert(listOf(row)) {
            // select() asks for the inserted row back, and first() takes that single row.
            select()
        }.decodeList<SupabaseUserPlaylist>().first()
        withContext(Dispatchers.Main) {
            addPlaylistOnMain(createdPlaylist)
        }
        Log.d("Supabase", "Created user playlist '${createdPlaylist.name}'")
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a failed create.
        throw e
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to create playlist in Supabase", e)
        withContext(Dispatchers.Main) {
            reportPlaylistFailure(name, description)
        }
    }
}
