package com.example.data

internal fun StreamingViewModel.deliverPromoResult(
    onResult: (Boolean, Double, Double, String) -> Unit,
    isValid: Boolean,
    discount: Double,
    finalAmt: Double,
    msg: String?
) {
    // msg must be non-null, or this throws before onResult runs.
    onResult(isValid, discount, finalAmt, msg!!)
}
