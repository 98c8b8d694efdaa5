/*
 * Reports the download's progress clamped to 0..1, so 1.3 reads as 1.
 */
package com.example.ui.screens

import com.example.data.PlayTubeDownload

class DownloadProgressProvider(
    private val dl: PlayTubeDownload
) : Function0<Float> {

    override fun invoke(): Float {
        return dl.progress.coerceIn(0f, 1f)
    }
}
