/*
 * Completes a Google sign-in for the view model by trying Supabase and then Firebase sign-in,
 * logging each failure and carrying on. It then takes the email, display name and photo URL from
 * whichever source has a value. Those values go into view-model state, shared preferences and
 * encrypted storage, and a profile is picked or created and then selected. Cloud syncs and loads
 * follow. Finally it either submits a supplied referral code or chooses between the main hub and
 * the referral modal, and any other exception marks the login as failed.
 */
package com.example.data

import android.app.Application
import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.core.content.edit
import com.example.security.SecureStorageManager
import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.user.UserInfo
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Signs in with a Google ID token via Supabase and Firebase (both best-effort),
 * then restores app state for the signed-in user.
 */
internal suspend fun StreamingViewModel.loginWithGoogleCredentialSteps(
    idToken: String,
    emailFallback: String,
    photoUrlFallback: String,
    initialReferralCode: String?
) {
    try {
        try {
            // Runs on the IO dispatcher; a failure falls through so Firebase and the fallback
            // values can still complete the login.
            withContext(Dispatchers.IO) { signInWithGoogleIdToken(idToken) }
        } catch (e: Exception) {
            Log.w("Auth", "Supabase Google sign-in fallback: ${e.message}")
        }

        val sbUser: UserInfo? = try {
            // Read after the sign-in attempt, so it is null when Supabase sign-in failed and there
            // is no earlier session.
            supabase.auth.currentUserOrNull()
        } catch (e: Exception) {
            null
        }

        try {
            FirebaseManager.signInWithGoogleToken(
                idToken,
                { Log.d("Auth", "Firebase Google Sign-In synced: ${it.email}"); FirebaseManager.registerActiveSocialSession("Google", it.displayName) },
                { Log.w("Auth", "Firebase Google Sign-In warning: $it") }
            )
        } catch (e: Exception) {
            Log.w("Auth", "Firebase Google sign-in error: ${e.message}")
        }

        // Each source is skipped when blank; if all three are blank the email is an empty string,
        // never null.
        val email = sbUser?.email?.takeIf { it.isNotBlank() }
            ?: FirebaseManager.currentUser.value?.email?.takeIf { it.isNotBlank() }
            ?: emailFallback.takeIf { it.isNotBlank() }.orEmpty()

        val displayName = sbUser?.userMetadata?.get("full_name")?.jsonPrimitive?.contentOrNull
            ?: sbUser?.userMetadata?.get("name")?.jsonPrimitive?.contentOrNull
            ?: FirebaseManager.currentUser.value?.displayName
            ?: email.substringBefore("@")
        val photoUrl = sequenceOf(
            sbUser?.userMetadata?.get("avatar_url")?.jsonPrimitive?.contentOrNull,
            sbUser?.userMetadata?.get("picture")?.jsonPrimitive?.contentOrNull,
            photoUrlFallback
        ).firstOrNull { !it.isNullOrBlank() && it != "null" }.orEmpty()

        _userEmail.value = email
        _userDisplayName.value = displayName
        _rememberMe.value = true
        _isLoggedIn.value = true
        // commit = true writes synchronously, so these flags are stored before the syncs and loads
        // below start.
        prefs.edit(commit = true) {
            putBoolean("is_logged_in", true)
            putBoolean("onboarding_completed", true)
            putBoolean("remembered_me", true)
            putString("user_email", email)
            putString("remembered_email", email)
            putString("user_name", displayName)
            putString("auth_provider", "google")
            // A blank photo leaves any previously stored avatar URL in place.
            if (photoUrl.isNotBlank()) putString("user_avatar_url", photoUrl)
        }

        // Prefer the Supabase user id, then the Firebase uid, then a hash of the email.
        val userId = sbUser?.id
            ?: FirebaseManager.currentUser.value?.uid
            ?: "${kotlin.math.abs(email.hashCode())}"
        // The derived user id is what gets stored under the "auth_token" key.
        SecureStorageManager.saveEncryptedString(getApplication<Application>(), "auth_token", userId)
        SecureStorageManager.saveEncryptedString(getApplication<Application>(), "user_email", email)

        // Select the last used profile, else the first one, else create a new one.
        val lastProfileId = lastSelectedProfileId
        var target = _profiles.value.find { it.id == lastProfileId }
            ?: _profiles.value.firstOrNull()
        if (target == null) {
            target = UserProfile(
                id = lastProfileId ?: "user_${kotlin.math.abs(email.hashCode())}",
                name = displayName,
                iconColor = Color(0xFFE50914),
                isKids = false,
                ageCategory = "18+",
                contentPreference = "Movies",
                avatarUrl = photoUrl.takeIf { it.isNotBlank() }
            )
            _profiles.value = mutableListOf(target)
        } else if (target.avatarUrl.isNullOrBlank() && photoUrl.isNotBlank()) {
            val updated = target.copy(avatarUrl = photoUrl)
            target = updated
            _profiles.value = _profiles.value.map { if (it.id == updated.id) updated else it }.toMutableList()
        }
        selectProfile(target)

        syncSocialProfileToGateway(userId, displayName, photoUrl)
        learningManager.bindIdentity(userId, displayName, photoUrl, shortUserUid)

        // Started only after identity, storage and the selected profile are in place.
        loadUserDataFromFirebase()
        syncLocalDataToCloud()
        loadProfilesFromSupabase()
        loadCoursesFromSupabase()
        loadYouTubeSourcesFromSupabase()
        loadYouTubePlaylistsFromSupabase()

        // A supplied referral code is submitted and the function returns without navigating or
        // showing the modal.
        if (!initialReferralCode.isNullOrBlank()) {
            submitReferralCode(initialReferralCode)
            return
        }

        val emailLower = email.lowercase(Locale.ROOT).trim()
        val usedReferral = prefs.getString("used_referral_code", null)
        val isDismissed = prefs.getBoolean("referral_modal_dismissed_$emailLower", false)
        if (!usedReferral.isNullOrBlank() || isDismissed) {
            navigateTo(AppDestination.MAIN_HUB)
        } else {
            _showReferralModal.value = true
        }
    } catch (e: Exception) {
        // Reached only by exceptions the inner try blocks do not catch; values already written
        // stay, and only the in-memory login flag is reset.
        Log.e("Auth", "Google login error", e)
        _firebaseAuthError.value = "Google Sign-In failed: ${e.localizedMessage ?: "Unknown error"}"
        _isLoggedIn.value = false
    }
}
