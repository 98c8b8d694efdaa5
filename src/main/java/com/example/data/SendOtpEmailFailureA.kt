/*
 * Sets the view model's _firebaseAuthError to err, then hands the same text to onError.
 */
package com.example.data

internal class SendOtpEmailFailureA(
    private val viewModel: StreamingViewModel,
    private val err: String,
    private val onError: (String) -> Unit,
) {
    fun run() {
        viewModel._firebaseAuthError.value = err
        onError(err)
    }
}
