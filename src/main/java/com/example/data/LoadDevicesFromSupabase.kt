/*
 * Fetches the user's profile row, parses its device metadata into name/status pairs and hands the
 * list to setLoadedDevices on the main thread; failures are only logged.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadDevicesFromSupabase(user: UserInfo, vm: StreamingViewModel) {
    try {
        // Fetch profile and read metadata (device entries stored under key "devices_csv")
        val profile = supabase.postgrest.from("profiles").select {
            filter {
                eq("id", user.id)
            }
        }.decodeList<DbProfile>().firstOrNull()

        val devicesCsv = profile?.metadata?.get("devices_csv") ?: ""
        val list = if (devicesCsv.isNotBlank()) {
            // Entries split on "||" and fields on "::"; an entry with under two fields is dropped
            // and extra fields ignored, so "Pixel::Today||bad" gives one pair.
            devicesCsv.split("||").mapNotNull {
                val p = it.split("::")
                if (p.size >= 2) p[0] to p[1] else null
            }
        } else {
            listOf("Android Phone (Current)" to "Active Now")
        }

        withContext(Dispatchers.Main) {
            setLoadedDevices(vm, list)
        }
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to load devices from Supabase", e)
    }
}
