/*
 * Renders one study-material PDF, picked by index, as a full card with two actions. A click
 * records its title and URL in the shared active-PDF states. The download action passes the
 * context, URL and title to the view model.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.data.StreamingViewModel
import com.example.data.StudyMaterialPdf

private class StudyMaterialItem(
    private val items: List<StudyMaterialPdf>,
    private val context: Context,
    private val viewModel: StreamingViewModel,
    private val activePdfTitle: MutableState<String?>,
    private val activePdfUrl: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // An index outside the list throws before the card is built.
        val pdf = items[idx]
        ClassStudyMaterialFullCard(
            item = pdf,
            onClick = {
                activePdfTitle.value = pdf.title
                activePdfUrl.value = pdf.file_url
            },
            onDownload = {
                viewModel.downloadFile(context, pdf.file_url, pdf.title)
            }
        )
    }
}
