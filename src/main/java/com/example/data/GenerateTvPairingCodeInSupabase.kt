/*
 * Creates a TV pairing code for the user, stores it as a pending row that expires ten minutes
 * later, then reloads the user's pairings and writes an audit entry. Any exception is logged and
 * swallowed, so callers see no failure.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.random.asKotlinRandom

internal suspend fun StreamingViewModel.generateTvPairingCodeInSupabase(currentUser: UserInfo) {
    try {
        val random = SecureRandom().asKotlinRandom()
        // Each of the 6 characters comes from 36 digits and capital letters, so 36^6 =
        // 2,176,782,336 codes are possible.
        val code = (1..6).map { "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".random(random) }.joinToString("")
        
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        // Formatting in UTC makes the literal 'Z' suffix accurate.
        df.timeZone = TimeZone.getTimeZone("UTC")
        val expiresMillis = System.currentTimeMillis() + 10 * 60 * 1000 // 10 minutes
        val expiresTimestamp = df.format(Date(expiresMillis))

        val newPair = SupabaseTvQrPairing(
            profile_id = currentUser.id,
            code = code,
            qr_image_url = "https://api.qrserver.com/v1/create-qr-code/?size=180x180&data=https://tv-pairing.example/pair?code=$code",
            pairing_url = "https://tv-pairing.example/pair?code=$code",
            status = "pending",
            expires_at = expiresTimestamp
        )

        // The reload below runs only after this insert returns, so the list includes the new code.
        supabase.postgrest.from("tv_qr_pairings").insert(listOf(newPair))

        // Refresh pairings list
        loadTvPairingsFromSupabase(currentUser, this)

        logAuditActionToSupabase(currentUser, "GENERATE_PAIRING_CODE", "tv_qr_pairings", code, "Created companion pairing code $code")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to generate pairing code", e)
    }
}
