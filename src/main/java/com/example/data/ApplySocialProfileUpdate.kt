/*
 * Reads the user's profiles row, copies its short id and avatar into the view model's cached
 * state, then registers the token with the gateway using whichever short id is held after that
 * update.
 */
package com.example.data

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.launch

/** Registers the signed-in user with the call gateway and applies the profile row's public id and photo. */
internal fun StreamingViewModel.syncSocialProfileToGateway(userId: String, displayName: String, photoUrl: String) {
    viewModelScope.launch {
        try {
            val row = supabase.postgrest.from("profiles").select { filter { eq("id", userId) } }.decodeList<DbProfile>().firstOrNull()
            // With no row, the short id is empty and skipped, and the avatar falls back to
            // photoUrl.
            applySocialProfileUpdate(row?.short_uid.orEmpty(), row?.avatar_url ?: photoUrl)
            CallSignalingManager.registerFcmTokenWithGateway(profileId = userId, shortUid = _userShortUid.value)
        } catch (e: Exception) {
            Log.w("Social", "Social profile of $displayName not synced: ${e.message}")
        }
    }
}

private fun StreamingViewModel.applySocialProfileUpdate(dbShort: String, dbAvatar: String) {
    // Ensure cached local settings values match
    if (dbShort.isNotBlank()) {
        prefs.edit().putString("user_short_uid", dbShort).apply()
        _userShortUid.value = dbShort
    }

    val activeProfile = _selectedProfile.value
    // Skips when no profile is selected or the avatar already matches, so none of the updates
    // below run.
    if (dbAvatar.isNotBlank() && activeProfile != null && activeProfile.avatarUrl != dbAvatar) {
        val updatedProfile = activeProfile.copy(avatarUrl = dbAvatar)
        _selectedProfile.value = updatedProfile
        // Keeps the list entry equal to the new selection.
        _profiles.value = _profiles.value.map { if (it.id == updatedProfile.id) updatedProfile else it }.toMutableList()
        setLastSelectedProfileId(updatedProfile.id)
    }
}
