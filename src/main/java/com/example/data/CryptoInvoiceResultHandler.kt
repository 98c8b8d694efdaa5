package com.example.data

import okhttp3.Response
import org.json.JSONObject

suspend fun StreamingViewModel.handleCryptoInvoiceResult(
    response: Response,
    json: JSONObject,
    onSuccess: (JSONObject) -> Unit,
    onError: (String) -> Unit
) {
    _isPaymentProcessing.value = false
    _paymentStatusMessage.value = null

    // A body without a "success" flag counts as success; only an explicit false or a non-2xx
    // status reaches onError.
    if (response.isSuccessful && json.optBoolean("success", true)) {
        // The invoice may be nested under "invoice" or "data", or be the response itself
        val invoice = json.optJSONObject("invoice") 
            ?: json.optJSONObject("data") 
            ?: json
        onSuccess(invoice)
    } else {
        val detail = json.optString("detail", "Failed to create crypto invoice")
        onError(detail)
    }
}
