/*
 * Holds one cast entry read from JSON, with a default on every field so absent keys still build an
 * object. displayAvatar checks four optional image fields in a fixed order and, when each is null
 * or blank, builds an avatar URL from the URL-encoded name. If encoding throws, the raw name is
 * used instead.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URLEncoder

@JsonClass(generateAdapter = true)
data class MovieBoxCastMember(
    @Json(name = "name") val name: String = "",
    @Json(name = "character") val character: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "avatarUrl") val avatarUrl: String? = null,
    @Json(name = "custerIcon") val custerIcon: String? = null,
    @Json(name = "castIcon") val castIcon: String? = null,
    @Json(name = "staffId") val staffId: String? = null
) {
    // First non-blank image source, otherwise a server-generated avatar for the name.
    val displayAvatar: String
        get() = custerIcon?.takeIf { it.isNotBlank() }
            ?: castIcon?.takeIf { it.isNotBlank() }
            ?: avatarUrl?.takeIf { it.isNotBlank() }
            ?: avatar?.takeIf { it.isNotBlank() }
            ?: "https://movies.example/api/cast/avatar?name=${
                try {
                    URLEncoder.encode(name, "UTF-8")
                } catch (e: Exception) {
                    name
                }
            }"
}
