/*
 * Saves playback progress for a movie or an episode to the Supabase watch_history table. It first
 * upserts the content item through the view model, then builds name-based UUIDs so that repeated
 * saves for the same profile and content hit the same row. After that it upserts the history
 * record, logs a "watched" social activity and reloads history from Supabase. Any exception during
 * these steps is logged and not rethrown.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import java.util.UUID

/**
 * Intent: Save watch progress to Supabase and refresh the local watch history
 */
class SaveWatchHistoryToSupabaseAction(
    private val localId: String,
    private val kind: String,
    private val viewModel: StreamingViewModel,
    private val title: String,
    private val currentUser: UserInfo,
    private val progress: Double
) {
    suspend fun run() {
        try {
            // nameUUIDFromBytes is deterministic, so the same localId always maps to the same
            // content UUID.
            val mediaSupaId = UUID.nameUUIDFromBytes(localId.toByteArray()).toString()
            val isEpisode = kind == "episode"

            var mediaIdForRecord = mediaSupaId
            var episodeIdForRecord: String? = null

            // An episode found in the loaded series list is recorded under its series' content id,
            // with its own UUID as episode_id. An episode with no known series is stored as its
            // own content.
            if (isEpisode) {
                // Find series that contains this episode to upsert series and link episode
                val parentSeries = viewModel._seriesList.value.find { s ->
                    s.episodesBySeason.values.any { eps -> eps.any { it.id == localId } }
                }
                if (parentSeries != null) {
                    mediaIdForRecord = UUID.nameUUIDFromBytes(parentSeries.id.toByteArray()).toString()
                    episodeIdForRecord = UUID.nameUUIDFromBytes(localId.toByteArray()).toString()

                    // Ensure parent series is upserted
                    viewModel.upsertContentItem(parentSeries.id, currentUser, parentSeries.title, "series", parentSeries.synopsis)
                } else {
                    // Fallback to upserting the episode itself if its series isn't found
                    viewModel.upsertContentItem(localId, currentUser, title, kind, "")
                }
            } else {
                viewModel.upsertContentItem(localId, currentUser, title, kind, "")
            }

            // The key joins the user id with the content id, giving one row per profile and
            // content. All episodes of one series therefore share a row, and the latest save
            // replaces it.
            val historyId = UUID.nameUUIDFromBytes((currentUser.id + "_" + mediaIdForRecord).toByteArray()).toString()
            val progressVal = progress.toDouble()
            val totalDurationSec = 7200 // 120 mins
            // Progress is read as a percentage of a fixed 7200-second duration. For example, 37.5
            // gives 7200 × 0.375 = 2700 seconds.
            val watchedSec = (totalDurationSec * (progressVal / 100.0)).toInt()
            
            val record = SupabaseWatchHistory(
                id = historyId,
                profile_id = currentUser.id,
                content_id = mediaIdForRecord,
                episode_id = episodeIdForRecord,
                progress_percent = progressVal,
                duration_seconds = totalDurationSec,
                last_position_seconds = watchedSec,
                event_type = "play"
            )
            
            supabase.postgrest["watch_history"].upsert(record)
            Log.d("Supabase", "Saved watch history for $localId to Supabase")

            // Log watched action to activity feed
            viewModel.logSocialActivityToSupabase("watched", mediaIdForRecord, message = title)

            // Reload history from Supabase to sync
            viewModel.loadWatchHistoryFromSupabase()
        } catch (e: Exception) {
            // The error is swallowed, so the caller returns normally even when nothing was saved.
            Log.e("Supabase", "Failed to save watch history to Supabase", e)
        }
    }

}
