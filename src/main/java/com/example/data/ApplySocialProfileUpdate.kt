package com.example.data

private fun StreamingViewModel.applySocialProfileUpdate(dbShort: String, dbAvatar: String) {
    // Ensure cached local settings values match
    if (dbShort.isNotBlank()) {
        prefs.edit().putString("user_short_uid", dbShort).apply()
        _userShortUid.value = dbShort
    }

    val activeProfile = _selectedProfile.value
    // Blank values never overwrite cached state, and an unchanged avatar skips the profile
    // rewrite.
    if (dbAvatar.isNotBlank() && activeProfile != null && activeProfile.avatarUrl != dbAvatar) {
        val updatedProfile = activeProfile.copy(avatarUrl = dbAvatar)
        _selectedProfile.value = updatedProfile
        // Keeps the list entry in step with the selected profile.
        _profiles.value = _profiles.value.map { if (it.id == updatedProfile.id) updatedProfile else it }.toMutableList()
        setLastSelectedProfileId(updatedProfile.id)
    }
}
