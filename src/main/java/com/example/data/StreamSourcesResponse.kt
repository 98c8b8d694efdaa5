/*
 * Models a response of stream sources for one subject, season and episode, split into sources, hls
 * and dash lists.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Missing list keys default to empty lists; a JSON null in their place fails, because the list
 * types are non-null.
 */
@JsonClass(generateAdapter = true)
data class StreamSourcesResponse(
    @Json(name = "subject_id") val subjectId: String? = null,
    @Json(name = "se") val season: Int? = null,
    @Json(name = "ep") val episode: Int? = null,
    @Json(name = "has_resource") val hasResource: Boolean? = null,
    @Json(name = "sources") val sources: List<StreamSource> = emptyList(),
    @Json(name = "hls") val hls: List<StreamSource> = emptyList(),
    @Json(name = "dash") val dash: List<StreamSource> = emptyList(),
    @Json(name = "note") val note: String? = null
)
