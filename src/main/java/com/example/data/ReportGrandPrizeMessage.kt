/*
 * Passes the given message to the callback as a failed result.
 */
package com.example.data

internal fun reportGrandPrizeMessage(onComplete: (Boolean, String) -> Unit, msg: String) {
    onComplete(false, msg)
}
