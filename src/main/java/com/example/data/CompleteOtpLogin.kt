/*
 * Finishes an OTP sign-in on the StreamingViewModel: it records the user in state, persists login
 * flags to preferences and encrypted storage, starts cloud sync and data loads, then opens the
 * main hub before calling onSuccess.
 */
package com.example.data

import com.example.security.SecureStorageManager

internal fun StreamingViewModel.completeOtpLogin(
    cleanCode: String,
    acctEmail: String,
    dispName: String,
    phone: String,
    onSuccess: () -> Unit
) {
    _firebaseAuthError.value = null
    _otpCode.value = cleanCode
    _userEmail.value = acctEmail
    _userDisplayName.value = dispName
    _isLoggedIn.value = true
    // commit writes synchronously, so the login flags are on disk before the loads and navigation
    // below run.
    prefs.edit()
        .putBoolean("is_logged_in", true)
        .putString("user_email", acctEmail)
        .putString("user_phone", phone)
        .putBoolean("onboarding_completed", true)
        .commit()
    if (_rememberMe.value) {
        prefs.edit()
            .putString("remembered_email", acctEmail)
            .putBoolean("remembered_me", true)
            .apply()
    }
    SecureStorageManager.saveEncryptedString(getApplication(), "user_email", acctEmail)
    syncLocalDataToCloud()
    loadProfilesFromSupabase()
    checkUserVipSubscription()
    loadCoursesFromSupabase()
    loadYouTubeSourcesFromSupabase()
    loadYouTubePlaylistsFromSupabase()
    navigateTo(AppDestination.MAIN_HUB)
    onSuccess()
}
