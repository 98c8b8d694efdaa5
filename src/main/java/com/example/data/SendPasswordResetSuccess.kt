/*
 * Calls the stored onSuccess callback once each time run is invoked.
 */
package com.example.data

internal class SendPasswordResetSuccess(
    private val onSuccess: () -> Unit,
) {
    fun run() {
        onSuccess()
    }
}
