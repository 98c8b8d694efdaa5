package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.example.data.StreamingViewModel

// Marks the live sports match destination as no longer immersive when the effect leaves composition.
private class HomeScreenSportsDispose(
    private val viewModel: StreamingViewModel,
) : DisposableEffectResult {
    /**
     * Runs when the owning effect leaves composition or restarts after a key change.
     */
    override fun dispose() {
        viewModel.setImmersiveDestinationActive("sports_live_match", false)
    }
}
