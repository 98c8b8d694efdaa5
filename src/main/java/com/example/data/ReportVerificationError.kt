/*
 * Stops payment processing, clears the status message, and passes onError the exception text or a
 * fallback.
 */
package com.example.data

fun StreamingViewModel.reportVerificationError(e: Exception, onError: (String) -> Unit) {
    _isPaymentProcessing.value = false
    val message = e.message ?: "Network error during verification"
    _paymentStatusMessage.value = null
    onError(message)
}
