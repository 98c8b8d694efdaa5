/*
 * Reports success naming classLevel, e.g. 3 gives "Saved Class 3 PDF material!".
 */
package com.example.data

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.studyMaterialUploadSucceeded(onComplete: (Boolean, String) -> Unit, classLevel: Int) {
    onComplete(true, "Saved Class $classLevel PDF material!")
}
