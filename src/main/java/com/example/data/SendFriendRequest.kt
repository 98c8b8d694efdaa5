package com.example.data

import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest

suspend fun StreamingViewModel.sendFriendRequest(myId: String, targetProfileId: String, onComplete: ((Boolean) -> Unit)?) {
        // Any throw, even after the insert succeeded, reports false, so false does not prove that
        // no row was written.
        try {
            val request = SupabaseFriendship(profile_id = myId, friend_profile_id = targetProfileId, status = "pending")
            supabase.postgrest.from("friendships").insert(request)
            android.util.Log.d("Supabase", "Sent friend request to: $targetProfileId")
            CallSignalingManager.notifyFriendEvent(getApplication(), myId, targetProfileId, "request", effectiveUserName)
            loadSocialNetwork()
            // The callback runs on Main, so it may touch UI.
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { onComplete?.invoke(true) }
        } catch (e: Exception) {
            android.util.Log.e("Supabase", "Failed to send friend request", e)
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { onComplete?.invoke(false) }
        }
    }
