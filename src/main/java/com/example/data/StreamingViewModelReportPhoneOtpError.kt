package com.example.data

/**
 * Emits [err] into [_firebaseAuthError] and invokes [onError] with the same string.
 */
internal suspend fun StreamingViewModel.reportPhoneOtpError(err: String, onError: (String) -> Unit) {
    // Stored before the callback runs, so observers already hold the error.
    _firebaseAuthError.value = err
    onError(err)
}
