/*
 * A click action that selects a cloud download as the lobby's media, copying its id and title.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.CloudDownloadItem

internal class CoWatchLobbySelectDownloadAction(
    private val item: CloudDownloadItem,
    private val selectedMediaId: MutableState<String>,
    private val selectedMediaTitle: MutableState<String>,
    private val selectedMediaDuration: MutableState<String>,
    private val selectedMediaColorHex: MutableState<String>,
) : () -> Unit {
    override fun invoke(): Unit {
        selectedMediaId.value = item.id
        selectedMediaTitle.value = item.title
        // The duration slot shows the file size text. A blank or whitespace-only size falls back
        // to the label "Offline Vault".
        selectedMediaDuration.value = item.sizeFormatted.ifBlank { "Offline Vault" }
        selectedMediaColorHex.value = "#00E676"
    }
}
