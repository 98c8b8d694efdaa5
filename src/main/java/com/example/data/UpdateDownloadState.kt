/*
 * Represents each stage of an app update as one sealed state, carrying the update info through
 * download until an APK file is ready.
 */
package com.example.data

import java.io.File

sealed class UpdateDownloadState {
    object Idle : UpdateDownloadState()
    object Checking : UpdateDownloadState()
    data class Available(val info: AppUpdateInfo) : UpdateDownloadState()
    /**
     * Carries byte counts beside progress, so a caller can show both a fraction and raw sizes.
     */
    data class Downloading(val progress: Float, val downloadedBytes: Long, val totalBytes: Long, val info: AppUpdateInfo) : UpdateDownloadState()
    data class ReadyToInstall(val apkFile: File, val info: AppUpdateInfo) : UpdateDownloadState()
    data class Error(val message: String) : UpdateDownloadState()
}
