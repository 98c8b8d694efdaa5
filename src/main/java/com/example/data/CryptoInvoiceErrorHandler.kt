/*
 * Resets payment progress state, then passes the exception message, or a fallback, to onError.
 */
package com.example.data

import kotlin.Exception

suspend fun StreamingViewModel.handleCryptoInvoiceError(
    e: Exception,
    onError: (String) -> Unit
) {
    _isPaymentProcessing.value = false
    _paymentStatusMessage.value = null
    onError(e.message ?: "Failed to connect to crypto payment gateway")
}
