/*
 * Settles a crypto payment verification: it clears the processing state, then turns on VIP and the
 * celebration on success, or passes the server's detail text to onError.
 */
package com.example.data

import okhttp3.Response
import org.json.JSONObject

internal fun StreamingViewModel.applyCryptoPaymentResult(
    response: Response,
    json: JSONObject,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    _isPaymentProcessing.value = false
    _paymentStatusMessage.value = null
    // Needs both an HTTP 2xx status and success set to true; a missing flag counts as false.
    if (response.isSuccessful && json.optBoolean("success", false)) {
        _subscriptionStatus.value = "Active"
        setVipSubscribed(true)
        _showPaymentCelebration.value = true
        checkUserVipSubscription(true)
        onSuccess()
    } else {
        val errorDetail = json.optString("detail", "Payment verification pending")
        onError(errorDetail)
    }
}
