/*
 * Reports a failed join when no room matches the entered code.
 */
package com.example.data

fun StreamingViewModel.reportJoinNotFound(queryCode: String, onResult: (Boolean, String) -> Unit) {
    onResult(false, "No active room found with code '$queryCode'. Ask host for invite.")
}
