/*
 * Writes the device pairs into the signed-in user's profiles row as one encoded string under
 * metadata.devices_csv, and logs success or the caught failure without rethrowing.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private suspend fun persistDevicesToSupabase(list: List<Pair<String, String>>, currentUser: UserInfo) {
    try {
        // For example, [(a,b),(c,d)] becomes a::b||c::d, and an empty list writes an empty value.
        val csv = list.joinToString("||") { "${it.first}::${it.second}" }
        val body = buildJsonObject { put("metadata", buildJsonObject { put("devices_csv", csv) }) }
        supabase.postgrest.from("profiles").update(body) { filter { eq("id", currentUser.id) } }
        Log.d("Supabase", "Persisted devices to Supabase for ${currentUser.id}")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to persist devices to Supabase", e)
    }
}
