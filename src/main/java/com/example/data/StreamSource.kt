/*
 * Holds one playable stream entry read from JSON by key name, with every field optional, and
 * derives a display label for its resolution.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamSource(
    @Json(name = "resolution") val resolution: String? = null,
    @Json(name = "resolutions") val resolutions: String? = null,
    @Json(name = "format") val format: String? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "size") val size: Long? = null,
    @Json(name = "duration") val duration: Double? = null,
    @Json(name = "codec") val codec: String? = null,
    @Json(name = "vipLocked") val vipLocked: Boolean? = null
) {
    /**
     * Prefers resolution, then resolutions, then the literal "Unknown"; for example, a null
     * resolution with resolutions "1080p" yields "1080p".
     */
    val displayResolution: String
        get() = resolution ?: resolutions ?: "Unknown"
}
