/*
 * Records the exception message, or a default text when the message is null, then clears the
 * downloading flag.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal fun showPdfError(
    e: Exception,
    downloadError: MutableState<String>,
    isDownloading: MutableState<Boolean>
) {
    setInAppPdfError(downloadError, e.message ?: "Failed to open PDF document")
    setInAppPdfDownloading(isDownloading, false)
}
