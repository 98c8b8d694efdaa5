/*
 * Selects an offline download when invoked. Its id, title and duration are written into the shared
 * selection states, and the colour state always gets the same fixed hex value.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.PlayTubeDownload

internal class SelectOfflineMediaAction(
    private val item: PlayTubeDownload,
    private val selectedMediaId: MutableState<String>,
    private val selectedMediaTitle: MutableState<String>,
    private val selectedMediaDuration: MutableState<String>,
    private val selectedMediaColorHex: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedMediaId.value = item.videoId
        selectedMediaTitle.value = item.title
        // A blank duration, empty or whitespace-only, gets a fallback label.
        selectedMediaDuration.value = item.duration.ifBlank { "PlayTube Offline" }
        selectedMediaColorHex.value = "#00E676"
    }
}
