/*
 * Posts a JSON record of a requested title to each backend base in turn; failures are only logged,
 * so the caller learns nothing of the outcome.
 */
package com.example.data

import android.util.Log
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

// Auto-log a movie the user asked for to the backend's movie requests endpoint
// (POST /api/movie-requests), stopping at the first base that answers with a 2xx status.
internal fun logMissingMovieRequest(movieTitle: String, userContext: AiUserContext) {
    // Serialized once before the loop, so each base receives identical JSON.
    val body = JSONObject().apply {
        put("title", movieTitle)
        // A blank profile id leaves the key out instead of sending an empty value.
        if (userContext.profileId.isNotBlank()) put("profile_id", userContext.profileId)
        put("requested_by", userContext.userName)
        put("source", "ai_assistant")
        put("message", "User '${userContext.userName}' requested '$movieTitle' via SwapnoFlix AI Companion.")
    }.toString()
    val bases = listOf(com.example.BuildConfig.MEDIA_ONE_URL, com.example.BuildConfig.MEDIA_TWO_URL)
    for (base in bases) {
        try {
            val conn = URL("$base/api/movie-requests").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 7000
            conn.readTimeout = 10000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            // use closes the writer, which flushes the body before the response is read.
            OutputStreamWriter(conn.outputStream, "UTF-8").use {
                it.write(body)
            }
            val code = conn.responseCode
            Log.d("SwapnoAiEngine", "Auto-logged missing movie request '$movieTitle' -> $base (HTTP $code)")
            // For example, HTTP 201 ends the loop, while HTTP 500 tries the next base.
            if (code in 200..299) break
        } catch (e: Exception) {
            // Timeouts and connection errors land here and fall through to the next base.
            Log.w("SwapnoAiEngine", "Auto-log to $base failed: ${e.message}")
        }
    }
}
