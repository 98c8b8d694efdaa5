/*
 * Copies one search candidate's fields into the lobby's selection states when clicked. Each write
 * to a MutableState makes composables that read it recompose.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.CoWatchSearchCandidate

/**
 * Selects a search candidate as the co-watch media; series are played as movies.
 */
internal class CoWatchLobbySelectCandidateAction(
    private val candidate: CoWatchSearchCandidate,
    private val selectedMediaType: MutableState<String>,
    private val selectedMediaId: MutableState<String>,
    private val selectedMediaTitle: MutableState<String>,
    private val selectedMediaDuration: MutableState<String>,
    private val selectedMediaColorHex: MutableState<String>,
    private val selectedStreamUrl: MutableState<String>,
) : () -> Unit {
    override fun invoke(): Unit {
        // A SERIES candidate is recorded as MOVIE, and every other mediaType string is copied
        // unchanged.
        selectedMediaType.value =
            if (candidate.mediaType == "SERIES") "MOVIE" else candidate.mediaType
        selectedMediaId.value = candidate.mediaId
        selectedMediaTitle.value = candidate.title
        selectedMediaDuration.value = candidate.duration
        selectedMediaColorHex.value = candidate.colorHex
        // Unlike the course, download, channel, movie and video actions, this one also sets the
        // stream URL.
        selectedStreamUrl.value = candidate.streamUrl
    }
}
