/*
 * Handles a click on a course material as a no-argument function. A VTT item fills the transcript
 * title and content and opens the transcript modal, while any other item is passed to onOpenPdf.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduMaterial

class OpenMaterialAction(
    private val isVtt: Boolean,
    private val mat: EduMaterial,
    private val onOpenPdf: (String, String) -> Unit,
    private val activeTranscriptTitle: MutableState<String>,
    private val activeTranscriptContent: MutableState<String>,
    private val showTranscriptModal: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        if (isVtt) {
            activeTranscriptTitle.value = mat.name
            // The content is fixed text built from the material name and does not include the
            // subtitle cues themselves.
            activeTranscriptContent.value = "Full synchronized subtitles and lecture notes for: ${mat.name}\n\nAvailable directly in video player via CC button."
            showTranscriptModal.value = true
        } else {
            // onOpenPdf receives the material name first and its URL second.
            onOpenPdf(mat.name, mat.url)
        }
    }
}
