/*
 * Turns a SwapnoPay verification reply into app state: it always clears the processing flags, then
 * either activates the plan and records an invoice or reports an error.
 */
package com.example.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Response
import org.json.JSONObject

/**
 * Handles the verifySwapnoPayTrx response: updates subscription state on
 * success, or surfaces a parsed error on failure.
 */
internal fun StreamingViewModel.verifySwapnoPayResult(
    response: Response,
    status: String,
    plan: SubscriptionPlan,
    paymentMethod: String,
    tranId: String,
    onSuccess: () -> Unit,
    json: JSONObject,
    onError: (String) -> Unit
) {
    _isPaymentProcessing.value = false
    _paymentStatusMessage.value = null
    // Needs both a 2xx response and a status of exactly PAID, VERIFIED or SUCCESS.
    if (response.isSuccessful && status in listOf("PAID", "VERIFIED", "SUCCESS")) {
        _subscriptionStatus.value = "Active"
        setVipSubscribed(true)
        _userActivePlan.value = plan
        // Append invoice
        val invoiceId = "INV-" + System.currentTimeMillis().toString().takeLast(6)
        val dateStr = SimpleDateFormat("MMM dd, yyyy", Locale.US).format(Date())
        val newInvoice = InvoiceRecord(invoiceId, dateStr, plan.name, plan.price, "$paymentMethod (Trx: ${tranId.trim()})", "PAID")
        _invoices.value = listOf(newInvoice) + _invoices.value
        onSuccess()
    } else {
        // Takes "detail" if present, else "message", else the fixed carrier-SMS text.
        val errorMsg = json.optString(
            "detail",
            json.optString("message", "TrxID was not verified by carrier SMS")
        )
        onError(errorMsg)
    }
}
