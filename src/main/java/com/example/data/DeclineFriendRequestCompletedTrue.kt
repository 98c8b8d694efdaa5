/*
 * Calls the optional callback with true, and does nothing when it is null.
 */
package com.example.data

private fun declineFriendRequestCompletedTrue(onComplete: ((Boolean) -> Unit)?) {
    onComplete?.invoke(true)
}
