/*
 * Keeps an admin session token in private shared preferences and calls the gateway's admin
 * endpoints. The base URL comes from a stored preference, or the build-config default. login
 * stores the token and username on success. getToken reads the token, and applyAuthHeaders
 * attaches it to outgoing requests. verifyStoredSession clears the token when the server rejects
 * it, and logout clears it whether or not the server call succeeds. Network calls run on the IO
 * dispatcher and return defaults, false or a failed Result instead of throwing.
 */
package com.example.data

import android.content.Context
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object AdminSessionManager {
    private const val KEY_ADMIN_TOKEN = "admin_session_token"
    private const val KEY_ADMIN_USERNAME = "admin_session_username"
    private const val DEFAULT_BASE_URL = com.example.BuildConfig.GATEWAY_URL

    /**
     * Trailing slashes are stripped so the appended "/api/..." paths don't get a double slash. A
     * stored value that is blank or doesn't start with "http" falls back to DEFAULT_BASE_URL,
     * which is returned without this trimming.
     */
    internal fun resolveBaseUrl(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val raw = prefs.getString("terabox_gateway_url", DEFAULT_BASE_URL)?.trim().orEmpty()
        return raw.trimEnd('/').takeIf { it.startsWith("http") } ?: DEFAULT_BASE_URL
    }

    /**
     * Returns "" when there is no context or no stored token, and every caller treats a blank
     * result as "no session".
     */
    fun getToken(context: Context? = AppContextHolder.appContext): String {
        if (context == null) return ""
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_ADMIN_TOKEN, "")
            ?.trim()
            .orEmpty()
    }

    /**
     * Removes the token and username together. apply updates the in-memory preferences at once and
     * writes to disk asynchronously.
     */
    fun clearSession(context: Context? = AppContextHolder.appContext) {
        if (context == null) return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_ADMIN_TOKEN)
            .remove(KEY_ADMIN_USERNAME)
            .apply()
    }

    /**
     * setRequestProperty replaces any existing value, so calling this twice doesn't duplicate
     * headers. The admin key comes only from the parameter, never from storage.
     */
    fun applyAuthHeaders(
        connection: HttpURLConnection,
        context: Context? = AppContextHolder.appContext,
        explicitAdminKey: String = ""
    ) {
        val token = getToken(context)
        if (token.isNotBlank()) {
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.setRequestProperty("x-admin-token", token)
        }
        val adminKey = explicitAdminKey
        if (adminKey.isNotBlank()) {
            connection.setRequestProperty("X-Admin-Key", adminKey.trim())
        }
    }

    /**
     * Unlike the connection overload, addHeader appends, so applying this twice to one builder
     * sends each header twice; no admin key is added here.
     */
    fun applyAuthHeaders(
        builder: Request.Builder,
        context: Context? = AppContextHolder.appContext
    ): Request.Builder {
        val token = getToken(context)
        if (token.isNotBlank()) {
            builder.addHeader("Authorization", "Bearer $token")
            builder.addHeader("x-admin-token", token)
        }
        return builder
    }

    /**
     * Missing JSON fields default to PIN required, no TOTP, 5 attempts and a 900-second lockout.
     * Non-2xx responses, network errors and malformed JSON all yield AdminSecurityRequirements().
     */
    suspend fun fetchRequirements(context: Context): AdminSecurityRequirements = withContext(Dispatchers.IO) {
        runCatching {
            val baseUrl = resolveBaseUrl(context)
            val conn = java.net.URL("$baseUrl/api/admin/security/requirements").openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.setRequestProperty("Accept", "application/json")
            val code = conn.responseCode
            if (code !in 200..299) {
                conn.disconnect()
                return@runCatching AdminSecurityRequirements()
            }
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            conn.disconnect()
            AdminSecurityRequirements(
                requiresPin = json.optBoolean("requires_pin", true),
                requiresTotp = json.optBoolean("requires_totp", false),
                maxAttempts = json.optInt("max_attempts", 5),
                lockoutSeconds = json.optInt("lockout_seconds", 900)
            )
        }.getOrElse { AdminSecurityRequirements() }
    }

    /**
     * Returns false without any network call when no token is stored. The token is cleared only on
     * a non-2xx reply or an "authenticated" flag that isn't true; a thrown network or parse error
     * returns false and keeps the token.
     */
    suspend fun verifyStoredSession(context: Context): Boolean = withContext(Dispatchers.IO) {
        val token = getToken(context)
        if (token.isBlank()) return@withContext false
        runCatching {
            val baseUrl = resolveBaseUrl(context)
            val conn = java.net.URL("$baseUrl/api/admin/verify-session").openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("x-admin-token", token)
            val code = conn.responseCode
            val body = if (code in 200..299) {
                conn.inputStream.bufferedReader().use { it.readText() }
            } else {
                // errorStream can be null for some failures, so the body falls back to "".
                conn.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            }
            conn.disconnect()
            if (code in 200..299) {
                val json = JSONObject(body.ifBlank { "{}" })
                // This return leaves the whole withContext block from inside the inline
                // runCatching lambda, skipping clearSession.
                if (json.optBoolean("authenticated", false)) return@withContext true
            }
            clearSession(context)
            false
        }.getOrElse { false }
    }

    /**
     * Username, passcode and TOTP are trimmed, but the password is sent as typed; totp_code is
     * sent only when non-blank. Success needs a 2xx status, "authenticated" true and a non-blank
     * token.
     */
    suspend fun login(
        context: Context,
        username: String,
        password: String,
        passcode: String,
        totpCode: String = ""
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val baseUrl = resolveBaseUrl(context)
            val payload = JSONObject().apply {
                put("username", username.trim())
                put("password", password)
                put("passcode", passcode.trim())
                if (totpCode.isNotBlank()) put("totp_code", totpCode.trim())
            }
            val conn = java.net.URL("$baseUrl/api/admin/login").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 10000
            conn.readTimeout = 12000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")
            // Writing the body sends the POST, and responseCode then waits for the reply.
            conn.outputStream.use { os -> os.write(payload.toString().toByteArray()) }
            val code = conn.responseCode
            val body = if (code in 200..299) {
                conn.inputStream.bufferedReader().use { it.readText() }
            } else {
                conn.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            }
            conn.disconnect()
            // An unparseable body, such as an HTML 502 page, becomes an empty object. The failure
            // message is then "Authentication failed (HTTP 502)".
            val json = runCatching { JSONObject(body.ifBlank { "{}" }) }.getOrDefault(JSONObject())
            if (code !in 200..299 || !json.optBoolean("authenticated", false)) {
                val detail = json.optString("detail", "Authentication failed (HTTP $code)")
                return@runCatching Result.failure(IllegalStateException(detail))
            }
            val token = json.optString("token", "").trim()
            if (token.isBlank()) {
                val detail = json.optString("detail", "Authentication failed (HTTP $code)")
                return@runCatching Result.failure(IllegalStateException(detail))
            }
            // The token and username are stored only after every check above has passed, so a
            // failed login never overwrites an existing session.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_ADMIN_TOKEN, token)
                .putString(KEY_ADMIN_USERNAME, username.trim())
                .apply()
            Result.success(token)
        }.getOrElse { Result.failure(it) }
    }

    suspend fun logout(context: Context) = withContext(Dispatchers.IO) {
        val token = getToken(context)
        // Server-side logout is best effort; the local session is cleared regardless.
        runCatching {
            if (token.isNotBlank()) {
                val baseUrl = resolveBaseUrl(context)
                val conn = java.net.URL("$baseUrl/api/admin/logout").openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.setRequestProperty("Authorization", "Bearer $token")
                conn.setRequestProperty("x-admin-token", token)
                // Reading responseCode forces the request to be sent; the response itself is
                // ignored.
                conn.responseCode
                conn.disconnect()
            }
        }
        clearSession(context)
    }
}
