/*
 * Signs in to Supabase through the ID-token flow with the Facebook provider, passing the caller's
 * access token as the ID token.
 */
package com.example.data

import com.example.supabase

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Facebook
import io.github.jan.supabase.auth.providers.builtin.IDToken

internal suspend fun signInWithFacebookIdToken(accessToken: String) {
    supabase.auth.signInWith(IDToken) {
        this.idToken = accessToken
        this.provider = Facebook
    }
}
