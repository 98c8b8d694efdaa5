/*
 * Finishes a successful payment by clearing the processing flag and message, marking VIP active
 * for the plan, and showing the celebration. It then records a PAID invoice and calls onCompleted
 * last.
 */
package com.example.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun pollOrderStatusCompletion(viewModel: StreamingViewModel, plan: SubscriptionPlan, paymentMethod: String, onCompleted: () -> Unit) {
    viewModel._isPaymentProcessing.value = false
    viewModel._paymentStatusMessage.value = null
    viewModel.setVipSubscribed(true, plan.name)
    viewModel._showPaymentCelebration.value = true
    
    // The new invoice goes first, and earlier invoices follow in their existing order.
    viewModel._invoices.value = listOf(InvoiceRecord(
        id = "INV-${System.currentTimeMillis().toString().takeLast(6)}",
        date = SimpleDateFormat("MMM dd, yyyy", Locale.US).format(Date()),
        planName = plan.name,
        amount = plan.price,
        paymentMethod = paymentMethod,
        status = "PAID"
    )) + viewModel._invoices.value

    onCompleted()
}
