/*
 * Reports a successful friend request to onComplete with a fixed message.
 */
package com.example.data

suspend fun StreamingViewModel.friendRequestSentCallback(onComplete: (Boolean, String) -> Unit) {
                onComplete(true, "Friend request sent!")
            }
