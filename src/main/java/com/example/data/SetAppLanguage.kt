package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

suspend fun setAppLanguage(lang: String, currentUser: UserInfo) {
        try {
            // Every language other than "English" is stored as "bn"; errors are silently ignored.
            supabase.postgrest.from("profiles").update(
                mapOf("locale" to (if (lang == "English") "en" else "bn"))
            ) {
                filter {
                    // Only the current user's profile row is updated.
                    eq("id", currentUser.id)
                }
            }
        } catch (_: Exception) {}
    }
