package com.example.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.example.supabase

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Facebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingViewModel.launchFacebookLogin(context: Context) {
    try {
        val localRedirectUrl = "io.supabase.swapnoflix://login-callback"
        val supabaseUrl = "https://auth.streaming.example/auth/v1"
        val authUrl = "$supabaseUrl/authorize?provider=facebook&redirect_to=$localRedirectUrl"

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(authUrl))
        // NEW_TASK lets startActivity work even when context is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)

        try {
            withContext(Dispatchers.IO) {
                supabase.auth.signInWith(Facebook, redirectUrl = localRedirectUrl)
            }
        } catch (e: Exception) {
            // A failure here is only logged at debug level and never sets the error, because the
            // browser was already opened above.
            Log.d("SupabaseAuth", "Facebook OAuth browser intent launched: ${e.message}")
        }
    } catch (e: Exception) {
        // Reached when opening the authorize URL fails, for example when no app can handle it.
        Log.e("SupabaseAuth", "Failed to launch Facebook login via Supabase", e)
        _firebaseAuthError.value = "Unable to open Facebook sign-in. Please check your browser."
    }
}
