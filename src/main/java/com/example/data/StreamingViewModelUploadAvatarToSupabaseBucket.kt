/*
 * Uploads avatar bytes to the "avatars" bucket, then writes the file's public URL into avatar_url
 * of the matching profile row. The row is looked up in "profiles" or "kids_profiles". It then
 * reloads profiles and hands the URL to onComplete on the main dispatcher.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamingViewModel.uploadAvatarAndUpdateProfile(
    fileName: String,
    fileBytes: ByteArray,
    profileId: String,
    onComplete: (String) -> Unit
) {
    try {
        Log.d("Supabase", "Uploading avatar bytes to bucket 'avatars' with name: $fileName")
        val bucket = supabase.storage.from("avatars")
        // upsert = true overwrites an existing object with the same fileName instead of failing.
        bucket.upload(path = fileName, data = fileBytes) { upsert = true }
        val publicUrl = bucket.publicUrl(fileName)
        Log.d("Supabase", "Upload successful, public URL: $publicUrl")

        // The signed-in user's own profile lives in "profiles"; any other id is a kid profile.
        val user = supabase.auth.currentUserOrNull()
        val userId = user?.id ?: ""
        val targetTable = if (profileId == userId) "profiles" else "kids_profiles"

        val updateMap = mapOf("avatar_url" to publicUrl)
        supabase.postgrest.from(targetTable)
            .update(updateMap) {
                filter { eq("id", profileId) }
            }

        // Runs after the update, so the reloaded profiles include the new avatar_url.
        loadProfilesFromSupabase()
        // Reached only if every step above succeeded.
        withContext(Dispatchers.Main) {
            onComplete(publicUrl)
        }
    } catch (e: Exception) {
        // Failures are only logged, so onComplete is never called on error.
        Log.e("Supabase", "Error uploading avatar to bucket", e)
    }
}
