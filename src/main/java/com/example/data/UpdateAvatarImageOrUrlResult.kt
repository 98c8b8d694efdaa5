/*
 * Applies the outcome of an avatar change. A non-blank URL is written into the selected profile,
 * the profile list, preferences and the learning manager identity, and onResult gets true with the
 * URL. A blank URL only reports failure.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.auth

internal fun StreamingViewModel.updateAvatarImageOrUrlResult(
    finalUrl: String,
    pid: String,
    onResult: (Boolean, String) -> Unit
) {
    if (finalUrl.isNotBlank()) {
        // Update the individual profile
        val currentProfile = _selectedProfile.value
        // With no selected profile, only preferences and the learning manager get the new URL.
        if (currentProfile != null) {
            val updatedProfile = currentProfile.copy(avatarUrl = finalUrl)
            _selectedProfile.value = updatedProfile
            // Swaps in the updated copy for every entry with the same id.
            _profiles.value = _profiles.value.map { if (it.id == updatedProfile.id) updatedProfile else it }.toMutableList()
            setLastSelectedProfileId(updatedProfile.id)
            // The remote profile update is skipped when no user is signed in.
            supabase.auth.currentUserOrNull()?.let { updateProfileInSupabase(updatedProfile, it) }
        }
        
        // Also store the avatar URL in preferences
        prefs.edit().putString("user_avatar_url", finalUrl).apply()
        learningManager.bindIdentity(
            pid,
            getEffectiveUserName(),
            finalUrl,
            getShortUserUid()
        )
        onResult(true, finalUrl)
    } else {
        onResult(false, "Avatar update failed")
    }
}
