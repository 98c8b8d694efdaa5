/*
 * Publishes err to the view model's _firebaseAuthError, then passes it on to onFailure.
 */
package com.example.data

internal class SendPasswordResetFailureA(
    private val viewModel: StreamingViewModel,
    private val err: String,
    private val onFailure: (String) -> Unit,
) {
    fun run() {
        viewModel._firebaseAuthError.value = err
        onFailure(err)
    }
}
