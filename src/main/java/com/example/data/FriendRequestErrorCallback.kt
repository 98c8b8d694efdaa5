package com.example.data

/**
 * A null detail is reported as an empty message.
 */
suspend fun StreamingViewModel.friendRequestErrorCallback(onComplete: (Boolean, String) -> Unit, detail: String?) {
                onComplete(false, detail.orEmpty())
            }
