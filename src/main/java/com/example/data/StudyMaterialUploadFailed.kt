/*
 * Reports a failed study-material upload: false plus a fixed message.
 */
package com.example.data

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.studyMaterialUploadFailed(onComplete: (Boolean, String) -> Unit) {
    onComplete(false, "Failed to upload material")
}
