/*
 * Writes err to _firebaseAuthError before calling onFailure, so _firebaseAuthError already holds
 * it then.
 */
package com.example.data

internal class SendPasswordResetFailureB(
    private val viewModel: StreamingViewModel,
    private val err: String,
    private val onFailure: (String) -> Unit,
) {
    fun run() {
        viewModel._firebaseAuthError.value = err
        onFailure(err)
    }
}
