/*
 * Builds one list of co-watch search candidates for a query by gathering, in a fixed order, a
 * YouTube link parsed from the query, the co-watch backend search, an external catalog search, and
 * the view model's in-memory movies, channels, videos and courses. Every source feeds the local
 * pushCandidate, which shares the merged list and the seen set, so the first source to produce a
 * given type and id wins and later copies are dropped. filterKey decides which sources run, except
 * the backend search, which runs for every filter and is scoped by apiScope.
 */
package com.example.data

/**
 * The filterKey values tested here are ALL, YOUTUBE, MOVIES, CHANNELS and COURSES; any other value
 * leaves only the backend search active.
 */
suspend fun searchCoWatchMediaResults(
    cleanQ: String,
    filterKey: String,
    model: StreamingViewModel,
    apiScope: String
): List<CoWatchSearchCandidate> {
    val merged = mutableListOf<CoWatchSearchCandidate>()
    val seen = mutableSetOf<String>()

    fun pushCandidate(c: CoWatchSearchCandidate) {
        // The key joins type and id, so the same id under MOVIE and SERIES counts as two separate
        // entries.
        val key = "${c.mediaType}::${c.mediaId}"
        // seen.add is evaluated last, so a candidate rejected for a blank id or title never
        // reserves its key; on a repeated key it returns false and the later copy is dropped.
        if (c.mediaId.isNotBlank() && c.title.isNotBlank() && seen.add(key)) {
            merged.add(c)
        }
    }

    // 1. Parse a direct YouTube ID/URL out of the query
    var detectedYtId = ""
    // The ID extractor is only tried when the query mentions youtube or youtu.be; a plain text
    // query leaves detectedYtId empty and skips the direct entry.
    if (cleanQ.contains("youtube", ignoreCase = true) || cleanQ.contains("youtu.be", ignoreCase = true)) {
        detectedYtId = extractYouTubeVideoId(cleanQ)
    }
    // Added before any other source, so this entry outranks a backend or catalog video with the
    // same YOUTUBE id.
    if (detectedYtId.isNotBlank() && (filterKey == "ALL" || filterKey == "YOUTUBE")) {
        pushCandidate(
            CoWatchSearchCandidate(
                mediaId = detectedYtId,
                title = "YouTube Video ($detectedYtId)",
                mediaType = "YOUTUBE",
                subtitle = "Direct YouTube Stream",
                duration = "YouTube",
                posterUrl = "https://img.youtube.com/vi/$detectedYtId/hqdefault.jpg",
                streamUrl = "https://www.youtube.com/watch?v=$detectedYtId",
                colorHex = "#FF0000"
            )
        )
    }

    // 2. Query the co-watch search backend API
    model.requestGatewayJson(
        apiPath = "/api/co-watch/search",
        queryParams = mapOf("q" to cleanQ, "type" to apiScope, "limit" to "30")
    )?.let { data ->
        data.optJSONArray("items")?.let { arr ->
            for (i in 0 until arr.length()) {
                // Array entries that are not JSON objects are skipped.
                arr.optJSONObject(i)?.let { item ->
                    val id = item.optString("media_id", item.optString("id", ""))
                    // Type defaults to MOVIE and is uppercased, so "live_tv" becomes LIVE_TV and
                    // gets green; unrecognised types get the red default.
                    val type = item.optString("media_type", "MOVIE").uppercase()
                    val color = when (type) {
                        "LIVE_TV" -> "#00C853"
                        "YOUTUBE" -> "#FF0000"
                        "COURSE" -> "#3388FF"
                        else -> "#E50914"
                    }
                    // Items whose id resolved to an empty string are rejected here, while a
                    // missing title becomes Untitled and passes.
                    pushCandidate(
                        CoWatchSearchCandidate(
                            mediaId = id,
                            title = item.optString("title", "Untitled"),
                            mediaType = type,
                            subtitle = item.optString("subtitle", ""),
                            duration = item.optString("duration", if (type == "LIVE_TV") "LIVE Stream" else "HD"),
                            posterUrl = item.optString("image", ""),
                            streamUrl = item.optString("stream_url", ""),
                            colorHex = color
                        )
                    )
                }
            }
        }
    }

    // 2.5 Add external catalog movies & series (/api/external/search) when fewer than 8 were found
    if (cleanQ.isNotBlank() && (filterKey == "ALL" || filterKey == "MOVIES")) {
        // Counts only what the direct link and backend steps produced, since the local catalog
        // steps run later.
        val movieCount = merged.count { it.mediaType == "MOVIE" || it.mediaType == "SERIES" }
        // Example: if the backend returned 5 movies and 2 series, 7 < 8 and the external search
        // runs; with 8 or more it is skipped.
        if (movieCount < 8) {
            model.requestGatewayJson(
                apiPath = "/api/external/search",
                queryParams = mapOf("q" to cleanQ, "limit" to "20")
            )?.let { data ->
                data.optJSONArray("items")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        arr.optJSONObject(i)?.let { item ->
                            val rawId = item.optString("id", "")
                            if (rawId.isNotBlank()) {
                                // Ids are normalised to one prefixed form, e.g. "123" becomes
                                // "mb_123" while "mb_123" stays unchanged, so both spellings
                                // dedupe together.
                                val normalizedId = if (rawId.startsWith("mb_")) rawId else "mb_$rawId"
                                // A title blank in both fields makes pushCandidate drop the item.
                                val title = item.optString("title", item.optString("post_title", ""))
                                val rawType = item.optString("type", "")
                                val type = if (rawType.equals("series", ignoreCase = true)) "SERIES" else "MOVIE"
                                // With a blank year the subtitle "Global Catalog · " loses its
                                // trailing spaces and dot through trimEnd, leaving "Global
                                // Catalog".
                                val year = item.optString("year", "")
                                // The takeIf also covers a duration key that is present but empty.
                                val duration = item.optString("duration_formatted", "Full HD").takeIf { it.isNotBlank() } ?: "Full HD"
                                val poster = item.optString("poster_url", "")
                                
                                pushCandidate(
                                    CoWatchSearchCandidate(
                                        mediaId = normalizedId,
                                        title = title,
                                        mediaType = type,
                                        subtitle = "Global Catalog · $year".trimEnd(' ', '·'),
                                        duration = duration,
                                        posterUrl = poster,
                                        streamUrl = "",
                                        colorHex = "#E50914"
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // 3. Match local catalog items (Movies/Series)
    if (filterKey == "ALL" || filterKey == "MOVIES") {
        // A blank query matches every movie; take(20) applies before deduplication, so movies
        // already added by earlier steps still use up slots, and stream URLs under
        // /api/external/downloads are blanked.
        model._moviesList.value.filter { movie ->
            cleanQ.isBlank() || movie.title.contains(cleanQ, ignoreCase = true) || movie.category.contains(cleanQ, ignoreCase = true)
        }.take(20).forEach { movie ->
            pushCandidate(
                CoWatchSearchCandidate(
                    mediaId = movie.id,
                    title = movie.title,
                    mediaType = "MOVIE",
                    subtitle = "${movie.category} · Local/Catalog",
                    duration = movie.duration,
                    posterUrl = movie.imgUrl,
                    streamUrl = if (movie.streamUrl.startsWith("/api/external/downloads")) "" else movie.streamUrl,
                    colorHex = "#E50914"
                )
            )
        }
    }

    // 4. Match Live TV Channels
    if (filterKey == "ALL" || filterKey == "CHANNELS") {
        // At most 25 channels, with a blank query matching all of them.
        model._channelsList.value.filter { ch ->
            cleanQ.isBlank() || ch.name.contains(cleanQ, ignoreCase = true) || ch.category.contains(cleanQ, ignoreCase = true)
        }.take(25).forEach { ch ->
            pushCandidate(
                CoWatchSearchCandidate(
                    mediaId = ch.id,
                    title = ch.name,
                    mediaType = "LIVE_TV",
                    subtitle = "Live TV · ${ch.category}",
                    duration = "LIVE Stream",
                    posterUrl = ch.logoUrl,
                    streamUrl = ch.streamUrl,
                    colorHex = "#00C853"
                )
            )
        }
    }

    // 5. Match PlayTube Video Catalog
    if (filterKey == "ALL" || filterKey == "YOUTUBE") {
        // Search results come before home videos, so distinctBy keeps the search-result copy when
        // both share an id; a blank videoUrl is replaced by a watch URL built from the id.
        val combined = (model._youtubeSearchResults.value + model._youtubeHomeVideos.value).distinctBy { it.id }
        combined.filter { vid ->
            cleanQ.isBlank() || vid.title.contains(cleanQ, ignoreCase = true) || vid.channelName.contains(cleanQ, ignoreCase = true)
        }.take(20).forEach { vid ->
            pushCandidate(
                CoWatchSearchCandidate(
                    mediaId = vid.id,
                    title = vid.title,
                    mediaType = "YOUTUBE",
                    subtitle = "PlayTube · ${vid.channelName}",
                    duration = vid.duration,
                    posterUrl = vid.thumbnailUrl ?: "",
                    streamUrl = if (vid.videoUrl.isBlank()) "https://www.youtube.com/watch?v=${vid.id}" else vid.videoUrl,
                    colorHex = "#FF0000"
                )
            )
        }
    }

    // 6. Match EduCourses
    if (filterKey == "ALL" || filterKey == "COURSES") {
        // At most 15 courses; they carry no poster or stream URL.
        model._eduCourses.value.filter { crs ->
            cleanQ.isBlank() || crs.title.contains(cleanQ, ignoreCase = true) || crs.category.contains(cleanQ, ignoreCase = true)
        }.take(15).forEach { crs ->
            pushCandidate(
                CoWatchSearchCandidate(
                    mediaId = crs.id,
                    title = crs.title,
                    mediaType = "COURSE",
                    subtitle = crs.instructorName,
                    duration = crs.duration,
                    posterUrl = "",
                    streamUrl = "",
                    colorHex = "#3388FF"
                )
            )
        }
    }

    // toList returns a new list, so the caller cannot modify the merged buffer.
    return merged.toList()
}
