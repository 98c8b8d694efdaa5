package com.example.data

/**
 * Emits a Firebase auth error and notifies the caller (fourth error path
 * of verifyOtp).
 */
internal fun StreamingViewModel.verifyOtpFourthError(err: String, onError: (String) -> Unit) {
    // Publish the message to observers as well as the caller.
    _firebaseAuthError.value = err
    onError(err)
}
