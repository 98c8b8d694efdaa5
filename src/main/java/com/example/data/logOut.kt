package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.auth

/** Signs the current user out of Supabase Auth. */
suspend inline fun logOut() {
    try {
        // A failed sign-out is only logged as a warning; callers are never told.
        supabase.auth.signOut()
    } catch (e: Exception) {
        Log.w("Supabase", "Failed to sign out from Supabase", e)
    }
}
