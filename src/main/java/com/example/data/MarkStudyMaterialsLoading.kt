/*
 * Sets the study-materials loading flag to true; markStudyMaterialsLoaded resets it.
 */
package com.example.data

internal fun StreamingViewModel.markStudyMaterialsLoading() {
    _isStudyMaterialsLoading.value = true
}
