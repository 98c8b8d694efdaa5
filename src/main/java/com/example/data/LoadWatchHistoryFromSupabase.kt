/*
 * Fetches this user's watch history rows from Supabase, stores them in view model state and then
 * rebuilds continue-watching from them. If the query or decoding fails, the error is only logged
 * and state is left as it was.
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamingViewModel.loadWatchHistoryFromSupabase(currentUser: UserInfo) {
    try {
        val list = supabase.postgrest["watch_history"].select {
            filter {
                eq("profile_id", currentUser.id)
            }
        }.decodeList<SupabaseWatchHistory>()
        // Both steps run on the main dispatcher, and the rebuild starts only after the new list
        // has been stored.
        withContext(Dispatchers.Main) {
            _supabaseWatchHistory.value = list
            loadContinueWatchingFromWatchHistory()
        }
        Log.d("Supabase", "Loaded watch history from Supabase: ${list.size} items")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to load watch history from Supabase", e)
    }
}
