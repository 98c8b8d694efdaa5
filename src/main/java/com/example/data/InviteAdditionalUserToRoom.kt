/*
 * Adds a friend to an existing co-watch room by inserting a non-host membership row, sending a
 * video invite through CallSignalingManager, posting a chat notice from the current user and
 * reloading the room's messages. Any exception in these steps is logged and rethrown to the
 * caller.
 */
package com.example.data

import android.app.Application
import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

suspend fun StreamingViewModel.inviteAdditionalUserToRoom(
    roomId: String,
    friendProfileId: String,
    currentUser: UserInfo,
    name: String
) {
    try {
        // The membership insert runs first, so if it throws, no invite or chat notice is sent.
        supabase.postgrest.from("co_watch_members").insert(
            listOf(
                SupabaseCoWatchMember(
                    room_id = roomId,
                    profile_id = friendProfileId,
                    is_host = false
                )
            )
        )
        CallSignalingManager.sendCoWatchVideoInvite(
            context = getApplication<Application>(),
            callerId = effectiveUserId,
            callerName = effectiveUserName,
            calleeIds = listOf(friendProfileId),
            roomId = roomId,
            mediaTitle = _activeCoWatchRoom.value?.mediaTitle ?: _activeCoWatchRoom.value?.roomName ?: "Co-Watch Party",
            mediaType = _activeCoWatchRoom.value?.mediaType ?: "Movies",
            mediaId = _activeCoWatchRoom.value?.mediaId ?: ""
        )
        supabase.postgrest.from("co_watch_messages").insert(
            listOf(
                SupabaseCoWatchMessage(
                    room_id = roomId,
                    profile_id = currentUser.id,
                    message = "$name has been invited to join the room."
                )
            )
        )
        // Reloads so the new notice shows in the chat.
        loadCoWatchMessagesFromSupabase(currentUser, roomId)
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to invite additional user", e)
        throw e
    }
}
