/*
 * Saves the short ID to preferences and model state, rebinds the learning identity with it, then
 * reports success with the ID.
 */
package com.example.data

internal fun applyUserShortUid(
    model: StreamingViewModel,
    finalId: String,
    pid: String,
    onResult: (success: Boolean, message: String) -> Unit,
) {
    model.prefs.edit().putString("user_short_uid", finalId).apply()
    model._userShortUid.value = finalId
    model.learningManager.bindIdentity(pid, model.effectiveUserName, model._selectedProfile.value?.avatarUrl, finalId)
    onResult(true, finalId)
}
