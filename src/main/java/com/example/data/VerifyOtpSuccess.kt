/*
 * Completes a login after OTP verification: clears the auth error, marks the user logged in and
 * persisted, starts sync and data loads, then routes to the main hub.
 */
package com.example.data

import android.app.Application
import com.example.security.SecureStorageManager

/**
 * Finalizes a successful login in verifyOtp.
 */
internal fun StreamingViewModel.verifyOtpSuccess(cleanCode: String, email: String, onSuccess: () -> Unit) {
    _firebaseAuthError.value = null
    _otpCode.value = cleanCode
    _isLoggedIn.value = true
    // commit() writes synchronously, so these flags are on disk before the loads below start.
    prefs.edit().putBoolean("is_logged_in", true).putBoolean("onboarding_completed", true).putString("user_email", email).commit()
    SecureStorageManager.saveEncryptedString(getApplication<Application>(), "user_email", email)
    syncLocalDataToCloud()
    loadProfilesFromSupabase()
    loadCoursesFromSupabase()
    loadYouTubeSourcesFromSupabase()
    loadYouTubePlaylistsFromSupabase()
    navigateTo(AppDestination.MAIN_HUB)
    onSuccess()
}
