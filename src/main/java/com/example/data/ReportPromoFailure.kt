/*
 * Reports a failed promo lookup as invalid, with zero discount and the original amount unchanged.
 */
package com.example.data

internal fun StreamingViewModel.reportPromoFailure(
    onResult: (Boolean, Double, Double, String) -> Unit,
    amount: Double,
    e: Exception
) {
    onResult(false, 0.0, amount, e.message ?: "Failed to connect to promo service")
}
