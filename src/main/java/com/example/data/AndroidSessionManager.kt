/*
 * Stores a Supabase auth UserSession as a JSON string in private SharedPreferences, implementing
 * the library's SessionManager. The Context comes from a provider on every call, so with no
 * Context available, save and delete do nothing and load finds no session. Save and delete log and
 * swallow exceptions. A missing, unreadable or undecodable entry makes loadSession throw.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.user.UserSession
import kotlinx.serialization.json.Json

class AndroidSessionManager(
    private val contextProvider: () -> Context?
) : SessionManager {
    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode instead of failing and
     * being treated as absent.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private fun getPrefs(): SharedPreferences? {
        return contextProvider()?.getSharedPreferences("supabase_auth_session", Context.MODE_PRIVATE)
    }

    override suspend fun saveSession(session: UserSession) {
        try {
            val prefs = getPrefs()
            if (prefs == null) {
                Log.w("AndroidSessionManager", "Cannot save Supabase session: Context is null")
                return
            }
            val sessionString = json.encodeToString(UserSession.serializer(), session)
            // commit writes synchronously before returning, unlike apply.
            prefs.edit().putString("saved_session", sessionString).commit()
            Log.d("AndroidSessionManager", "Supabase session saved successfully to persistent storage")
        } catch (e: Exception) {
            Log.e("AndroidSessionManager", "Failed to save Supabase session", e)
        }
    }

    /**
     * A null from loadStoredSession (no Context, no entry or bad JSON) becomes an
     * IllegalStateException through error.
     */
    override suspend fun loadSession(): UserSession = loadStoredSession() ?: error("No stored Supabase session")

    private fun loadStoredSession(): UserSession? {
        return try {
            val prefs = getPrefs()
            if (prefs == null) {
                Log.w("AndroidSessionManager", "Cannot load Supabase session: Context is null")
                return null
            }
            val sessionString = prefs.getString("saved_session", null)
            if (sessionString == null) {
                return null
            }
            val session = json.decodeFromString(UserSession.serializer(), sessionString)
            Log.d("AndroidSessionManager", "Supabase session loaded successfully from persistent storage for user: ${session.user?.id}")
            session
        } catch (e: Exception) {
            Log.e("AndroidSessionManager", "Failed to load Supabase session", e)
            null
        }
    }

    override suspend fun deleteSession() {
        try {
            val prefs = getPrefs()
            // With a null Context the safe-call chain skips the removal, but the deletion log line
            // still runs.
            prefs?.edit()?.remove("saved_session")?.commit()
            Log.d("AndroidSessionManager", "Supabase session deleted from persistent storage")
        } catch (e: Exception) {
            Log.e("AndroidSessionManager", "Failed to delete Supabase session", e)
        }
    }
}
