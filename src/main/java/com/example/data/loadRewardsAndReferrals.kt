/*
 * Fetches the signed-in user's reward events and referrals from Supabase and hands them to the
 * view model on the main thread. With no reward events, a 450-point welcome bonus row is inserted
 * and then applied. Otherwise, the points of all events are summed. Referrals load after either
 * branch.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamingViewModel.loadRewardsAndReferrals(currentUser: UserInfo) {
    try {
        // --- Load Rewards from reward_events ---
        val rewards = supabase.postgrest.from("reward_events").select {
            filter { eq("profile_id", currentUser.id) }
        }.decodeList<SupabaseRewardEvent>()

        if (rewards.isEmpty()) {
            // No reward events yet: seed the 450 points welcome bonus
            val welcomeReward = SupabaseRewardEvent(
                profile_id = currentUser.id,
                event_type = "welcome_bonus",
                points = 450,
                description = "Welcome Bonus"
            )
            // The insert runs before the local state changes, so a failed insert leaves local
            // state untouched.
            supabase.postgrest.from("reward_events").insert(listOf(welcomeReward))
            withContext(Dispatchers.Main) {
                applyWelcomeReward()
            }
            Log.d("Supabase", "Seeded account with 450 welcome reward points")
        } else {
            // Example: events worth 450 and 100 give a total of 550.
            val totalPts = rewards.sumOf { it.points }
            withContext(Dispatchers.Main) {
                applyTotalPoints(totalPts)
            }
            Log.d("Supabase", "Loaded reward events from Supabase. Total sum: $totalPts PTS")
        }

        // --- Load Referrals from referrals ---
        val dbReferrals = supabase.postgrest.from("referrals").select {
            filter { eq("profile_id", currentUser.id) }
        }.decodeList<SupabaseReferral>()

        withContext(Dispatchers.Main) {
            applyReferrals(dbReferrals)
        }
        Log.d("Supabase", "Loaded ${dbReferrals.size} referrals from Supabase")

    } catch (e: Exception) {
        // Any failure, including one in the rewards step, skips the remaining steps and is only
        // logged.
        Log.e("Supabase", "Failed to load rewards/referrals from Supabase", e)
    }
}
