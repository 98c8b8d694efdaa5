/*
 * Calls the optional callback with false, and does nothing when it is null.
 */
package com.example.data

private fun declineFriendRequestCompletedFalse(onComplete: ((Boolean) -> Unit)?) {
    onComplete?.invoke(false)
}
