package com.example.data

/**
 * Emits a Firebase auth error and notifies the caller (sixth error path
 * of verifyOtp).
 */
internal fun StreamingViewModel.verifyOtpSixthError(err: String, onError: (String) -> Unit) {
    // Publish the message to observers as well as the caller.
    _firebaseAuthError.value = err
    onError(err)
}
