/*
 * Moves to the OTP verification screen, then runs the caller's success callback.
 */
package com.example.data

internal fun StreamingViewModel.requestPhoneOtpOnSuccess(onSuccess: () -> Unit) {
    navigateTo(AppDestination.OTP_VERIFY)
    onSuccess()
}
