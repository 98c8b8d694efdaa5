/*
 * Calls the stored onSuccess callback once each time run is invoked.
 */
package com.example.data

internal class SendOtpEmailSuccess(
    private val onSuccess: () -> Unit,
) {
    fun run() {
        onSuccess()
    }
}
