/*
 * Forwards a promo check result to onResult, turning a null message into an empty string.
 */
package com.example.data

internal fun StreamingViewModel.deliverPromoResult(
    onResult: (Boolean, Double, Double, String) -> Unit,
    isValid: Boolean,
    discount: Double,
    finalAmt: Double,
    msg: String?
) {
    onResult(isValid, discount, finalAmt, msg.orEmpty())
}
