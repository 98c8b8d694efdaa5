/*
 * Serializable record for one country; decoding data that lacks defaultLang or count gives
 * "English" and 0.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class CountryInfo(
    val code: String,
    val name: String,
    val nativeName: String,
    val flag: String,
    val defaultLang: String = "English",
    val count: Int = 0
)
