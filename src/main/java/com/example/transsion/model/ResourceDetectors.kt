package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is nullable; ResourceDetectorsJsonAdapter reads and writes it.
 */
@JsonClass(generateAdapter = true)
data class ResourceDetectors(
    @Json(name = "type") val type: Int?,
    @Json(name = "totalEpisode") val totalEpisode: Int?,
    @Json(name = "totalSize") val totalSize: Long?,
    @Json(name = "uploadTime") val uploadTime: String?,
    @Json(name = "uploadBy") val uploadBy: String?,
    @Json(name = "resourceLink") val resourceLink: String?,
    @Json(name = "downloadUrl") val downloadUrl: String?,
    @Json(name = "source") val source: String?,
    @Json(name = "resourceId") val resourceId: String?,
    @Json(name = "firstSize") val firstSize: Long?,
    @Json(name = "postId") val postId: String?,
    @Json(name = "extSubtitle") val extSubtitle: List<SubtitleItem>?,
    @Json(name = "resolutionList") val resolutionList: List<DownloadItem>?,
    @Json(name = "resolution") val resolution: Int?
)
