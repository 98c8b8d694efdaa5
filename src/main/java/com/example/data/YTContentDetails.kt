package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ═══════════════════════════════════════════════════════════
// YOUTUBE API RESPONSE MODEL
// ═══════════════════════════════════════════════════════════

@JsonClass(generateAdapter = true)
data class YTContentDetails(
    @Json(name = "duration") val duration: String? = null
)
