/*
 * Inserts a pending friendship row through Supabase Postgrest, then sends a friend-event
 * notification and calls loadSocialNetwork. The outcome goes to onComplete on the main dispatcher,
 * and only the insert decides whether it is true or false.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest

suspend fun StreamingViewModel.sendFriendRequest(myId: String, targetProfileId: String, onComplete: ((Boolean) -> Unit)?) {
        // A throw up to and including the insert reports false; a failure after the insert
        // succeeded is logged and still reports true.
        try {
            // profile_id holds the sender and friend_profile_id holds the recipient, so the row is
            // directional.
            val request = SupabaseFriendship(profile_id = myId, friend_profile_id = targetProfileId, status = "pending")
            supabase.postgrest.from("friendships").insert(request)
            android.util.Log.d("Supabase", "Sent friend request to: $targetProfileId")
            try {
                // Runs only after the insert returns, and uses the "request" event type with
                // effectiveUserName.
                CallSignalingManager.notifyFriendEvent(getApplication(), myId, targetProfileId, "request", effectiveUserName)
                loadSocialNetwork()
            } catch (e: Exception) {
                android.util.Log.e("Supabase", "Friend request stored, but follow-up steps failed", e)
            }
            // The main dispatcher lets callers update UI state directly; a null onComplete is
            // skipped.
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { onComplete?.invoke(true) }
        } catch (e: Exception) {
            android.util.Log.e("Supabase", "Failed to send friend request", e)
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { onComplete?.invoke(false) }
        }
    }
