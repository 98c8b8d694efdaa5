/*
 * Completes a Facebook OAuth redirect. It reads access_token from the URI fragment and tries a
 * Supabase ID-token sign-in on the IO dispatcher. It then checks for a current Supabase user. With
 * no user, it sets an error message and stops. With a user, it sets the login state, sends an OTP
 * to the user's email and navigates to the main hub. Any other exception is logged and reported
 * through the error message.
 */
package com.example.data

import android.net.Uri
import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SupabaseOAuthCallbackHandler(
    private val uri: Uri,
    private val viewModel: StreamingViewModel,
) {
    suspend operator fun invoke() {
        try {
            val fragment = uri.fragment
            var accessToken: String? = null
            if (!fragment.isNullOrBlank()) {
                // For "access_token=abc&token_type=bearer" this yields "abc". A pair with extra
                // "=" characters splits into more than two parts and is skipped, and a later
                // matching pair overwrites an earlier one.
                fragment.split("&").forEach { pair ->
                    val parts = pair.split("=")
                    if (parts.size == 2 && parts[0] == "access_token") {
                        accessToken = parts[1]
                    }
                }
            }
            
            if (!accessToken.isNullOrBlank()) {
                try {
                    withContext(Dispatchers.IO) {
                        SupabaseIdTokenSignIn(accessToken!!)()
                    }
                } catch (e: Exception) {
                    // A failed sign-in is only logged, and the user check below decides whether
                    // login goes ahead.
                    Log.d("SupabaseAuth", "Token session handling: ${e.message}")
                }
            }
            
            // Use the signed-in Supabase user's email, or a placeholder when there is none
            val userInfo = supabase.auth.currentUserOrNull()
            if (userInfo == null) {
                Log.w("SupabaseAuth", "No Supabase session after OAuth callback")
                viewModel._firebaseAuthError.value = "Facebook login error: sign-in could not be completed"
                return
            }
            val emailToUse = userInfo.email ?: "facebook.user@app.example"
            
            // Login state is set before the OTP is sent and before navigation.
            viewModel._userEmail.value = emailToUse
            viewModel._rememberMe.value = true
            viewModel._isLoggedIn.value = true
            viewModel._socialProviderUsed.value = "Facebook"
            
            // Send OTP
            viewModel.sendOtpEmail(emailToUse)
            
            // Navigate to Main Hub
            viewModel.navigateTo(AppDestination.MAIN_HUB)
        } catch (e: Exception) {
            Log.e("SupabaseAuth", "Error handling OAuth callback", e)
            viewModel._firebaseAuthError.value = "Facebook login error: ${e.localizedMessage}"
        }
    }
}
