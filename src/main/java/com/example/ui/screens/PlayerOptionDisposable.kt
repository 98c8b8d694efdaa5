/*
 * On disposal, tells the view model that the live TV player options immersive destination is
 * inactive.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.example.data.StreamingViewModel

class PlayerOptionDisposable(val viewModel: StreamingViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setImmersiveDestinationActive("live_tv_player_options", false)
    }
}
