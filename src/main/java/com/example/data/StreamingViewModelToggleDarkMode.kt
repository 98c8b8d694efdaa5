/*
 * Writes the user's theme choice to the Supabase profiles table by reading their row, changing its
 * theme mode and saving it back.
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

suspend fun StreamingViewModel.toggleDarkMode(currentUser: UserInfo, newMode: Boolean) {
    try {
        val existingProfile = supabase.postgrest.from("profiles")
            .select { filter { eq("id", currentUser.id) } }
            .decodeList<DbProfile>().firstOrNull()
        
        // With no matching row, a new DbProfile holding only the id and theme mode is built; true
        // becomes "dark" and false becomes "light".
        val updatedProfile = existingProfile?.copy(
            theme_mode = if (newMode) "dark" else "light"
        ) ?: DbProfile(
            id = currentUser.id,
            theme_mode = if (newMode) "dark" else "light"
        )

        supabase.postgrest.from("profiles").update(updatedProfile) {
            filter { eq("id", currentUser.id) }
        }
        Log.d("Supabase", "Updated theme mode on Supabase to: ${updatedProfile.theme_mode}")
    } catch (e: Exception) {
        // Errors from either query are logged here and not rethrown, so callers never see a
        // failure.
        Log.e("Supabase", "Failed to update theme mode on Supabase", e)
    }
}
