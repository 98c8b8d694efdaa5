/*
 * Deletes the current profile's rows for each given content id from the Supabase watch_history
 * table, sending one delete request per id; an empty set sends none.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

suspend fun removeWatchHistoryItems(stableContentIds: Set<String>, currentUser: UserInfo) {
    try {
        for (vid in stableContentIds) {
            supabase.postgrest.from("watch_history").delete {
                filter {
                    eq("profile_id", currentUser.id)
                    eq("content_id", vid)
                }
            }
        }
    } catch (e: Exception) {
        // The first failing delete ends the loop and is only logged, not rethrown.
        Log.e("Supabase", "Failed to remove watch history item", e)
    }
}
