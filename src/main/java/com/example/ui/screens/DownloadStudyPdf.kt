/*
 * Click handler that, when invoked, passes its captured context, view model and study material to
 * triggerInstantPdfDownload.
 */
package com.example.ui.screens

import android.content.Context
import com.example.data.StreamingViewModel
import com.example.data.StudyMaterialPdf

internal class DownloadStudyPdf(
    private val context: Context,
    private val viewModel: StreamingViewModel,
    private val mat: StudyMaterialPdf,
) : () -> Unit {
    override fun invoke() {
        triggerInstantPdfDownload(context, viewModel, mat)
    }
}
