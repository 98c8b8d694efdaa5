/*
 * Click handler that opens a study PDF by setting two shared states. It builds a title like "Class
 * 10 • Algebra" from the class level and title, then sets the file URL.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.StudyMaterialPdf

internal class OpenStudyPdf(
    private val mat: StudyMaterialPdf,
    private val activePdfTitle: MutableState<String?>,
    private val activePdfUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        activePdfTitle.value = "Class " + mat.class_level + " • " + mat.title
        activePdfUrl.value = mat.file_url
    }
}
