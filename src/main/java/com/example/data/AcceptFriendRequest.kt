/*
 * Accepts a friend request from another profile in the Supabase friendships table, updating the
 * pending row or inserting an accepted one, then reloads the social network, sends an accept
 * notification, and reports the result to the callback on the main thread.
 */
package com.example.data

import android.app.Application
import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun acceptFriendRequest(
    senderProfileId: String,
    myId: String,
    model: StreamingViewModel,
    onComplete: (Boolean) -> Unit
) {
    try {
        // Look up the pending request sent by the other profile to this one
        val existing = supabase.postgrest.from("friendships").select {
            filter {
                and {
                    eq("profile_id", senderProfileId)
                    eq("friend_profile_id", myId)
                }
            }
        }.decodeList<SupabaseFriendship>().firstOrNull()

        // A row without an id cannot be targeted by the update filter, so that case also inserts a
        // new accepted row.
        if (existing != null && existing.id != null) {
            supabase.postgrest.from("friendships").update(existing.copy(status = "accepted")) {
                filter { eq("id", existing.id) }
            }
        } else {
            supabase.postgrest.from("friendships").insert(
                SupabaseFriendship(
                    profile_id = senderProfileId,
                    friend_profile_id = myId,
                    status = "accepted"
                )
            )
        }

        model.loadSocialNetwork()
        CallSignalingManager.notifyFriendEvent(model.getApplication<Application>(), myId, senderProfileId, "accept", model.effectiveUserName)
        withContext(Dispatchers.Main) { onComplete(true) }
    } catch (e: Exception) {
        // Failures in the lookup, write, reload or notification all land here, so onComplete can
        // get false after the row was already saved.
        Log.e("Supabase", "Failed to accept friend request", e)
        withContext(Dispatchers.Main) { onComplete(false) }
    }
}
