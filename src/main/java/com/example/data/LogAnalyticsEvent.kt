/*
 * Records a named analytics event with string data against the given user by inserting one row
 * into analytics_events.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

suspend fun logAnalyticsEvent(currentUser: UserInfo, eventName: String, data: Map<String, String>) {
    try {
        val event = SupabaseAnalyticsEvent(
            profile_id = currentUser.id,
            event_name = eventName,
            event_data = data
        )
        supabase.postgrest["analytics_events"].insert(listOf(event))
        Log.d("Supabase", "Analytics event logged: $eventName")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to log analytics event: $eventName", e)
    }
}
