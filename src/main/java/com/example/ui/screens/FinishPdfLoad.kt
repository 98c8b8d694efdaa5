/*
 * Publishes loaded page bitmaps to pdfPages and then clears the downloading flag.
 */
package com.example.ui.screens

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

internal fun finishPdfLoad(
    pages: List<Bitmap>,
    pdfPages: MutableState<List<Bitmap>>,
    isDownloading: MutableState<Boolean>
) {
    setInAppPdfPages(pdfPages, pages)
    setInAppPdfDownloading(isDownloading, false)
}
