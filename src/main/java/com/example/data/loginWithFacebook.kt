/*
 * Starts a Supabase Auth sign-in with the Facebook provider.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Facebook

suspend inline fun loginWithFacebook() {
    // Errors from this call are not caught and reach the caller.
    supabase.auth.signInWith(Facebook)
}
