/*
 * Shows one compact card per study PDF at a lazy list index. The card gets two remembered
 * handlers: opening the PDF writes through the shared title and URL states, and downloading uses
 * the given context and view model.
 */
package com.example.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.data.StreamingViewModel
import com.example.data.StudyMaterialPdf

/** Item content for the class material list: one compact card per PDF. */
class LearnPdfItemContent(
    private val items: List<StudyMaterialPdf>,
    private val context: Context,
    private val viewModel: StreamingViewModel,
    private val activePdfTitle: MutableState<String?>,
    private val activePdfUrl: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val pdf = items[index]
        // The open handler depends only on `pdf`. The download handler is also keyed on `context`
        // and `viewModel`, so a change to either builds a fresh one.
        ClassMaterialCompactCard(
            pdf = pdf,
            onClick = remember(pdf) { OpenStudyPdf(pdf, activePdfTitle, activePdfUrl) },
            onDownload = remember(context, viewModel, pdf) { DownloadStudyPdf(context, viewModel, pdf) }
        )
    }
}
