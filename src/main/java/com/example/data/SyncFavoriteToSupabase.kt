/*
 * Mirrors a local favorite toggle to the favorites table, deriving stable remote ids from local
 * ids so repeated calls target the same rows.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import java.util.UUID

internal suspend fun StreamingViewModel.syncFavoriteToSupabase(
    localId: String,
    isAdd: Boolean,
    kind: String,
    currentUser: UserInfo
) {
    try {
        // Name-based UUIDs are deterministic: the same localId always gives the same content id.
        val remoteId = UUID.nameUUIDFromBytes(localId.toByteArray()).toString()
        if (!isAdd) {
            supabase.postgrest.from("favorites").delete {
                filter {
                    eq("profile_id", currentUser.id)
                    eq("content_id", remoteId)
                }
            }
            Log.d("Supabase", "Removed favorite $localId from Supabase")
        } else {
            // 1. Look up name
            val name = if (kind == "movie") {
                // Unknown ids get a generic title; any kind other than movie is looked up as a
                // series.
                _moviesList.value.find { it.id == localId }?.title ?: "Movie"
            } else {
                _seriesList.value.find { it.id == localId }?.title ?: "Series"
            }
            // 2. Upsert the content item
            upsertContentItem(localId, currentUser, name, kind, "")
            // 3. Upsert into favorites table
            val favId = UUID.nameUUIDFromBytes("${currentUser.id}_${remoteId}".toByteArray()).toString()
            // The id hashes user and content together, so adding twice upserts one row instead of
            // duplicating it.
            val favReq = SupabaseFavorite(
                favId,
                currentUser.id,
                remoteId
            )
            supabase.postgrest.from("favorites").upsert(listOf(favReq))
            Log.d("Supabase", "Added favorite $localId to Supabase")
            // Log to social activity
            logSocialActivityToSupabase("liked", remoteId, message = name)
        }
    } catch (e: Exception) {
        // Failures are only logged; an add that fails at a later step leaves earlier writes in
        // place.
        Log.e("Supabase", "Failed to sync favorite to Supabase", e)
    }
}
