/*
 * Holds subjectId, lanName, lanCode and an original flag, all nullable, with each JSON key equal
 * to its property name.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DubsInfo(
    @Json(name = "subjectId") val subjectId: String?,
    @Json(name = "lanName") val lanName: String?,
    @Json(name = "lanCode") val lanCode: String?,
    @Json(name = "original") val original: Boolean?
)
