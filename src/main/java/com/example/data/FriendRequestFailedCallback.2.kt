/*
 * Reports a failed friend request to onComplete with a fixed message.
 */
package com.example.data

suspend fun StreamingViewModel.friendRequestFailedCallback(onComplete: (Boolean, String) -> Unit) {
            onComplete(false, "Could not send friend request")
        }
