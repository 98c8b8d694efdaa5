/*
 * Holds the captions reply for one subject, season and episode; absent keys become null, and a
 * missing captions list becomes empty.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CaptionsResponse(
    @param:Json(name = "subject_id") val subjectId: String? = null,
    @param:Json(name = "se") val season: Int? = null,
    @param:Json(name = "ep") val episode: Int? = null,
    @param:Json(name = "captions") val captions: List<CaptionTrack> = emptyList(),
)
