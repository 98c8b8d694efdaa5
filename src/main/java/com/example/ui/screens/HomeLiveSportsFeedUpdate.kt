/*
 * Replaces the live-match state with the newly parsed list, so composables reading that state
 * recompose.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal fun updateLiveMatches(
    liveMatches: MutableState<List<SportsMatch>>,
    parsed: List<SportsMatch>
) {
    liveMatches.value = parsed
}
