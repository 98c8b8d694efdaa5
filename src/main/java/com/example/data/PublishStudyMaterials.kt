/*
 * Replaces the whole published study-materials list with the given parsed list.
 */
package com.example.data

internal fun StreamingViewModel.publishStudyMaterials(parsed: List<com.example.data.StudyMaterialPdf>) {
    _studyMaterials.value = parsed
}
