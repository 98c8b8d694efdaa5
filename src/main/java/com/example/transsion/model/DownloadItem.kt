package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One resolution of a resource; DownloadItemJsonAdapter reads and writes it.
 */
@JsonClass(generateAdapter = true)
data class DownloadItem(
    @Json(name = "resourceId") val resourceId: String?,
    @Json(name = "name") val name: String?,
    @Json(name = "url") val url: String?,
    @Json(name = "linkType") val linkType: Int?,
    @Json(name = "size") val size: Long?,
    @Json(name = "uploadBy") val uploadBy: String?,
    @Json(name = "postId") val postId: String?,
    @Json(name = "epse") val epse: Int?,
    @Json(name = "extCaptions") val extSubtitle: List<SubtitleItem>?,
    @Json(name = "se") val se: Int?,
    @Json(name = "ep") val ep: Int?,
    @Json(name = "status") val status: Int?,
    @Json(name = "sourceUrl") val sourceUrl: String?,
    @Json(name = "resolution") val resolution: Int?,
    @Json(name = "requireMemberType") val requireMemberType: Int?,
    @Json(name = "memberIcon") val memberIcon: String?
)
