/*
 * Passes the fallback code and URL unchanged to the callback.
 */
package com.example.data

internal suspend fun notifyFallbackPairing(
    onResult: (code: String, qrPayload: String) -> Unit,
    fallbackCode: String,
    fallbackUrl: String
) {
    onResult(fallbackCode, fallbackUrl)
}
