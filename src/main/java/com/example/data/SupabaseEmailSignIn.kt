/*
 * Signs a user in to Supabase with email and password through the shared client.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email

/**
 * No exception is caught here.
 */
internal suspend fun signInWithSupabaseEmail(email: String, pass: String) {
    supabase.auth.signInWith(Email) {
        this.email = email
        this.password = pass
    }
}
