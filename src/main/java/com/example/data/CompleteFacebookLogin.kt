/*
 * Completes Facebook sign-in: exchanges the token with Supabase on the IO dispatcher, stores the
 * resolved email and login flags, then starts OTP verification; failures become an error message.
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.auth.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingViewModel.completeFacebookLogin(email: String?, accessToken: String) {
    try {
        withContext(Dispatchers.IO) {
            signInWithFacebookIdToken(accessToken)
        }

        val currentUser = supabase.auth.currentUserOrNull()
        // Prefers the session's email, then the caller's, then a fixed placeholder, so the OTP
        // step always gets an address.
        val authEmail = currentUser?.email ?: email ?: "facebook.user@streaming.example"

        _userEmail.value = authEmail
        _rememberMe.value = true

        // Proceed to OTP
        _isLoggedIn.value = true
        sendOtpEmail(authEmail)
        navigateTo(AppDestination.OTP_VERIFY)
    } catch (e: Exception) {
        Log.e("SupabaseAuth", "Facebook IDToken login error", e)
        _firebaseAuthError.value = e.localizedMessage ?: "Facebook authentication failed via Supabase"
    }
}
