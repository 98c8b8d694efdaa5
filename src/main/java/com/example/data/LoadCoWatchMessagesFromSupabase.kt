/*
 * Loads a room's messages, marks each as sent by the viewer or not, then loads the room's members
 * and passes both to applyCoWatchMessages on the main thread. Any failure in either query is
 * logged and nothing is applied.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

internal suspend fun StreamingViewModel.loadCoWatchMessagesFromSupabase(currentUser: UserInfo?, roomId: String) {
    try {
        val messages = supabase.postgrest.from("co_watch_messages").select {
            filter { eq("room_id", roomId) }
        }.decodeList<SupabaseCoWatchMessage>()

        // An empty room skips the members query and leaves the UI untouched.
        if (messages.isNotEmpty()) {
            // Without a signed-in user, senders are compared against getEffectiveUserId instead.
            val actualUserId = currentUser?.id ?: getEffectiveUserId()
            val mappedMessages = messages.map { msg ->
                ChatMessage(
                    id = msg.id ?: UUID.randomUUID().toString(),
                    text = msg.message,
                    isSenderUser = msg.profile_id == actualUserId,
                    time = "Just Now"
                )
            }
            
            // Fetch the room's members
            val members = supabase.postgrest.from("co_watch_members").select {
                filter { eq("room_id", roomId) }
            }.decodeList<SupabaseCoWatchMember>()

            // Update UI with combined data on Main thread
            withContext(Dispatchers.Main) {
                applyCoWatchMessages(mappedMessages, members)
            }
        }
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to load co-watch messages", e)
    }
}
