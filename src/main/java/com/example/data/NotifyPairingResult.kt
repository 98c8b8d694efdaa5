/*
 * Passes the generated code and QR payload to the callback.
 */
package com.example.data

internal suspend fun notifyPairingResult(
    onResult: (code: String, qrPayload: String) -> Unit,
    genCode: String,
    qrPayload: String
) {
    onResult(genCode, qrPayload)
}
