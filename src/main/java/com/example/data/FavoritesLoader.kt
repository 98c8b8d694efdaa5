/*
 * Loads the current user's rows from the Supabase "favorites" table, maps each content UUID to a
 * local id through the view model, and sorts those ids into movie and series sets by prefix. It
 * hands the two sets to the view model on the main dispatcher. Any failure is only logged, and the
 * view model's favorites stay as they were.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FavoritesLoader(
    private val currentUser: UserInfo,
    private val viewModel: StreamingViewModel
) {
    suspend fun loadFavorites() {
        try {
            val favs = supabase.postgrest.from("favorites")
                .select { filter { eq("profile_id", currentUser.id) } }
                .decodeList<SupabaseFavorite>()
            
            val favMovies = mutableSetOf<String>()
            val favSeries = mutableSetOf<String>()
            
            // A row is dropped without notice if its UUID has no local id, or if the local id has
            // neither prefix.
            favs.forEach { fav ->
                val localId = viewModel.getLocalIdFromUuid(fav.content_id)
                if (localId != null) {
                    if (localId.startsWith("mov_")) {
                        favMovies.add(localId)
                    } else if (localId.startsWith("ser_")) {
                        favSeries.add(localId)
                    }
                }
            }
            withContext(Dispatchers.Main) { viewModel.setFavoriteSets(favMovies, favSeries) }
            Log.d("Supabase", "Loaded favorites from Supabase: $favMovies, $favSeries")
        } catch (e: Exception) {
            Log.e("Supabase", "Failed to load favorites from Supabase", e)
        }
    }
}
