package com.example.data

/**
 * Emits a Firebase auth error and notifies the caller (first error path
 * of verifyOtp).
 */
internal fun StreamingViewModel.verifyOtpFirstError(errMsg: String, onError: (String) -> Unit) {
    // Publish the message to observers as well as the caller.
    _firebaseAuthError.value = errMsg
    onError(errMsg)
}
