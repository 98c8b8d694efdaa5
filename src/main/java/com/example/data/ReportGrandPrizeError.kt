/*
 * Reports a failed prize redemption with the exception's localized message, or a fixed fallback
 * when null.
 */
package com.example.data

private fun reportGrandPrizeError(onComplete: (Boolean, String) -> Unit, e: Exception) {
    onComplete(false, e.localizedMessage ?: "Network error during prize redemption")
}
