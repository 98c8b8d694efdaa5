/*
 * Clears processing state after a failed verification call and reports the exception message, or a
 * default, to onError.
 */
package com.example.data

internal fun StreamingViewModel.reportCryptoVerificationFailure(
    onError: (String) -> Unit,
    e: Exception
) {
    _isPaymentProcessing.value = false
    _paymentStatusMessage.value = null
    onError(e.message ?: "Verification request failed")
}
