/*
 * Records a point spend by inserting one reward_events row with the amount negated, so passing 50
 * stores -50 with event type usage.
 */
package com.example.data

import com.example.supabase

import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

suspend fun StreamingViewModel.deductRewardPoints(currentUser: UserInfo, points: Int) {
    try {
        val event = SupabaseRewardEvent(
            profile_id = currentUser.id,
            event_type = "usage",
            points = -points,
            description = "Used points for content playback"
        )
        supabase.postgrest.from("reward_events").insert(listOf(event))
    } catch (e: Exception) {
        // The caller cannot tell whether the deduction was recorded.
        android.util.Log.e("Supabase", "Failed to log point deduction", e)
    }
}
