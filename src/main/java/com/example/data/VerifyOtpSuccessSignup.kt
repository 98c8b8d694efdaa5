/*
 * Completes a signup after OTP verification: sets and persists session state like a login, and
 * also stores the name, flags a new signup, applies any referral code and checks VIP status.
 */
package com.example.data

import android.app.Application
import com.example.security.SecureStorageManager

/**
 * Finalizes a successful signup in verifyOtp, including the optional
 * referral-code handling.
 */
internal fun StreamingViewModel.verifyOtpSuccessSignup(
    cleanCode: String,
    email: String,
    name: String,
    ref: String?,
    onSuccess: () -> Unit
) {
    _firebaseAuthError.value = null
    _otpCode.value = cleanCode
    _userEmail.value = email
    _userDisplayName.value = name
    _rememberMe.value = true
    _isLoggedIn.value = true
    _isNewSignupFlow.value = true
    // Only a non-blank code counts; it is trimmed and uppercased, so " abc1 " becomes "ABC1" for
    // storage and both remote calls, and earns 50 points.
    if (!ref.isNullOrBlank()) {
        val code = ref.trim().uppercase()
        prefs.edit().putString("used_referral_code", code).apply()
        addRewardPoints(50)
        recordReferralCode(email, code)
        trackReferralSignupOnGateway(email, code)
    }
    prefs.edit().putBoolean("is_logged_in", true).putBoolean("onboarding_completed", true).putString("user_email", email).putString("user_name", name).commit()
    SecureStorageManager.saveEncryptedString(getApplication<Application>(), "user_email", email)
    syncLocalDataToCloud()
    loadProfilesFromSupabase()
    checkUserVipSubscription()
    loadCoursesFromSupabase()
    loadYouTubeSourcesFromSupabase()
    loadYouTubePlaylistsFromSupabase()
    navigateTo(AppDestination.MAIN_HUB)
    onSuccess()
}
