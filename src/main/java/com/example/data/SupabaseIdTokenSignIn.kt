/*
 * Signs the user in to Supabase with the given token, passed as an ID token under the Facebook
 * provider.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Facebook
import io.github.jan.supabase.auth.providers.builtin.IDToken

internal class SupabaseIdTokenSignIn(private val accessToken: String) {
    suspend operator fun invoke() {
        supabase.auth.signInWith(IDToken) {
            idToken = this@SupabaseIdTokenSignIn.accessToken
            provider = Facebook
        }
    }
}
