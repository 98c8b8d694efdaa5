/*
 * Records one notification in two independent best-effort steps: an insert into the notifications
 * table for the signed-in user, then a JSON POST with the category added to the gateway's
 * /api/notifications. Each step has its own catch, so a failed insert does not stop the POST, and
 * no error reaches the caller.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

private suspend fun postNotification(notifId: String, title: String, description: String, type: String, imageUrl: String?, actionUrl: String?, viewModel: StreamingViewModel, category: String) {
    // 1) Persist notification to Supabase notifications table (primary)
    try {
        val currentUser = com.example.supabase.auth.currentUserOrNull()
        // Without a signed-in user the row is skipped, but the gateway post still runs.
        if (currentUser != null) {
            val row = mapOf<String, Any>(
                "id" to notifId,
                "profile_id" to currentUser.id,
                "title" to title,
                "description" to description,
                "type" to type,
                "is_read" to false,
                "image_url" to (imageUrl ?: ""),
                "action_url" to (actionUrl ?: "")
            )
            supabase.postgrest.from("notifications").insert(listOf(row))
        }
    } catch (ex: Exception) {
        // non-fatal
    }

    // 2) Propagate to the gateway
    try {
        // trimEnd prevents a double slash when the base URL ends with /.
        val url = viewModel.gatewayBaseUrl.trimEnd('/') + "/api/notifications"
        val payload = org.json.JSONObject()
        payload.put("id", notifId)
        payload.put("title", title)
        payload.put("description", description)
        payload.put("type", type)
        payload.put("category", category)
        if (!imageUrl.isNullOrBlank()) payload.put("imageUrl", imageUrl)
        if (!actionUrl.isNullOrBlank()) payload.put("actionUrl", actionUrl)
        val client = okhttp3.OkHttpClient()
        val req = okhttp3.Request.Builder().url(url).post(payload.toString().toRequestBody("application/json".toMediaType())).build()
        client.newCall(req).execute().close()
    } catch (ex: Exception) {
        // best effort; failures are ignored
    }
}
