/*
 * Fetches the movie screen config for one content id from Supabase and, when a row exists, stores
 * it in the view model on the main thread. Any failure is only logged.
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadMovieScreenConfigFromSupabase(viewModel: StreamingViewModel, contentId: String) {
    try {
        val res = supabase.postgrest.from("movie_screen_configs")
            .select { filter { eq("content_id", contentId) } }
        val list: List<SupabaseMovieScreenConfig> = res.decodeList<SupabaseMovieScreenConfig>()
        // Rows after the first are ignored, and an empty result leaves any stored config
        // untouched.
        val item = list.firstOrNull() ?: return
        withContext(Dispatchers.Main) {
            storeMovieScreenConfig(viewModel, contentId, item)
        }
    } catch (e: Exception) { Log.e("Supabase", "Failed to load movie screen config", e) }
}
