/*
 * Marks a user as leaving a co-watch room: it stamps left_at on their membership row, posts a
 * system chat message, then reloads rooms. These steps run in order, and a failing step skips the
 * rest and is only logged.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

suspend fun StreamingViewModel.exitCoWatchActiveRoom(currentRoom: CoWatchRoom, currentUser: UserInfo) {
        try {
            // Formats the current time as an ISO-8601 UTC string to the second, with a literal Z
            // suffix.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val formattedLeftAt = sdf.format(Date())
            supabase.postgrest.from("co_watch_members").update(
                mapOf(
                    "left_at" to formattedLeftAt
                )
            ) {
                // Both filters together limit the update to this user's row in this room.
                filter {
                    eq("room_id", currentRoom.id)
                    eq("profile_id", currentUser.id)
                }
            }
            // Send 'left' system chat message
            supabase.postgrest.from("co_watch_messages").insert(listOf(
                SupabaseCoWatchMessage(
                    room_id = currentRoom.id,
                    profile_id = currentUser.id,
                    message = "A participant left the room."
                )
            ))
            loadCoWatchRoomsFromSupabase() // refresh rooms
        } catch (e: Exception) {
            Log.e("StreamingViewModel", "Failed to update member left in Supabase", e)
        }
    }
