package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun StreamingViewModel.addProfileInSupabase(currentUser: UserInfo, name: String, ageCat: String, contentPref: String): Boolean {
    try {
        // A fresh UUID per call means repeated calls add duplicate profiles.
        val newProfile = DbKidsProfile(
            java.util.UUID.randomUUID().toString(),
            currentUser.id,
            name,
            ageCat,
            null,
            listOf(contentPref),
            null,
            true
        )
        supabase.postgrest.from("kids_profiles").insert(newProfile)
        Log.d("Supabase", "Added new kids profile $name to Supabase")
        // Reload so the profile list includes the new row; skipped when the insert throws, and
        // every failure is logged and reported as false.
        loadProfilesFromSupabase()
        return true
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to add profile to Supabase", e)
        return false
    }
}
