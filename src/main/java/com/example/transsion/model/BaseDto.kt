/*
 * Wraps each response with a status code, message and typed payload, each nullable.
 */
package com.example.transsion.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BaseDto<T>(
    @Json(name = "code") val code: Int?,
    @Json(name = "msg") val msg: String?,
    @Json(name = "data") val data: T?
)
