/*
 * Stores the phone OTP error in state, then passes it to the caller.
 */
package com.example.data

internal fun StreamingViewModel.requestPhoneOtpOnError(errMsg: String, onError: (String) -> Unit) {
    _firebaseAuthError.value = errMsg
    onError(errMsg)
}
