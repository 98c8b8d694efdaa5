/*
 * Finishes a payment order request. It clears the processing flag and the status message. The
 * order counts as created on HTTP success, a "SUCCESS" status or a non-blank pUrl. In that case it
 * starts status polling, which shows the celebration, and calls onSuccess. Otherwise it reports an
 * error through onError.
 */
package com.example.data

import okhttp3.Response
import org.json.JSONObject

internal class SwapnoPayOrderCompletion(
    private val viewModel: StreamingViewModel,
    private val response: Response,
    private val json: JSONObject,
    private val pUrl: String,
    private val orderId: String,
    private val plan: SubscriptionPlan,
    private val paymentMethod: String,
    private val onSuccess: (String, String) -> Unit,
    private val finalUrl: String,
    private val onError: (String) -> Unit,
) {
    suspend operator fun invoke() {
        viewModel._isPaymentProcessing.value = false
        viewModel._paymentStatusMessage.value = null
        
        if (response.isSuccessful || json.optString("status") == "SUCCESS" || pUrl.isNotBlank()) {
            // Poll the order status and show the celebration once it completes
            viewModel.pollOrderStatus(orderId, plan, paymentMethod) {
                viewModel._showPaymentCelebration.value = true
            }
            onSuccess(finalUrl, orderId)
        } else {
            // The error text uses detail, then message, then a default with the HTTP code, such as
            // "(HTTP 500)".
            val err = json.optString("detail", json.optString("message", "Payment order creation failed (HTTP ${response.code})"))
            onError(err)
        }
    }
}
