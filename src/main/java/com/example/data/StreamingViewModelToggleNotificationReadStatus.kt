package com.example.data

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun StreamingViewModel.toggleNotificationReadStatus(newStatus: Boolean, notificationId: String) {
    // 1. Update in Supabase directly; a failure here does not stop the gateway call
    try {
        supabase.postgrest.from("notifications").update(
            mapOf("is_read" to newStatus)
        ) {
            filter { eq("id", notificationId) }
        }
    } catch (e: Exception) {
        // ignore
    }

    // 2. Update through the gateway
    try {
        // Dropping trailing slashes stops the path from doubling, so "base/" and "base" both give
        // "base/api/notifications/…".
        val baseUrlTrimmed = gatewayBaseUrl.trimEnd('/')
        val url = "$baseUrlTrimmed/api/notifications/$notificationId/read"
        // A Kotlin Boolean prints as true or false, which are valid JSON literals.
        val jsonBody = """{"isRead": $newStatus}"""
        val body = jsonBody.toRequestBody("application/json".toMediaTypeOrNull())
        val request = Request.Builder()
            .url(url)
            .patch(body)
            .build()
        
        // execute() blocks the calling thread until the gateway answers.
        OkHttpClient().newCall(request).execute().close()
    } catch (e: Exception) {
        // ignore
    }
}
