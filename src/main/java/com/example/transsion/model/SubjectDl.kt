/*
 * Holds one download entry for a subject, as decoded from JSON; every field may be null, including
 * the list of extra subtitles.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubjectDl(
    @Json(name = "resourceId") val resourceId: String?,
    @Json(name = "url") val url: String?,
    @Json(name = "sourceUrl") val sourceUrl: String?,
    @Json(name = "postId") val postId: String?,
    @Json(name = "size") val size: Long?,
    @Json(name = "extSubtitle") val extSubtitle: List<SubtitleItem>?
)
