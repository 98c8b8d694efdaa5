/*
 * Reports success to onComplete, using the caller-supplied statusLabel as message.
 */
package com.example.data

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.studyMaterialUploadStatus(onComplete: (Boolean, String) -> Unit, statusLabel: String) {
    onComplete(true, statusLabel)
}
