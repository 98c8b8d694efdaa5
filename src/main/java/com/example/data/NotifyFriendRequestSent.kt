/*
 * Calls the optional callback with true straight away; a null callback is skipped.
 */
package com.example.data

fun notifyFriendRequestSent(onComplete: ((Boolean) -> Unit)? = null) {
    onComplete?.invoke(true)
}
