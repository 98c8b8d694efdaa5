/*
 * Shows a trailer by storing the given title and URL in the shared trailer states. Note that the
 * arguments arrive as URL first, then title.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class TrailerSelectListener(
    private val selectedTrailerTitle: MutableState<String?>,
    private val selectedTrailerUrl: MutableState<String?>,
) : (String, String) -> Unit {

    override fun invoke(url: String, title: String) {
        selectedTrailerTitle.value = title
        selectedTrailerUrl.value = url
    }
}
