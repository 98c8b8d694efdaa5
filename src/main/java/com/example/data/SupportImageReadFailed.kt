package com.example.data

import kotlinx.coroutines.CoroutineScope

/**
 * Reports an image read failure by passing a fixed message to onError.
 */
internal suspend fun CoroutineScope.supportImageReadFailed(onError: (String) -> Unit) {
    onError("Failed to read image")
}
