/*
 * Reports a failed join, passing the exception's message to the callback.
 */
package com.example.data

fun StreamingViewModel.reportJoinFailure(e: Exception, onResult: (Boolean, String) -> Unit) {
    onResult(false, "Failed to connect: ${e.message}")
}
