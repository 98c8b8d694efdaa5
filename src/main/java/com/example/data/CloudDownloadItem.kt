/*
 * Holds one title's metadata and its download state in an immutable record that
 * kotlinx.serialization can encode and decode.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only id and title lack defaults, so decoding input that omits any other key still succeeds,
 * filling in values such as status IDLE and zero progress.
 */
@Serializable
data class CloudDownloadItem(
    val id: String,
    val title: String,
    val postTitle: String = "",
    val type: String = "movie",
    val year: String = "",
    val releaseDate: String = "",
    val durationSeconds: Int = 0,
    val durationFormatted: String = "",
    val posterUrl: String = "",
    val genre: String = "",
    val hasResource: Boolean = true,
    val downloadUrl: String = "",
    val resolution: String = "",
    val sizeBytes: Long = 0,
    val sizeFormatted: String = "",
    val downloadStatus: String = "IDLE",
    val downloadProgress: Float = 0f,
    val localVaultPath: String = "",
    val downloadedBytes: Long = 0,
    val errorMessage: String = ""
)
