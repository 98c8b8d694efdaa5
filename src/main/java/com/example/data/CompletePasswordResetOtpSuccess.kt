/*
 * Clears any stored auth error before running the success callback.
 */
package com.example.data

class CompletePasswordResetOtpSuccess(private val model: StreamingViewModel, private val onSuccess: () -> Unit) {
    operator fun invoke() {
                model._firebaseAuthError.value = null
                onSuccess()
            }
}
