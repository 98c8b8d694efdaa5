/*
 * Creates a shared watch room on the Supabase backend and announces it to the invited user. The
 * class receives every room detail through its constructor. Its one suspend method, sync, stores
 * the room settings as JSON and then runs these steps in order: insert the room, send an in-app
 * notification, send an optional video call invite, insert the host membership, post a system chat
 * message and log the activity. A step runs only if every earlier step returned without throwing.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json

/**
 * roomId links the room, member and message rows, and currentUser.id is written as their
 * profile_id. effectiveUserId and effectiveUserName identify the caller for the invite and the
 * notification text.
 */
internal class CoWatchRoomSync(
    private val mediaType: String,
    private val mediaTitle: String,
    private val mediaId: String,
    private val mediaDuration: String,
    private val mediaColorHex: String,
    private val invitedUser: SocialActiveUser,
    private val scheduledTime: String,
    private val isReminderEnabled: Boolean,
    private val isPrivate: Boolean,
    private val streamUrl: String,
    private val roomId: String,
    private val currentUser: UserInfo,
    private val finalRoomName: String,
    private val viewModel: StreamingViewModel,
    private val effectiveUserName: String,
    private val effectiveUserId: String
) {
    /**
     * Must be called from a coroutine. Each step is awaited before the next one starts, so the
     * room row exists before the member and message rows that reference roomId.
     */
    suspend fun sync() {
        try {
            val json = Json { ignoreUnknownKeys = true }
            // Local download paths are not shared with other room members
            val metadata = CoWatchRoomMetadata(
                mediaType,
                mediaTitle,
                mediaId,
                mediaDuration,
                mediaColorHex,
                invitedUser.uid,
                invitedUser.name,
                invitedUser.email,
                "ACTIVE",
                true,
                "00:00",
                0.0,
                scheduledTime,
                isReminderEnabled,
                isPrivate,
                streamUrl = if (streamUrl.startsWith("/api/external/downloads")) "" else streamUrl
            )
            // The whole metadata object, including the invited user's uid, name and email, is
            // stored as a JSON string in the room's description column. Readers must decode that
            // column with the same serializer.
            val roomSettingsJson = json.encodeToString(CoWatchRoomMetadata.serializer(), metadata)

            // 1. Insert CoWatchRoom into Supabase
            supabase.postgrest.from("co_watch_rooms").insert(
                SupabaseCoWatchRoom(
                    id = roomId,
                    profile_id = currentUser.id,
                    name = finalRoomName,
                    description = roomSettingsJson
                )
            )

            // Notify the invited user and send a call invite
            viewModel.createNotificationInSupabase(
                title = "Incoming Co-Watch Call 📞",
                description = "${currentUser.email ?: effectiveUserName} is calling you to join '$finalRoomName'!",
                type = "COWATCH_INVITE",
                targetProfileId = invitedUser.uid
            )

            // The notification above is always sent, but the call invite is sent only to a real,
            // different user. For example, a blank uid, the caller's own id, or a name such as
            // "Open room" or "reopened" (the check ignores case) skips it.
            if (invitedUser.uid.isNotBlank() && invitedUser.uid != effectiveUserId && !invitedUser.name.contains("Open", true)) {
                (viewModel.getApplication() as Context).let { ctx ->
                    CallSignalingManager.sendCoWatchVideoInvite(
                        context = ctx,
                        callerId = effectiveUserId,
                        callerName = effectiveUserName,
                        calleeIds = listOf(invitedUser.uid),
                        roomId = roomId,
                        mediaTitle = if (mediaTitle.isBlank()) finalRoomName else mediaTitle,
                        mediaType = mediaType,
                        mediaId = mediaId
                    )
                }
            }

            // 2. Add member
            supabase.postgrest.from("co_watch_members").insert(
                SupabaseCoWatchMember(
                    room_id = roomId,
                    profile_id = currentUser.id,
                    is_host = true
                )
            )

            // 3. System message
            val systemText = if (invitedUser.uid.isNotBlank() && invitedUser.name.isNotBlank() && !invitedUser.name.contains("Open", true)) {
                "Co-Watch room created! Waiting for ${invitedUser.name} to join."
            } else {
                "Co-Watch room created! Share the room link to watch together."
            }
            // The message text uses the same "Open" name test, but it also requires a non-blank
            // name and does not compare against the caller. For example, uid "u1" with an empty
            // name gets the share-link text.
            supabase.postgrest.from("co_watch_messages").insert(
                SupabaseCoWatchMessage(
                    room_id = roomId,
                    profile_id = currentUser.id,
                    message = systemText
                )
            )

            // 4. Log Activity
            viewModel.logSocialActivityToSupabase("joined_room", roomId = roomId)
        } catch (e: Exception) {
            // Any failure is logged and passed on to the caller. Rows inserted before the
            // failure stay in place.
            Log.e("Supabase", "Failed to sync co-watch room to Supabase", e)
            throw e
        }
    }
}
