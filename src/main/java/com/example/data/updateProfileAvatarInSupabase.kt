/*
 * Writes a new avatar URL to one profile row in Supabase, then has the view model reload its
 * profiles.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun updateProfileAvatarInSupabase(
    profileId: String,
    avatarUrl: String,
    model: StreamingViewModel
) {
    try {
        // With nobody signed in, the function returns without writing or logging anything.
        val currentUserId = supabase.auth.currentUserOrNull()?.id ?: return
        // The signed-in user's own profile lives in "profiles", others in "kids_profiles"
        val tableName = if (profileId == currentUserId) "profiles" else "kids_profiles"
        
        supabase.postgrest
            .from(tableName)
            .update(mapOf("avatar_url" to avatarUrl)) {
                filter {
                    eq("id", profileId)
                }
            }
        
        Log.d("Supabase", "Updated avatar for profile $profileId on Supabase")
        model.loadProfilesFromSupabase()
    } catch (e: Exception) {
        // The error is only logged here, so callers are not told that the update failed.
        Log.e("Supabase", "Failed to update avatar on Supabase", e)
    }
}
