/*
 * Stores one chat message in the co_watch_messages table through the shared supabase client, then
 * has CallSignalingManager notify friendId, passing the view model's Application. The two steps
 * run in order inside one try block, and run suspends until both finish.
 */
package com.example.data

import android.app.Application
import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest

internal class SendMessengerMessageWork(
    private val dmRoom: String,
    private val myId: String,
    private val trimmed: String,
    private val viewModel: StreamingViewModel,
    private val friendId: String,
    private val myName: String,
) {
    suspend fun run() {
        // Any failure is logged and rethrown here, so the caller learns that the send
        // failed.
        try {
            supabase.postgrest.from("co_watch_messages").insert(
                listOf(SupabaseCoWatchMessage(
                room_id = dmRoom, profile_id = myId, message = trimmed
                )
            )
            )
            // Runs only if the insert returned without throwing, so a failed insert never triggers
            // a notification.
            CallSignalingManager.notifyDirectMessage(viewModel.getApplication<Application>(), myId, friendId, myName, trimmed, dmRoom)
        } catch (e: Exception) {
            Log.w("Messenger", "Remote send error", e)
            throw e
        }
    }
}
