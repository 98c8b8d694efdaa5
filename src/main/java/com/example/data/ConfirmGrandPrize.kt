/*
 * Passes a shipping confirmation containing the given address to the callback, always reporting
 * success.
 */
package com.example.data

suspend fun confirmGrandPrize(
    onComplete: (success: Boolean, message: String) -> Unit,
    address: String
) {
    onComplete(true, "Order confirmed! SwapnoFlix Official Hoodie will be shipped to $address.")
}
