/*
 * Inserts one engagement reward event, with the given points and the signed-in user's id as
 * profile_id, into the "reward_events" table.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun StreamingViewModel.addRewardPoints(currentUser: UserInfo, points: Int) {
    try {
        val newEvent = SupabaseRewardEvent(
            profile_id = currentUser.id,
            event_type = "engagement",
            points = points,
            description = "Gained reward points for app activity"
        )
        supabase.postgrest.from("reward_events").insert(newEvent)
        Log.d("Supabase", "Saved reward event to Supabase: $points PTS")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to save reward event to Supabase", e)
    }
}
