package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

suspend fun setAppLanguage(lang: String, currentUser: UserInfo) {
        try {
            // The language code ("EN", "BN", ...) is stored in lower case; errors are silently ignored.
            supabase.postgrest.from("profiles").update(
                mapOf("locale" to lang.lowercase())
            ) {
                filter {
                    // Only the current user's profile row is updated.
                    eq("id", currentUser.id)
                }
            }
        } catch (_: Exception) {}
    }
