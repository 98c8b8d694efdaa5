/*
 * Sets the study-materials loading flag to false; markStudyMaterialsLoading sets it true.
 */
package com.example.data

internal fun StreamingViewModel.markStudyMaterialsLoaded() {
    _isStudyMaterialsLoading.value = false
}
