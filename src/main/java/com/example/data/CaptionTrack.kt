/*
 * Holds one caption track read from JSON with every key optional; the getters supply fallbacks.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptionTrack(
    @param:Json(name = "id") val id: String? = null,
    @param:Json(name = "lan") val lan: String? = null,
    @param:Json(name = "lanName") val lanName: String? = null,
    @param:Json(name = "url") val urlJson: String? = null,
    @param:Json(name = "size") val size: String? = null,
    @param:Json(name = "delay") val delay: Int? = null,
    @param:Json(name = "language") val languageJson: String? = null,
    @param:Json(name = "format") val formatJson: String? = null,
) {
    val url: String get() = urlJson ?: ""
    /**
     * Language prefers lanName, then language, then lan; e.g. with only lan present that value is
     * returned, and with none "Unknown". A missing url reads as an empty string, a missing format
     * as SRT.
     */
    val language: String get() = lanName ?: languageJson ?: lan ?: "Unknown"
    val format: String get() = formatJson ?: "SRT"
}
