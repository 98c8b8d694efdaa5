package com.example.data

fun StreamingViewModel.applyLoadedProfiles(dbThemeIsDark: Boolean, uiProfiles: List<UserProfile>) {
    _isDarkMode.value = dbThemeIsDark
    // Persist the theme too; apply() writes asynchronously.
    prefs.edit().putBoolean("is_dark_mode", dbThemeIsDark).apply()
    
    _profiles.value = uiProfiles
    // Keep the current selection if its ID is still in the list, otherwise select the first profile
    val currentId = _selectedProfile.value?.id
    if (currentId != null) {
        val found = uiProfiles.find { it.id == currentId }
        if (found != null) {
            // Reassign the reloaded instance so edited fields show while the selection keeps its
            // ID.
            _selectedProfile.value = found
        } else {
            uiProfiles.firstOrNull()?.let { selectProfile(it) }
        }
    } else {
        // An empty list leaves the current selection untouched.
        uiProfiles.firstOrNull()?.let { selectProfile(it) }
    }
}
