/*
 * Opens Supabase's hosted Facebook OAuth page in an external browser, asking it to return to the
 * app's custom-scheme callback; a launch failure is logged and shown as a browser error.
 */
package com.example.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.example.BuildConfig

suspend fun StreamingViewModel.launchFacebookLogin(context: Context) {
    try {
        val localRedirectUrl = "io.supabase.swapnoflix://login-callback"
        val supabaseUrl = "${BuildConfig.SUPABASE_URL}/auth/v1"
        val authUrl = "$supabaseUrl/authorize?provider=facebook&redirect_to=$localRedirectUrl"

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(authUrl))
        // Lets the activity start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    } catch (e: Exception) {
        Log.e("SupabaseAuth", "Failed to launch Facebook login via Supabase", e)
        _firebaseAuthError.value = "Unable to open Facebook sign-in. Please check your browser."
    }
}
