/*
 * Stores err in _firebaseAuthError first, so _firebaseAuthError already holds it when onError
 * runs.
 */
package com.example.data

internal class SendOtpEmailFailureB(
    private val viewModel: StreamingViewModel,
    private val err: String,
    private val onError: (String) -> Unit,
) {
    fun run() {
        viewModel._firebaseAuthError.value = err
        onError(err)
    }
}
