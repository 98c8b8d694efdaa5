/*
 * Moves the co-watch host role from the current user to another member through three Supabase
 * writes in sequence: clear the caller's host flag, set the new member's flag, then change the
 * room's owner. After that it posts a chat notice and reloads messages and rooms. Three flags
 * record how far the writes got, so the catch block knows which member flags to undo.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun StreamingViewModel.transferCoWatchHostInSupabase(
    newHostProfileId: String,
    room: CoWatchRoom,
    currentUser: UserInfo,
    newHostName: String
) {
    // Any failure below is logged and swallowed, so the caller gets no signal; member updates already
    // sent are reverted if the room owner was not yet changed.
    var hostCleared = false
    // Each flag is set only after its write returns; the undo logic reads them in reverse.
    var hostSet = false
    var roomUpdated = false
    try {
        supabase.postgrest.from("co_watch_members").update(mapOf("is_host" to false)) {
            filter {
                eq("room_id", room.id)
                eq("profile_id", currentUser.id)
            }
        }
        hostCleared = true

        supabase.postgrest.from("co_watch_members").update(mapOf("is_host" to true)) {
            filter {
                eq("room_id", room.id)
                eq("profile_id", newHostProfileId)
            }
        }
        hostSet = true

        // Once this owner update succeeds, later failures no longer trigger any undo of member
        // flags.
        supabase.postgrest.from("co_watch_rooms").update(mapOf("profile_id" to newHostProfileId)) {
            filter {
                eq("id", room.id)
            }
        }
        roomUpdated = true

        // The notice is attributed to the outgoing host's profile id, not the new host.
        val transferMsg = SupabaseCoWatchMessage(
            room_id = room.id,
            profile_id = currentUser.id,
            message = "👑 Host privileges transferred to $newHostName."
        )
        supabase.postgrest.from("co_watch_messages").insert(listOf(transferMsg))

        // Reloads run only when every write and the insert succeeded.
        loadCoWatchMessagesFromSupabase(currentUser, room.id)
        loadCoWatchRoomsFromSupabase()
    } catch (e: Exception) {
        Log.e("StreamingViewModel", "Failed to transfer host in Supabase", e)
        // A true roomUpdated means the failure came from the insert or the reloads, so the
        // transfer is left standing.
        if (!roomUpdated) {
            try {
                // Undo runs in reverse: demote the new host first, then restore the caller.
                if (hostSet) {
                    supabase.postgrest.from("co_watch_members").update(mapOf("is_host" to false)) {
                        filter {
                            eq("room_id", room.id)
                            eq("profile_id", newHostProfileId)
                        }
                    }
                }
                if (hostCleared) {
                    supabase.postgrest.from("co_watch_members").update(mapOf("is_host" to true)) {
                        filter {
                            eq("room_id", room.id)
                            eq("profile_id", currentUser.id)
                        }
                    }
                }
            } catch (revertError: Exception) {
                Log.e("StreamingViewModel", "Failed to restore host in Supabase", revertError)
            }
        }
    }
}
