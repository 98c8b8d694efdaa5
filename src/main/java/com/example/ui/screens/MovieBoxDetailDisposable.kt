/*
 * Marks the moviebox_detail immersive destination inactive on the view model when the effect is
 * disposed.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.example.data.StreamingViewModel

class MovieBoxDetailDisposable(private val viewModel: StreamingViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setImmersiveDestinationActive("moviebox_detail", false)
    }
}
