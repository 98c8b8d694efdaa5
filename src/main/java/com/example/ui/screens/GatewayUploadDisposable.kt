/*
 * Clears the gateway_upload immersive destination flag on the view model when the effect is
 * disposed.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.example.data.StreamingViewModel

class GatewayUploadDisposable(private val viewModel: StreamingViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setImmersiveDestinationActive("gateway_upload", false)
    }
}
