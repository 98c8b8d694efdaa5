/*
 * Serializable record for one downloadable media variant, defaulting to a non-VIP 1080p MP4 with
 * empty URL and size.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding accepts input that omits any key.
 */
@Serializable
data class DownloadQualityOption(
    val resolution: String = "1080p",
    val resolutionNum: Int = 1080,
    val sizeFormatted: String = "",
    val sizeBytes: Long = 0,
    val url: String = "",
    val isVip: Boolean = false,
    val format: String = "MP4"
)
