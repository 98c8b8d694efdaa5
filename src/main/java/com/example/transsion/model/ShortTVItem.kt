/*
 * Short TV entry with an id, a title, a nested Cover and a duration kept as text, all nullable.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShortTVItem (
    @Json(name = "subjectId") val subjectId: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "cover") val cover: Cover?,
    @Json(name = "duration") val duration: String?
)
