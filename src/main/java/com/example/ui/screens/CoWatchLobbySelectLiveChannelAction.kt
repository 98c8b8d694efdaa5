/*
 * A click action that selects a live channel as lobby media, using the channel's name as its
 * title.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.LiveChannel

internal class CoWatchLobbySelectLiveChannelAction(
    private val item: LiveChannel,
    private val selectedMediaId: MutableState<String>,
    private val selectedMediaTitle: MutableState<String>,
    private val selectedMediaDuration: MutableState<String>,
    private val selectedMediaColorHex: MutableState<String>,
) : () -> Unit {
    override fun invoke(): Unit {
        selectedMediaId.value = item.id
        selectedMediaTitle.value = item.name
        // Channels carry no duration, so the slot holds the fixed label "LIVE Stream". Type and
        // stream URL states are left unchanged.
        selectedMediaDuration.value = "LIVE Stream"
        selectedMediaColorHex.value = "#00C853"
    }
}
