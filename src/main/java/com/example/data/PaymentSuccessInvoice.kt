/*
 * Applies a successful payment: activates the subscription and VIP flag, stores the chosen plan,
 * prepends a PAID invoice to the view model's list, then calls onSuccess.
 */
package com.example.data

class PaymentSuccessInvoice(private val model: StreamingViewModel, private val plan: SubscriptionPlan, private val paymentMethod: String, private val onSuccess: () -> Unit) {
    operator fun invoke() {
            // Activate Subscription Features
            model._subscriptionStatus.value = "Active"
            model.setVipSubscribed(true)

            // Update plan details
            model._userActivePlan.value = plan

            // Generate Invoice Receipt
            val invoiceId = "INV-${System.currentTimeMillis().toString().takeLast(6)}"
            val timestamp = java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(java.util.Date())
            // The id is INV- plus the last six digits of the current epoch millis, so
            // 1700000123456 gives INV-123456.
            val receipt = InvoiceRecord(
                id = invoiceId,
                date = timestamp,
                planName = plan.name,
                amount = plan.price,
                paymentMethod = paymentMethod,
                status = "PAID"
            )

            // Prepending keeps the newest receipt first; a new list is assigned rather than the
            // old one changed.
            model._invoices.value = listOf(receipt) + model._invoices.value
            onSuccess()
        }
}
