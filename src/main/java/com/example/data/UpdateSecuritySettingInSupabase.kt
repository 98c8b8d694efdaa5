/*
 * Sets a two-factor flag in the user's profile metadata by reading the row, merging the flag into
 * its metadata map and writing the map back. Any failure is only logged, so callers get no signal.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun updateSecuritySettingInSupabase(twoFactorEnabled: Boolean, currentUser: UserInfo) {
    try {
        // The flag is merged into the row's metadata, keeping its other keys.
        val metadata = supabase.postgrest.from("profiles").select { filter { eq("id", currentUser.id) } }
            .decodeList<DbProfile>().firstOrNull()?.metadata.orEmpty()
        // The flag is stored as the string "true" or "false"; with no matching row the merge
        // starts from an empty map.
        supabase.postgrest.from("profiles").update(
            mapOf("metadata" to metadata + ("two_factor" to twoFactorEnabled.toString()))
        ) {
            filter { eq("id", currentUser.id) }
        }
        Log.d("Supabase", "Updated security settings for ${currentUser.id}")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to update security settings on Supabase", e)
    }
}
