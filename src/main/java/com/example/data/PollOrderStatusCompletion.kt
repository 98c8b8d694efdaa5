package com.example.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun pollOrderStatusCompletion(viewModel: StreamingViewModel, plan: SubscriptionPlan, paymentMethod: String, onCompleted: () -> Unit) {
    viewModel._isPaymentProcessing.value = false
    viewModel._paymentStatusMessage.value = null
    viewModel.setVipSubscribed(true, plan.name)
    viewModel._showSuccessCelebrationEvent.value = true
    
    viewModel._invoices.value = listOf(InvoiceRecord(
        invoiceId = "INV-${System.currentTimeMillis().toString().takeLast(6)}",
        date = SimpleDateFormat("MMM dd, yyyy", Locale.US).format(Date()),
        planName = plan.name,
        amount = plan.price,
        method = paymentMethod,
        status = "PAID"
    )) + viewModel._invoices.value

    onCompleted()
}
