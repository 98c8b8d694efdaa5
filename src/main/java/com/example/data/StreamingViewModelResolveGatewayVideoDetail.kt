/*
 * Builds a MovieBoxDetail for a slug by querying gateway JSON endpoints in a fixed fallback order
 * and mapping the first object found into episodes, cast and display fields. Whether the cleaned
 * slug is a long numeric id decides which lookups come first, and the gateway search runs only
 * after they all miss. Every field is read with opt* defaults, so missing keys yield placeholders
 * rather than errors. Null is returned for a blank slug, an unusable base URL, or when no lookup
 * or search produces an object.
 */
package com.example.data

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Resolves a [MovieBoxDetail] for [slug] from the gateway, trying subject id and surl lookups
 * before falling back to the gateway search.
 */
internal suspend fun StreamingViewModel.resolveGatewayVideoDetail(slug: String, baseUrl: String): MovieBoxDetail? {
    if (slug.isBlank()) return null
    // A non-blank baseUrl argument wins over the stored gateway base, and a null from
    // normalization stops resolution before any request.
    val cleanBase = normalizeGatewayBaseUrl(if (baseUrl.isNotBlank()) baseUrl else getGatewayBaseUrl()) ?: return null

    // 1. Look up by subject id or by surl
    val cleanSlug = slug.removePrefix("mb_").split("_")[0].trim()
    var item: org.json.JSONObject? = null
    
    // A numeric id of six or more digits goes to the external series-detail endpoint first
    if (cleanSlug.all { it.isDigit() } && cleanSlug.length >= 6) {
        // For "mb_1234567_1_2" the cleaned slug is "1234567", seven digits, so series-detail, then
        // /api/videos/1234567, then by-surl are tried in turn; the by-surl path encodes the raw
        // slug, not the cleaned one.
        item = requestGatewayJson("/api/external/series-detail", mapOf("subject_id" to cleanSlug), cleanBase)
        if (item == null) {
            item = requestGatewayJson("/api/videos/$cleanSlug", baseUrl = cleanBase)
            if (item == null) {
                item = requestGatewayJson("/api/videos/by-surl/${URLEncoder.encode(slug, "UTF-8").replace("+", "%20")}", baseUrl = cleanBase)
            }
        }
    } else {
        // Regular uuid/filename-based slug
        item = requestGatewayJson("/api/videos/by-surl/${URLEncoder.encode(slug, "UTF-8").replace("+", "%20")}", baseUrl = cleanBase)
        // Numeric ids shorter than six digits still get an /api/videos retry after by-surl, while
        // non-numeric slugs skip it.
        if (item == null) {
            item = if (cleanSlug.toLongOrNull() != null) {
                requestGatewayJson("/api/videos/$cleanSlug", baseUrl = cleanBase)
            } else null
        }
    }
    
    // 2. If still missing, try searching our gateway search catalog
    if (item == null) {
        val searchJson = requestGatewayJson("/api/search", mapOf("q" to slug), cleanBase)
        val results = searchJson?.optJSONArray("results") ?: JSONArray()
        if (results.length() > 0) {
            // Only the first search hit is used, with no match scoring, and it is copied into a
            // new JSONObject.
            item = JSONObject(results.getJSONObject(0).toString())
        }
    }

    if (item == null) return null

    val jsonItem = item!!
    // Falls back to the incoming slug when "surl" is absent or blank.
    val canonicalSurl = jsonItem.optString("surl", slug).ifBlank { slug }
    // "category" takes precedence over "type", and "movie" is the default.
    val type = jsonItem.optString("category", jsonItem.optString("type", "movie"))

    // 3. Seasons and episodes
    val seasons = mutableListOf<MovieBoxEpisode>()
    val jsonSeasons = jsonItem.optJSONArray("seasons")
    // seasonsCount becomes the array length, including entries skipped as non-objects, not the
    // highest "se" value; each season expands to episodes 1..max_ep, so a max_ep of 0 adds none.
    val maxSeason = if (jsonSeasons != null && jsonSeasons.length() > 0) {
        for (i in 0 until jsonSeasons.length()) {
            val season = jsonSeasons.optJSONObject(i) ?: continue
            val sn = season.optInt("se", i + 1)
            val maxEp = season.optInt("max_ep", season.optInt("maxEp", 1))
            for (e in 1..maxEp) {
                seasons.add(MovieBoxEpisode(
                    id = "${cleanSlug}_${sn}_${e}",
                    name = "Episode $e",
                    se = sn,
                    ep = e
                ))
            }
        }
        jsonSeasons.length()
    } else {
        // Without a seasons array, a series gets one S1E1 placeholder keyed by canonicalSurl, and
        // seasonsCount is 1 for movies too.
        if (type.equals("series", ignoreCase = true) || jsonItem.optString("type").equals("series", ignoreCase = true)) {
            seasons.add(MovieBoxEpisode(
                id = "${canonicalSurl}_1_1",
                name = jsonItem.optString("title", slug),
                se = 1,
                ep = 1
            ))
        }
        1
    }

    // 4. Extract cast & photo placeholders
    val casts = mutableListOf<MovieBoxCastMember>()
    // A "cast_members" array is preferred over "stars"; unnamed entries are dropped, and the first
    // non-missing key among custerIcon, castIcon, avatarUrl and avatar fills all three photo
    // fields.
    val jsonCats = jsonItem.optJSONArray("cast_members") ?: jsonItem.optJSONArray("stars")
    if (jsonCats != null && jsonCats.length() > 0) {
        for (i in 0 until jsonCats.length()) {
            val c = jsonCats.optJSONObject(i) ?: continue
            val name = c.optString("name", "").trim()
            if (name.isNotBlank()) {
                val photoRaw = c.optString("custerIcon", c.optString("castIcon", c.optString("avatarUrl", c.optString("avatar", ""))))
                val character = c.optString("character", "Starring")
                val staffId = c.optString("staffId", "")
                casts.add(MovieBoxCastMember(
                    name = name,
                    character = character,
                    avatarUrl = photoRaw,
                    custerIcon = photoRaw,
                    castIcon = photoRaw,
                    staffId = staffId
                ))
            }
        }
    }

    // Name-only fallbacks run only when the structured cast produced no members: first a string
    // array under "cast", otherwise a delimited string.
    if (casts.isEmpty()) {
        val castsArr = jsonItem.optJSONArray("cast")
        if (castsArr != null && castsArr.length() > 0) {
            for (i in 0 until castsArr.length()) {
                val name = castsArr.optString(i, "").trim()
                if (name.isNotBlank()) {
                    // If encoding fails, the raw name goes into the avatar query.
                    val encodedName = try { URLEncoder.encode(name, "UTF-8") } catch (e: Exception) { name }
                    val backendPhotoUrl = "https://reelhaven.example/api/cast/avatar?name=$encodedName"
                    casts.add(MovieBoxCastMember(
                        name = name,
                        character = "Starring",
                        avatarUrl = backendPhotoUrl,
                        custerIcon = backendPhotoUrl,
                        castIcon = backendPhotoUrl
                    ))
                }
            }
        } else {
            val castStr = jsonItem.optString("cast", jsonItem.optString("starring", ""))
            if (castStr.isNotBlank()) {
                // "A, B; C" splits into three names, each getting a generated avatar URL.
                val names = castStr.split(",", ";").map { it.trim() }.filter { it.isNotBlank() }
                names.forEach { name ->
                    val encodedName = try { URLEncoder.encode(name, "UTF-8") } catch (e: Exception) { name }
                    val backendPhotoUrl = "https://reelhaven.example/api/cast/avatar?name=$encodedName"
                    casts.add(MovieBoxCastMember(
                        name = name,
                        character = "Starring",
                        avatarUrl = backendPhotoUrl,
                        custerIcon = backendPhotoUrl,
                        castIcon = backendPhotoUrl
                    ))
                }
            }
        }
    }

    // Primary image: the first cast member's icon, else the item's own icon or poster
    val heroCast = casts.firstOrNull()
    
    // The first cast member's photo is used if non-blank; otherwise the item's custerIcon, then
    // poster_url.
    val finalCusterIcon = heroCast?.custerIcon?.takeIf { it.isNotBlank() }
        ?: jsonItem.optString("custerIcon", jsonItem.optString("poster_url", ""))

    // Missing fields get fixed defaults: rating "8.5", placeholder director and starring text; a
    // blank trailer becomes null, and subjectId falls back to canonicalSurl only when the cleaned
    // slug is blank.
    return MovieBoxDetail(
        title = jsonItem.optString("title", jsonItem.optString("file_name", slug)),
        description = jsonItem.optString("plot", jsonItem.optString("description", "")),
        posterUrl = jsonItem.optString("poster_url", jsonItem.optString("thumbnail_url", "")),
        slug = canonicalSurl,
        subjectId = cleanSlug.ifBlank { canonicalSurl },
        rating = jsonItem.optString("imdb_rating", jsonItem.optString("rated", "8.5")),
        year = jsonItem.optString("year", ""),
        director = jsonItem.optString("director", "ReelHaven"),
        starring = jsonItem.optString("starring", "Featured Cast"),
        country = jsonItem.optString("country", ""),
        seasonsCount = maxSeason,
        episodes = seasons,
        trailerUrl = jsonItem.optString("trailer_url", jsonItem.optString("trailerUrl", "")).takeIf { it.isNotBlank() },
        castMembers = casts,
        custerIcon = finalCusterIcon
    )
}
