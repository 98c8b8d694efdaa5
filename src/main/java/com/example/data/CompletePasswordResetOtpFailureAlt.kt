/*
 * Stores the error message in the view model's auth error state, then passes it to onFailure.
 */
package com.example.data

class CompletePasswordResetOtpFailureAlt(private val model: StreamingViewModel, private val err: String, private val onFailure: (String) -> Unit) {
    operator fun invoke() {
            model._firebaseAuthError.value = err
            onFailure(err)
        }
}
