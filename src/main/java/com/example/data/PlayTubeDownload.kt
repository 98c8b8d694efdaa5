/*
 * Holds one download's video details together with its progress. Being an immutable data class, a
 * change of progress or status means making a new copy.
 */
package com.example.data

data class PlayTubeDownload(
    val videoId: String,
    val title: String,
    val channelName: String,
    val duration: String,
    val category: String,
    val fileSizeBytes: Long,
    val isAudioOnly: Boolean,
    val resolution: String,
    
    // Core download progress states
    val progress: Float,
    val status: String,
    val thumbnailAvatar: String,
    val localFilePath: String = "",
    val downloadUrl: String = "",
    val downloadedBytes: Long = 0L,
    val downloadSpeed: String = "",
    val statusMessage: String = "",
    val errorMessage: String? = null
) {
    /**
     * These aliases are computed on each read. They sit outside the constructor, so equals,
     * hashCode and copy ignore them.
     */
    val id: String get() = videoId
    val downloadProgress: Float get() = progress
}
