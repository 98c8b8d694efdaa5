/*
 * Handles a failed payment request: clears the processing flag and status message, then reports
 * the exception message or a default text.
 */
package com.example.data

internal class SwapnoPayOrderFailure(
    private val viewModel: StreamingViewModel,
    private val exception: Exception,
    private val onError: (String) -> Unit,
) {
    suspend operator fun invoke() {
        viewModel._isPaymentProcessing.value = false
        val err = exception.message ?: "Failed to reach payment gateway"
        viewModel._paymentStatusMessage.value = null
        onError(err)
    }
}
