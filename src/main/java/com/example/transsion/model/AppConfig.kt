/*
 * Holds the features map from the app config response, null when absent.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppConfig(
    @Json(name = "features") val features: Map<String, Any>?
)
