package com.example.data

/**
 * Emits a Firebase auth error and notifies the caller (third error path
 * of verifyOtp).
 */
internal fun StreamingViewModel.verifyOtpThirdError(errMsg: String, onError: (String) -> Unit) {
    // Publish the message to observers as well as the caller.
    _firebaseAuthError.value = errMsg
    onError(errMsg)
}
