/*
 * Holds a trailer entry with nested video-address and cover objects. Every property is nullable,
 * so absent JSON keys become null.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Trailer(
    @Json(name = "subjectType") val subjectType: Int?,
    @Json(name = "videoAddress") val videoAddress: PreVideoAddress?,
    @Json(name = "cover") val cover: Cover?,
    @Json(name = "subjectId") val subjectId: String?,
    @Json(name = "musicName") val musicName: String?
)
