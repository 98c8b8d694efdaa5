/*
 * Loads one content item's seasons and episodes from Supabase and hands each list to the view
 * model on the main dispatcher. Seasons are queried by content_id and published first. Their ids
 * then decide which episodes are kept, sorted by season id and then episode number, before the
 * episodes are published. Any exception is logged and swallowed, so if the episode step fails, no
 * episodes are published.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingViewModel.loadContentEpisodesFromSupabase(contentId: String) {
    try {
        val seasons = supabase.postgrest.from("content_seasons").select {
            filter { eq("content_id", contentId) }
        }.decodeList<SupabaseContentSeason>()
        val mainThreadPublishSeasons: suspend () -> Unit = {
            publishSeasons(seasons)
        }
        withContext(Dispatchers.Main) { mainThreadPublishSeasons() }

        val seasonIds = seasons.mapNotNull { it.id }
        // When there are no season ids, the function returns before querying episodes, so
        // publishEpisodes is never called.
        if (seasonIds.isEmpty()) return

        // Episodes are fetched unfiltered and narrowed to this content's seasons locally
        val allEpisodes = supabase.postgrest.from("content_episodes").select().decodeList<SupabaseContentEpisode>()
        val episodes = allEpisodes
            .filter { seasonIds.contains(it.season_id) }
            .sortedWith(compareBy({ it.season_id }, { it.episode_number }))
        val mainThreadPublishEpisodes: suspend () -> Unit = {
            publishEpisodes(episodes)
        }
        withContext(Dispatchers.Main) { mainThreadPublishEpisodes() }

        Log.d("Supabase", "Loaded ${seasons.size} seasons, ${episodes.size} episodes for content $contentId")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to load content episodes from Supabase", e)
    }
}
