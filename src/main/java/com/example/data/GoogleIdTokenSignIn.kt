/*
 * Signs in to Supabase through the ID-token flow with the Google provider; nothing here catches
 * errors, so they reach the caller.
 */
package com.example.data

import com.example.supabase

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.IDToken

internal suspend fun signInWithGoogleIdToken(idToken: String) {
    supabase.auth.signInWith(IDToken) {
        this.idToken = idToken
        this.provider = Google
    }
}
