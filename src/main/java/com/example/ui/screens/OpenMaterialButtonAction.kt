/*
 * Handles a click on a material's button as a no-argument function. A VTT item shows the
 * transcript modal with the material name as its title, while any other item goes to onOpenPdf.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduMaterial

class OpenMaterialButtonAction(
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
            // The modal body is a fixed message naming the material and pointing to the CC button
            // in the player, not the parsed subtitles.
            activeTranscriptContent.value = "Full synchronized subtitles and lecture notes for: ${mat.name}\n\nAvailable directly in video player via CC button."
            showTranscriptModal.value = true
        } else {
            // Arguments are the name, then the URL.
            onOpenPdf(mat.name, mat.url)
        }
    }
}
