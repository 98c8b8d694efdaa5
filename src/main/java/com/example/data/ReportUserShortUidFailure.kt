/*
 * Signals failure to the result callback, passing the message unchanged.
 */
package com.example.data

internal fun reportUserShortUidFailure(onResult: (success: Boolean, message: String) -> Unit, msg: String) =
    onResult(false, msg)
