/*
 * Deletes every watch_history row whose profile_id equals this user's id, through the shared
 * supabase client's Postgrest table API.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

suspend fun UserInfo.clearWatchHistory() {
    try {
        supabase.postgrest["watch_history"].delete {
            filter { eq("profile_id", id) }
        }
    } catch (e: Exception) {
        // Failures are passed on to the caller
        throw e
    }
}
