/*
 * Fetches one video's JSON from the gateway and turns it into a list of playable streams plus a
 * metadata record. load() resolves the base URL, tries the direct video path and then an alternate
 * path, and returns empty streams with null metadata if no JSON comes back. Streams come from the
 * streams array, or from a single stream_url when that array yields nothing. Cast is read from
 * cast_members or stars, else from a plain cast array or a delimited string. The first cast avatar
 * feeds the cover image of the metadata.
 */
package com.example.data

import java.net.URLEncoder

/**
 * Loads the stream list and metadata of a video from the gateway.
 * Returns [streams, metaDetail]; metaDetail is null if the id is blank or no video was found.
 */
class VideoMetadataAndStreams(
    private val videoIdOrSlug: String,
    private val viewModel: StreamingViewModel,
    private val baseUrl: String
) {
    /** @return Pair(streams, metaDetail) — metaDetail may be null */
    fun load(): Pair<List<StreamSource>, MovieBoxDetail?> {
        // A blank id short-circuits before any request is made.
        if (videoIdOrSlug.isBlank()) return emptyList<StreamSource>() to null
        // An explicit baseUrl wins, and a blank one falls back to the view model's gateway URL. A
        // base that cannot be normalized ends the load with no result.
        val base = viewModel.normalizeGatewayBaseUrl(baseUrl.ifBlank { viewModel.gatewayBaseUrl })
            ?: return emptyList<StreamSource>() to null
        val result = mutableListOf<StreamSource>()
        var meta: MovieBoxDetail? = null
        val vid = videoIdOrSlug.trim()
        // The trimmed id is URL-encoded so characters such as spaces or slashes cannot break the
        // request path.
        val encoded = URLEncoder.encode(vid, "UTF-8")
        // First attempt: the id as a direct video path segment.
        var json = viewModel.requestGatewayJson("/api/videos/$encoded", baseUrl = base)
        if (json == null) {
            val hasPrefix = vid.startsWith("")
            if (hasPrefix) {
                json = viewModel.requestGatewayJson("/api/videos/${vid.removePrefix("")}", baseUrl = base)
            } else {
                // Otherwise the id is looked up through the by-surl route.
                json = viewModel.requestGatewayJson("/api/videos/by-surl/$encoded", baseUrl = base)
            }
        }
        // Both lookups failed, so there is nothing to parse.
        if (json == null) {
            return emptyList<StreamSource>() to null
        }

        val videoRaw = json
        val streamsArray = videoRaw.optJSONArray("streams")
        if (streamsArray != null && streamsArray.length() > 0) {
            for (i in 0 until streamsArray.length()) {
                // Items that are not objects or have a blank url are skipped, so the result may be
                // shorter than the array.
                val item = streamsArray.optJSONObject(i) ?: continue
                val u = item.optString("url", "")
                if (u.isNotBlank()) {
                    val streamUrl = if (u.startsWith("http://") || u.startsWith("https://")) u else "$base/${u.trimStart(*charArrayOf())}"
                    result.add(
                        StreamSource(
                            resolution = item.optString("resolution", ""),
                            format = item.optString("format", ""),
                            url = streamUrl,
                            size = item.optLong("size_bytes", 0),
                            codec = item.optString("codec", "")
                        )
                    )
                }
            }
        }
        // stream_url is preferred, and streamUrl is only consulted when stream_url is absent.
        val primaryRaw = videoRaw.optString("stream_url", videoRaw.optString("streamUrl", ""))
        // The single primary stream is used only when the streams array produced no entries.
        if (result.isEmpty() && primaryRaw.isNotBlank()) {
            val primary = if (primaryRaw.startsWith("http://") || primaryRaw.startsWith("https://")) primaryRaw else "$base/${primaryRaw.trimStart(*charArrayOf())}"
            val pf = if (primary.contains("")) "" else ""
            result.add(StreamSource("", "", pf, primary))
        }

        // ---- Metadata (cast_members, stars) ----
        val castList = mutableListOf<MovieBoxCastMember>()
        // cast_members is used when present as an array; otherwise stars is tried.
        val castArray = videoRaw.optJSONArray("cast_members") ?: videoRaw.optJSONArray("stars")
        if (castArray != null && castArray.length() > 0) {
            for (i in 0 until castArray.length()) {
                val item = castArray.optJSONObject(i) ?: continue
                val name = item.optString("name", "").trim()
                if (name.isNotBlank()) {
                    // Each nested default applies only when the outer key is absent, so a present
                    // but empty custerIcon still yields an empty avatar rather than falling
                    // through to castIcon.
                    val avatar = item.optString("custerIcon", item.optString("castIcon", item.optString("avatarUrl", item.optString("avatar", ""))))
                    // The one avatar URL fills all four image slots, and the role defaults to
                    // Starring.
                    castList.add(MovieBoxCastMember(name, item.optString("character", "Starring"), avatar, avatar, avatar, avatar, item.optString("staffId", "")))
                }
            }
        }
        // Fallback: plain cast array, or a comma/semicolon separated cast string
        if (castList.isEmpty()) {
            // optJSONArray returns null when cast is not an array, so a missing, string-valued or
            // empty cast value falls through to the string branch below.
            val castNames = videoRaw.optJSONArray("cast")
            if (castNames != null && castNames.length() > 0) {
                for (i in 0 until castNames.length()) {
                    val name = castNames.optString(i, "").trim()
                    if (name.isNotBlank()) {
                        // Each name gets an avatar URL built from its encoded form; if encoding
                        // throws, the raw name is used instead.
                        val encName = try { URLEncoder.encode(name, "UTF-8") } catch(e: Exception) { name }
                        val castUrl = "https://media-gateway.example/api/cast/avatar?name=$encName"
                        castList.add(MovieBoxCastMember(name, "Starring", castUrl, castUrl, castUrl, castUrl))
                    }
                }
            } else {
                val castStr = videoRaw.optString("cast", videoRaw.optString("starring", ""))
                if (castStr.isNotBlank()) {
                    // Splits on both commas and semicolons and drops blanks, so 'A, B;;C' becomes
                    // A, B and C.
                    val names = castStr.split(",", ";").map { it.trim() }.filter { it.isNotBlank() }
                    for (name in names) {
                        val encName = try { URLEncoder.encode(name, "UTF-8") } catch(e: Exception) { name }
                        val castUrl = "https://media-gateway.example/api/cast/avatar?name=$encName"
                        castList.add(MovieBoxCastMember(name, "Starring", castUrl, castUrl, castUrl, castUrl))
                    }
                }
            }
        }

        // The cover prefers the first cast member's non-blank custerIcon, then the top-level
        // custerIcon, then poster_url.
        val detailCov = castList.take(1).firstOrNull()?.custerIcon?.takeIf { it.isNotBlank() }
            ?: videoRaw.optString("custerIcon", videoRaw.optString("poster_url", ""))

        // Metadata is always built once JSON was received. Missing keys get fixed defaults such as
        // rating 8.0, year 2024 and one season, and episodes are left empty.
        meta = MovieBoxDetail(
            title = videoRaw.optString("title", videoRaw.optString("file_name", "Movie")),
            description = videoRaw.optString("plot", videoRaw.optString("synopsis", "")),
            posterUrl = videoRaw.optString("poster_url", videoRaw.optString("thumbnail_url", "")).ifBlank { null },
            slug = videoRaw.optString("slug", vid),
            subjectId = videoRaw.optString("subject_id", videoRaw.optString("", vid)),
            rating = videoRaw.optString("rating", "8.0"),
            year = videoRaw.optString("year", videoRaw.optString("releaseYear", "2024")),
            director = videoRaw.optString("director", "").ifBlank { null },
            starring = videoRaw.optString("cast", "").ifBlank { null },
            country = videoRaw.optString("country", "").ifBlank { null },
            seasonsCount = videoRaw.optInt("seasons_count", 1),
            episodes = emptyList(),
            trailerUrl = videoRaw.optString("trailer_url", videoRaw.optString("trailerUrl", "")).ifBlank { null },
            castMembers = castList,
            custerIcon = detailCov
        )

        // Streams may be empty here while the metadata is still non-null.
        return result to meta
    }
}
