/*
 * Collects video lists and comments from several public video sources and maps each source's JSON
 * or feed XML into PlayTubeVideo objects. Trending, search and shorts try the official YouTube
 * Data API first when a key is available, then Invidious instances through executeWithFailover,
 * then Piped instances through executePipedWithFailover, and trending also tries a channel RSS
 * feed as a last stage. The Invidious instance list is rebuilt on each read of instances from
 * custom, built-in and gateway- or directory-supplied entries, with preferredInstance always
 * first. The object keeps shared mutable state: preferredInstance follows the last Invidious
 * instance that answered, lastSuccessSource names the source of the latest data, and a rejected
 * official key stays disabled until the gateway supplies a new one. Every network call uses
 * OkHttp's blocking execute, so each public method blocks its calling thread for as long as its
 * fallback chain runs.
 */
package com.example.data

import android.util.Log
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * A Kotlin object has a single process-wide instance, so every field below is shared by all
 * callers and threads.
 */
object InvidiousService {
    private const val TAG = "InvidiousService"
    /**
     * 1000 * 60 * 15 = 900,000 ms. The instances getter compares this against now - lastFetchTime
     * to decide when to refetch the dynamic list.
     */
    private const val CACHE_DURATION = 1000 * 60 * 15 // 15 minutes cache

    // Optional runtime Official YouTube Data API v3 key.
    var dynamicApiKey: String? = null
    @Volatile private var officialApiDisabledForSession: Boolean = false

    /**
     * Each successful fetch path overwrites this label with the source that answered. A fallback
     * chain that ends with nothing sets it to the "unavailable" text. The initial value is what
     * callers see before any fetch succeeds.
     */
    var lastSuccessSource: String = "YouTube public embed catalog"

    /**
     * The key is disabled only for HTTP 400, 401 or 403 responses whose body contains one of four
     * markers. For example, a 403 whose body mentions only quotaExceeded leaves the key active, so
     * the next call tries the official API again. A null body is treated as empty and never
     * disables the key.
     */
    private fun disableInvalidOfficialKey(code: Int, body: String?) {
        // Lowercasing with Locale.ROOT keeps the match independent of the device language. The
        // markers are written in lowercase, so a body containing keyInvalid matches "keyinvalid".
        val b = (body ?: "").lowercase(Locale.ROOT)
        if (code == 400 || code == 401 || code == 403) {
            if (b.contains("api key not valid") || b.contains("keyinvalid") || b.contains("badrequest") || b.contains("accessnotconfigured")) {
                officialApiDisabledForSession = true
                lastSuccessSource = "YouTube public fallback (official key invalid)"
                Log.w(TAG, "Official YouTube API key rejected; disabling it for this app session")
            }
        }
    }

    /**
     * Returns null while the key is disabled for the session. Otherwise it returns dynamicApiKey
     * when that value is non-blank. A null result sends fetchTrending, search and fetchShorts
     * straight to the Invidious and Piped fallbacks.
     */
    private fun getYouTubeApiKey(): String? {
        if (officialApiDisabledForSession) return null
        if (!dynamicApiKey.isNullOrBlank()) return dynamicApiKey
        val localKey = try {
            "YOUR_YOUTUBE_API_KEY_HERE"
        } catch (e: Exception) {
            null
        }
        if (!localKey.isNullOrBlank() && !localKey.contains("YOUR_YOUTUBE_API_KEY_HERE")) return localKey
        return null
    }

    /**
     * Placed at the front of instances. executeWithFailover replaces it with whichever instance
     * last returned usable JSON when autoSwitchOnFailure is true, and syncWithGatewayConfig may
     * also overwrite it. Setting it to null removes the pinning.
     */
    var preferredInstance: String? = "${com.example.BuildConfig.GATEWAY_URL}/invidious"
    /**
     * When this is false and preferredInstance is non-null, executeWithFailover tries only the
     * preferred instance and never rewrites preferredInstance.
     */
    var autoSwitchOnFailure: Boolean = true

    /**
     * Entries added here go after preferredInstance but ahead of the built-in and fetched
     * instances. Iterating a CopyOnWriteArrayList works on a snapshot, so building the combined
     * list while another thread adds entries does not throw ConcurrentModificationException.
     */
    val customInstances = CopyOnWriteArrayList<String>()

    /**
     * The built-in order is the gateway's /invidious path, then the gateway root, then the
     * comma-separated config entries. Config entries are trimmed and blanks are dropped, so " a,
     * ,b" contributes ["a", "b"].
     */
    private val invidiousInstances = listOf(
        "${com.example.BuildConfig.GATEWAY_URL}/invidious",
        com.example.BuildConfig.GATEWAY_URL
    ) + com.example.BuildConfig.INVIDIOUS_INSTANCES.split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Filled by syncWithGatewayConfig or fetchDynamicInstances. It is replaced only by a non-empty
     * list, never emptied.
     */
    private var dynamicInstances: List<String> = emptyList()
    /**
     * Timestamp in ms of the last non-empty dynamic list. Its initial value of 0 makes the first
     * read of instances count as stale.
     */
    private var lastFetchTime: Long = 0
    
    /**
     * Reading this property can perform network calls (the gateway config and possibly the
     * instance directory), so one read may block for several seconds. distinct keeps the first
     * occurrence of each entry, which fixes the order as preferred, custom, built-in, then
     * dynamic. For example, preferred X, custom [Y] and built-in [X, Z] give [X, Y, Z].
     */
    val instances: List<String>
        get() {
            val now = System.currentTimeMillis()
            // When both lookups fail, dynamicInstances stays empty, so the next read tries the
            // network again instead of waiting 15 minutes.
            if (dynamicInstances.isEmpty() || now - lastFetchTime > CACHE_DURATION) {
                fetchDynamicInstances()
            }
            
            val combined = if (dynamicInstances.isNotEmpty()) {
                (customInstances + invidiousInstances + dynamicInstances).distinct()
            } else {
                (customInstances + invidiousInstances).distinct()
            }
            
            // The property is copied into a local val so the null check smart-casts even if
            // another thread changes preferredInstance meanwhile.
            val p = preferredInstance
            return if (p != null) {
                (listOf(p) + combined).distinct()
            } else {
                combined
            }
        }

    /**
     * Pings an Invidious instance and returns the response time in ms, or -2 on failure.
     */
    fun checkInstanceHealth(instanceUrl: String): Long {
        // The start time is taken before the request and client are built, so the measurement
        // includes that setup as well as the network round trip.
        val start = System.currentTimeMillis()
        return try {
            val request = Request.Builder()
                .url("$instanceUrl/api/v1/trending?limit=1")
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()

            // newBuilder shares the parent client's connection pool and dispatcher and changes
            // only the timeouts. This caps a dead instance at about 2 seconds for connecting plus
            // 2 seconds for reading.
            val shortClient = client.newBuilder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .build()

            // execute returns once the response headers arrive and the body is never read, so the
            // value returned is the time to headers. A non-2xx status returns -2, and exceptions
            // such as timeouts or malformed URLs also return -2 through the catch.
            shortClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return -2L
                System.currentTimeMillis() - start
            }
        } catch (e: Exception) {
            -2L
        }
    }

    // Optional config sync hook for dynamic keys/instance lists.
    fun syncWithGatewayConfig(gatewayUrl: String = com.example.BuildConfig.GATEWAY_URL) {
        // Any failure (network error, non-2xx status, missing or blank body, JSON that is not an
        // object) returns silently and leaves every setting unchanged. The three fields are
        // applied independently, so a response carrying only preferred_invidious changes only
        // preferredInstance.
        try {
            val request = Request.Builder()
                .url("$gatewayUrl/api/playtube-config")
                .header("User-Agent", "Mozilla/5.0 ExampleApp-Android")
                .build()
            // use closes the response on every path, including the early returns from inside the
            // lambda.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return
                val body = response.body?.string() ?: return
                if (body.isBlank()) return
                // JSONObject throws on a top-level array or HTML. The outer catch absorbs that.
                val root = JSONObject(body)
                val active = root.optString("active_key", "")
                if (active.isNotBlank()) {
                    dynamicApiKey = active
                    // Receiving a fresh key re-enables the official API, even after an earlier key
                    // was rejected in the same session.
                    officialApiDisabledForSession = false
                }
                val preferred = root.optString("preferred_invidious", "")
                if (preferred.isNotBlank()) preferredInstance = preferred
                val list = root.optJSONArray("invidious_instances")
                // Blank array entries are skipped. If none remain, the existing dynamic list and
                // its timestamp are kept.
                if (list != null && list.length() > 0) {
                    val l = mutableListOf<String>()
                    for (i in 0 until list.length()) {
                        val u = list.optString(i, "")
                        if (u.isNotBlank()) l.add(u)
                    }
                    if (l.isNotEmpty()) {
                        dynamicInstances = l
                        // Refreshing the timestamp makes the instances getter treat the list as
                        // fresh for the next 15 minutes.
                        lastFetchTime = System.currentTimeMillis()
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore and continue with local fallbacks.
        }
    }

    /**
     * The shared client uses a 3 s connect timeout and a 4 s read timeout, and every request
     * except the health check goes through it. It is used only inside methods, which run after the
     * object's initializers have finished, so its position below the other fields does not matter.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(4, TimeUnit.SECONDS)
        .build()

    /**
     * Asks the gateway first and falls back to the public instance directory. Directory results
     * are written to dynamicInstances only when at least one usable instance is found.
     */
    private fun fetchDynamicInstances() {
        syncWithGatewayConfig()
        // The directory is queried only while dynamicInstances is empty. Any list already present,
        // whether from the gateway call just made or from an earlier fetch, ends the method here.
        if (dynamicInstances.isNotEmpty()) return
        try {
            Log.d(TAG, "Fetching dynamic Invidious instances...")
            val request = Request.Builder()
                .url("${com.example.BuildConfig.INVIDIOUS_DIRECTORY_URL}/v1/instances?sort_by=type,health")
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val body = response.body?.string()
                    // A body starting with "<" is an HTML page rather than the expected JSON
                    // array, so it is skipped without parsing.
                    if (body != null && body.isNotBlank() && !body.trim().startsWith("<")) {
                        val jsonArray = JSONArray(body)
                        val fetched = mutableListOf<String>()
                        for (i in 0 until jsonArray.length()) {
                            // Each directory element is expected to be a two-item array whose
                            // second item describes the server. The per-element try lets one
                            // malformed element be skipped without losing the rest.
                            try {
                                val entry = jsonArray.getJSONArray(i)
                                val server = entry.getJSONObject(1)
                                val api = server.optBoolean("api", false)
                                val type = server.optString("type", "")
                                val uri = server.optString("uri", "")
                                // Only instances that offer the API over the https type are kept.
                                if (api && type == "https" && uri.isNotEmpty()) {
                                    // One trailing slash is removed because callers append paths
                                    // beginning with "/". A uri ending in "/" would otherwise
                                    // produce "//api/v1/…" when joined.
                                    val cleanUri = if (uri.endsWith("/")) uri.substring(0, uri.length - 1) else uri
                                    fetched.add(cleanUri)
                                }
                            } catch (e: Exception) {
                                // ignore
                            }
                        }
                        if (fetched.isNotEmpty()) {
                            dynamicInstances = fetched
                            lastFetchTime = System.currentTimeMillis()
                            Log.d(TAG, "Successfully loaded ${dynamicInstances.size} dynamic instances")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load dynamic instances, relying on static backups: ${e.message}")
        }
    }

    /**
     * Returns the first 2xx response body that is non-blank and does not start with "<", or null
     * when every tried instance fails. Reading instances here may itself trigger the gateway and
     * directory calls. The path must begin with "/" because the instance strings carry no trailing
     * slash.
     */
    internal fun executeWithFailover(path: String): String? {
        val p = preferredInstance
        val availableInstances = if (p != null && !autoSwitchOnFailure) listOf(p) else instances
        var attemptCount = 0
        // Counts every instance tried, including those that throw. For example, with ten instances
        // whose first six fail, the method returns null without contacting the seventh.
        val maxFailoverAttempts = 6 // Limit attempts to the top 6 instances

        for (instance in availableInstances) {
            // The check runs before the increment, so exactly six instances are tried at most.
            if (attemptCount >= maxFailoverAttempts) {
                Log.d(TAG, "Reached max failover limit of $maxFailoverAttempts attempts. Stopping.")
                break
            }
            val fullUrl = "$instance$path"
            Log.d(TAG, "Attempting Invidious fetch: $fullUrl")
            attemptCount++
            try {
                val request = Request.Builder()
                    .url(fullUrl)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    .build()

                // use is inline, so the return body inside it both closes the response and exits
                // executeWithFailover.
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val body = response.body?.string()
                        // A 2xx response with an empty or blank body falls through with no log and
                        // the loop moves on to the next instance.
                        if (!body.isNullOrBlank()) {
                            val trimmed = body.trim()
                            // HTML in a 2xx response is counted as a failure, the same as an error
                            // status.
                            if (trimmed.startsWith("<")) {
                                Log.w(TAG, "Instance $instance returned HTML instead of JSON (Cloudflare/Error). Trying next instance...")
                            } else {
                                Log.d(TAG, "Successfully fetched from $instance")
                                // substringAfter returns the whole string when "://" is missing,
                                // so an instance without a scheme is shown unchanged.
                                lastSuccessSource = "Invidious (${instance.substringAfter("://")})"
                                // Promoting the working instance puts it first in the next
                                // instances list, so later calls try it before the others.
                                if (autoSwitchOnFailure && preferredInstance != instance) {
                                    preferredInstance = instance
                                }
                                return body
                            }
                        }
                    } else {
                        Log.w(TAG, "Failed fetch from $instance: ${response.code}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching from $instance: ${e.message}")
            }
        }
        return null
    }
    
    /**
     * Read once from the build configuration, trimmed, with blanks dropped. Unlike the Invidious
     * list, it has no dynamic refresh and no preferred entry. An empty config makes
     * executePipedWithFailover return null immediately.
     */
    private val PIPED_INSTANCES = com.example.BuildConfig.PIPED_INSTANCES.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    
    /**
     * Follows the same acceptance rules as executeWithFailover: a 2xx status, a non-blank body,
     * and no leading "<". It tries at most four instances in their fixed config order and never
     * changes preferredInstance.
     */
    internal fun executePipedWithFailover(path: String): String? {
        var attemptCount = 0
        val maxFailoverAttempts = 4

        for (instance in PIPED_INSTANCES) {
            if (attemptCount >= maxFailoverAttempts) {
                Log.d(TAG, "Reached max Piped failover limit of $maxFailoverAttempts attempts. Stopping.")
                break
            }
            val fullUrl = "$instance$path"
            Log.d(TAG, "Attempting Piped fetch: $fullUrl")
            attemptCount++
            try {
                val request = Request.Builder()
                    .url(fullUrl)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    .build()

                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val body = response.body?.string()
                        if (!body.isNullOrBlank()) {
                            val trimmed = body.trim()
                            if (trimmed.startsWith("<")) {
                                Log.w(TAG, "Piped instance $instance returned HTML instead of JSON. Trying next...")
                            } else {
                                Log.d(TAG, "Successfully fetched Piped from $instance")
                                lastSuccessSource = "Piped (${instance.substringAfter("://")})"
                                return body
                            }
                        }
                    } else {
                        Log.w(TAG, "Failed fetch Piped from $instance: ${response.code}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching Piped from $instance: ${e.message}")
            }
        }
        return null
    }

    /**
     * Tries the stages in order: official API, Invidious, Piped, RSS. A stage that yields an empty
     * list counts as a failure and moves on, just like a network or parse error. Only when every
     * stage comes back empty does it set the unavailable label and return an empty list.
     */
    fun fetchTrending(): List<PlayTubeVideo> {
        val apiKey = getYouTubeApiKey()
        if (apiKey != null) {
            val apiVideos = fetchTrendingFromYouTubeApi(apiKey)
            if (apiVideos != null && apiVideos.isNotEmpty()) {
                return apiVideos
            }
        }

        // 1. Try Invidious
        val body = executeWithFailover("/api/v1/trending")
        if (body != null) {
            try {
                // The Invidious trending endpoint returns a JSON array. An object or error body
                // makes JSONArray throw, which is logged and treated as a failed stage.
                val jsonArray = JSONArray(body)
                val videos = parseVideoArray(jsonArray, "Trending")
                if (videos.isNotEmpty()) {
                    Log.d(TAG, "Loaded trending videos successfully from Invidious")
                    return videos
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing trending Invidious JSON: ${e.message}")
            }
        }
        
        // 2. Try Piped fallback
        Log.d(TAG, "Invidious trending failed, trying Piped fallback...")
        // Piped trending is requested for the US region and is also expected to be a bare array.
        val pipedBody = executePipedWithFailover("/trending?region=US")
        if (pipedBody != null) {
            try {
                val jsonArray = JSONArray(pipedBody)
                val videos = parsePipedVideoArray(jsonArray, "Trending")
                if (videos.isNotEmpty()) {
                    Log.d(TAG, "Loaded trending videos successfully from Piped fallback")
                    return videos
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing trending Piped JSON: ${e.message}")
            }
        }
        
        // 3. Try YouTube RSS Feed (Last resort backup)
        val rssVideos = fetchYouTubeRssFeed()
        // fetchYouTubeRssFeed sets its own lastSuccessSource label when it finds entries.
        if (rssVideos.isNotEmpty()) {
            return rssVideos
        }
        
        lastSuccessSource = "YouTube public fallback unavailable"
        return emptyList()
    }

    /**
     * &amp; is replaced last, so a double-escaped "&amp;lt;" becomes "&lt;" rather than "<". Only
     * these five named entities and &#39; are decoded, and any other numeric entity stays as
     * written.
     */
    private fun unescapeXml(text: String): String =
        text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&")

    /**
     * Parses the feed with regular expressions instead of an XML parser. Entries missing a video
     * id or a title are skipped. If an exception occurs partway through, the videos collected so
     * far are still returned. Duration, upload time and subscriber count come from constants, and
     * the avatar reuses the video thumbnail.
     */
    fun fetchYouTubeRssFeed(channelId: String = "UCBR8-60-B28hp2BmDPdntcQ", categoryLabel: String = "Trending"): List<PlayTubeVideo> {
        val videos = mutableListOf<PlayTubeVideo>()
        try {
            val fullUrl = "${com.example.BuildConfig.YOUTUBE_RSS_URL}/feeds/videos.xml?channel_id=$channelId"
            val request = Request.Builder()
                .url(fullUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                .build()

            client.newCall(request).execute().use { response ->
                val xml = response.body?.string()
                // The body is read before the status check. The stream can be consumed only once,
                // so it is held in xml.
                if (response.isSuccessful && !xml.isNullOrBlank()) {
                    // Parse XML entries
                    val entryRegex = Regex("<entry>(.*?)</entry>", RegexOption.DOT_MATCHES_ALL)
                    val videoIdRegex = Regex("<yt:videoId>(.*?)</yt:videoId>")
                    // Searched only inside an entry's text, so the feed-level <title> outside the
                    // entries is never taken as a video title.
                    val titleRegex = Regex("<title>(.*?)</title>")
                    val authorRegex = Regex("<name>(.*?)</name>")
                    val viewsRegex = Regex("views=\"(\\d+)\"")
                    
                    val entries = entryRegex.findAll(xml)
                    for (entryMatch in entries) {
                        val entryText = entryMatch.groupValues[1]
                        val videoId = videoIdRegex.find(entryText)?.groupValues?.get(1) ?: ""
                        val title = unescapeXml(titleRegex.find(entryText)?.groupValues?.get(1) ?: "")
                        val author = unescapeXml(authorRegex.find(entryText)?.groupValues?.get(1) ?: "YouTube Creator")
                        // When no views="digits" attribute is present, the count falls back to
                        // 124000, which formatViews turns into "124.0K views".
                        val viewsStr = viewsRegex.find(entryText)?.groupValues?.get(1) ?: "124000"
                        val viewsLong = viewsStr.toLongOrNull() ?: 124000L
                        
                        if (videoId.isNotEmpty() && title.isNotEmpty()) {
                            val viewsFormatted = formatViews(viewsLong)
                            videos.add(
                                PlayTubeVideo(
                                    id = videoId,
                                    title = title,
                                    channelName = author,
                                    channelId = channelId,
                                    description = title,
                                    viewCount = viewsFormatted,
                                    duration = "3:45", // hardcoded duration for RSS
                                    uploadTime = "recently",
                                    videoUrl = "https://www.youtube.com/watch?v=$videoId",
                                    category = categoryLabel,
                                    thumbnailUrl = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg",
                                    channelAvatar = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg",
                                    subscriberCount = "1.2M"
                                )
                            )
                        }
                    }
                    // The label is changed only when at least one entry was parsed.
                    if (videos.isNotEmpty()) {
                        lastSuccessSource = "YouTube Official Feed"
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in fetchYouTubeRssFeed: ${e.message}")
        }
        return videos
    }

    /**
     * Tries the official API, then Invidious, then Piped. Unlike fetchTrending, there is no RSS
     * stage.
     */
    fun search(query: String): List<PlayTubeVideo> {
        val apiKey = getYouTubeApiKey()
        if (apiKey != null) {
            val apiVideos = searchFromYouTubeApi(query, apiKey)
            if (apiVideos != null && apiVideos.isNotEmpty()) {
                return apiVideos
            }
        }

        // Form encoding turns spaces into "+", so "cat videos" becomes "cat+videos". The official
        // API path encodes the raw query separately inside searchFromYouTubeApi.
        val encodedQuery = URLEncoder.encode(query, "UTF-8")
        
        // 1. Try Invidious
        val body = executeWithFailover("/api/v1/search?q=$encodedQuery&type=video")
        if (body != null) {
            try {
                val jsonArray = JSONArray(body)
                val videos = parseVideoArray(jsonArray, "Search Result")
                if (videos.isNotEmpty()) {
                    Log.d(TAG, "Search results successfully retrieved from Invidious")
                    return videos
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing search Invidious JSON: ${e.message}")
            }
        }
        
        // 2. Try Piped fallback
        Log.d(TAG, "Invidious search failed, trying Piped fallback...")
        val pipedBody = executePipedWithFailover("/search?q=$encodedQuery&filter=videos")
        if (pipedBody != null) {
            try {
                // Piped search may return either an object with an "items" array or a bare array,
                // so both shapes are accepted. An object without "items" yields an empty array,
                // and the stage then counts as failed.
                val jsonArray = if (pipedBody.trim().startsWith("{")) {
                    JSONObject(pipedBody).optJSONArray("items") ?: JSONArray()
                } else {
                    JSONArray(pipedBody)
                }
                val videos = parsePipedVideoArray(jsonArray, "Search Result")
                if (videos.isNotEmpty()) {
                    Log.d(TAG, "Search results successfully retrieved from Piped fallback")
                    return videos
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing search Piped JSON: ${e.message}")
            }
        }
        
        lastSuccessSource = "YouTube public fallback unavailable"
        return emptyList()
    }

    /**
     * Each query tries Invidious and then Piped before the next query is attempted. After that
     * come the popular feed and finally fetchTrending, each filtered by duration. The allowed
     * window widens along the way: 1..95 s, then 1..100 s, then 1..120 s twice. Official API
     * results are returned without any duration filter.
     */
    fun fetchShorts(): List<PlayTubeVideo> {
        val apiKey = getYouTubeApiKey()
        if (apiKey != null) {
            val apiVideos = fetchShortsFromYouTubeApi(apiKey)
            if (apiVideos != null && apiVideos.isNotEmpty()) {
                return apiVideos
            }
        }

        // Queries to try for shorts
        val queriesToTry = listOf("shorts", "trending shorts")
        
        for (q in queriesToTry) {
            val encodedQuery = URLEncoder.encode(q, "UTF-8")
            
            // 1. Try Invidious search
            val body = executeWithFailover("/api/v1/search?q=$encodedQuery&type=video")
            if (body != null) {
                try {
                    val jsonArray = JSONArray(body)
                    val videos = parseVideoArray(jsonArray, "Shorts")
                    // We only want short videos (up to 95 seconds)
                    val shorts = videos.filter { 
                        // parseDurationToSeconds reverses formatDuration. "1:35" gives 95 and is
                        // kept, while "1:36" gives 96 and is dropped. A zero result falls outside
                        // every range because each range starts at 1.
                        val secs = parseDurationToSeconds(it.duration)
                        secs in 1..95 
                    }
                    if (shorts.isNotEmpty()) {
                        Log.d(TAG, "Loaded shorts successfully from Invidious with query: $q")
                        return shorts
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing shorts JSON for query $q: ${e.message}")
                }
            }
            
            // 2. Try Piped fallback
            Log.d(TAG, "Invidious shorts failed for $q, trying Piped fallback...")
            val pipedBody = executePipedWithFailover("/search?q=$encodedQuery&filter=videos")
            if (pipedBody != null) {
                try {
                    val jsonArray = if (pipedBody.trim().startsWith("{")) {
                        JSONObject(pipedBody).optJSONArray("items") ?: JSONArray()
                    } else {
                        JSONArray(pipedBody)
                    }
                    val videos = parsePipedVideoArray(jsonArray, "Shorts")
                    val shorts = videos.filter {
                        val secs = parseDurationToSeconds(it.duration)
                        secs in 1..100
                    }
                    if (shorts.isNotEmpty()) {
                        Log.d(TAG, "Loaded shorts successfully from Piped fallback with query: $q")
                        return shorts
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing shorts Piped JSON for query $q: ${e.message}")
                }
            }
        }
        
        // 3. Popular feed fallback, keeping only short clips
        try {
            // The popular feed is fetched only from Invidious. It has no Piped counterpart.
            val popularBody = executeWithFailover("/api/v1/popular")
            if (popularBody != null) {
                val jsonArray = JSONArray(popularBody)
                val videos = parseVideoArray(jsonArray, "Shorts")
                val shorts = videos.filter {
                    val secs = parseDurationToSeconds(it.duration)
                    secs in 1..120 // 2 minutes or less for popular videos
                }
                if (shorts.isNotEmpty()) {
                    Log.d(TAG, "Successfully loaded dynamic shorts from popular feed fallback")
                    return shorts
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in fetchShorts popular fallback: ${e.message}")
        }
        
        // 4. Extremely last resort fallback (trending)
        try {
            // This repeats the whole fetchTrending chain, including another official API attempt,
            // and the returned videos keep the "Trending" category rather than "Shorts".
            val allTrending = fetchTrending()
            if (allTrending.isNotEmpty()) {
                val shorts = allTrending.filter {
                    val secs = parseDurationToSeconds(it.duration)
                    secs in 1..120
                }
                if (shorts.isNotEmpty()) {
                    Log.d(TAG, "Successfully loaded dynamic shorts from trending fallback")
                    return shorts
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in fetchShorts trending fallback: ${e.message}")
        }
        
        // Reached only after all four stages returned nothing within their duration windows.
        lastSuccessSource = "YouTube public fallback unavailable"
        return emptyList()
    }

    /**
     * Maps Invidious video objects into PlayTubeVideo. An item with no "type" is treated as a
     * video. Items of another type, items without a videoId, and items that fail to parse are each
     * skipped on their own.
     */
    private fun parseVideoArray(jsonArray: JSONArray, defaultCategory: String): List<PlayTubeVideo> {
        val list = mutableListOf<PlayTubeVideo>()
        for (i in 0 until jsonArray.length()) {
            try {
                val obj = jsonArray.getJSONObject(i)
                
                // Ensure it's a video, not a playlist or channel
                val type = obj.optString("type", "video")
                if (type != "video") continue
                
                val videoId = obj.optString("videoId").takeIf { it.isNotBlank() } ?: continue
                val title = obj.optString("title", "Untitled YouTube Video")
                val authorName = obj.optString("author", "YouTube Creator")
                val authorId = obj.optString("authorId", "youtube_channel")
                val description = obj.optString("description", "No description provided.")
                // A missing viewCount gives 0 and the text "0 views". A missing lengthSeconds
                // gives "0:00", which parses back to 0 seconds and is excluded by every shorts
                // filter.
                val viewCount = obj.optLong("viewCount", 0)
                val publishedText = obj.optString("publishedText", "recently")
                val durationSeconds = obj.optInt("lengthSeconds", 0)
                
                val formattedViews = formatViews(viewCount)
                val formattedDuration = formatDuration(durationSeconds)
                
                // Get profile avatar URL
                val avatarsArray = obj.optJSONArray("authorThumbnails")
                var avatarUrl: String? = null
                if (avatarsArray != null) {
                    if (avatarsArray.length() > 0) {
                        // Only the first author thumbnail is used. An entry without "url" gives an
                        // empty string, which becomes the emoji below.
                        avatarUrl = avatarsArray.optJSONObject(0)?.optString("url", "")
                    }
                }
                
                // If avatar url is something like "//yt3.ggpht..." prepend "https:"
                if (avatarUrl != null && avatarUrl.startsWith("//")) {
                    avatarUrl = "https:$avatarUrl"
                } else if (avatarUrl != null && avatarUrl.startsWith("/")) {
                    avatarUrl = "https://yewtu.be$avatarUrl"
                }
                
                list.add(
                    PlayTubeVideo(
                        id = videoId,
                        title = title,
                        channelName = authorName,
                        channelId = authorId,
                        description = description,
                        viewCount = formattedViews,
                        duration = formattedDuration,
                        uploadTime = publishedText,
                        videoUrl = "https://www.youtube.com/watch?v=$videoId",
                        category = defaultCategory,
                        channelAvatar = avatarUrl?.takeIf { it.isNotEmpty() } ?: "📺",
                        subscriberCount = "Subscribed Locally"
                    )
                )
            } catch (e: Exception) {
                // ignore
            }
        }
        return list
    }

    /**
     * Maps Piped items into PlayTubeVideo. The type must be "stream", "video" or empty, so channel
     * and playlist entries are skipped.
     */
    private fun parsePipedVideoArray(jsonArray: JSONArray, defaultCategory: String): List<PlayTubeVideo> {
        val list = mutableListOf<PlayTubeVideo>()
        for (i in 0 until jsonArray.length()) {
            try {
                val obj = jsonArray.getJSONObject(i)
                val type = obj.optString("type", "")
                if (type != "stream" && type != "video" && type.isNotEmpty()) continue
                
                // Piped identifies a video by its URL path rather than a separate id field.
                var videoId = obj.optString("url", "")
                if (videoId.isEmpty()) continue
                
                // Piped urls are like "/watch?v=VIDEO_ID"
                if (videoId.contains("?v=")) {
                    // For example, "/watch?v=ID&t=5" yields "ID", and "…watch/ID?x=1" yields "ID".
                    // A URL matching neither pattern is used whole as the id.
                    videoId = videoId.substringAfter("?v=").substringBefore("&")
                } else if (videoId.contains("watch/")) {
                    videoId = videoId.substringAfter("watch/").substringBefore("?")
                }
                
                if (videoId.isEmpty()) continue
                
                val title = obj.optString("title", "Untitled YouTube Video")
                val authorName = obj.optString("uploaderName", "YouTube Creator")
                val channelPath = obj.optString("uploaderUrl", "")
                // The last path segment of uploaderUrl is used, so "/channel/UCabc" gives "UCabc".
                val authorId = if (channelPath.isNotEmpty()) {
                    channelPath.substringAfterLast("/")
                } else {
                    "channel_id"
                }
                
                val description = obj.optString("shortDescription", "No description provided.")
                val viewCount = obj.optLong("views", 0L)
                val publishedText = obj.optString("uploadedDate", "recently")
                // Piped durations are plain seconds. Values of 0 or below format as "0:00".
                val durationSeconds = obj.optInt("duration", 0)
                
                val formattedViews = formatViews(viewCount)
                val formattedDuration = formatDuration(durationSeconds)
                
                val avatarUrl = obj.optString("uploaderAvatar", "")
                val finalAvatar = if (avatarUrl.isNotEmpty()) avatarUrl else "📺"
                
                list.add(
                    PlayTubeVideo(
                        id = videoId,
                        title = title,
                        channelName = authorName,
                        channelId = authorId,
                        description = description,
                        viewCount = formattedViews,
                        duration = formattedDuration,
                        uploadTime = publishedText,
                        videoUrl = "https://www.youtube.com/watch?v=$videoId",
                        category = defaultCategory,
                        channelAvatar = finalAvatar,
                        subscriberCount = "Subscribed Locally"
                    )
                )
            } catch (e: Exception) {
                // ignore
            }
        }
        return list
    }

    /**
     * Uses only Invidious, with no official API or Piped fallback. It returns the parsed
     * recommendedVideos array, or an empty list when the request fails, the body is not an object,
     * or the array is missing.
     */
    fun fetchRelatedVideos(videoId: String): List<PlayTubeVideo> {
        val body = executeWithFailover("/api/v1/videos/$videoId")
        if (body != null) {
            try {
                val obj = JSONObject(body)
                val relatedArray = obj.optJSONArray("recommendedVideos")
                if (relatedArray != null) {
                    return parseVideoArray(relatedArray, "Related")
                }
            } catch (e: Exception) {
                // ignore
            }
        }
        return emptyList()
    }

    /**
     * Returns the raw comment objects unparsed, so callers read their fields themselves. The catch
     * surrounds the whole loop, so one non-object element makes the entire call return an empty
     * list.
     */
    fun fetchVideoComments(videoId: String): List<JSONObject> {
        val body = executeWithFailover("/api/v1/comments/$videoId")
        if (body != null) {
            try {
                val obj = JSONObject(body)
                val commentsArray = obj.optJSONArray("comments")
                if (commentsArray != null) {
                    val list = mutableListOf<JSONObject>()
                    for (i in 0 until commentsArray.length()) {
                        list.add(commentsArray.getJSONObject(i))
                    }
                    return list
                }
            } catch (e: Exception) {
                // ignore
            }
        }
        return emptyList()
    }

    /**
     * For example, 3725 s gives "1:02:05" and 95 s gives "1:35". Hours appear only when the value
     * reaches 3600, and zero or negative input gives "0:00".
     */
    private fun formatDuration(seconds: Int): String {
        if (seconds <= 0) return "0:00"
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return if (h > 0) {
            String.format("%d:%02d:%02d", h, m, s)
        } else {
            String.format("%d:%02d", m, s)
        }
    }

    /**
     * Uses one decimal place with B, M or K suffixes. For example, 1,500,000 gives "1.5M views"
     * and 999 gives "999 views". String.format uses the default locale, so the decimal separator
     * follows the device settings.
     */
    private fun formatViews(views: Long): String {
        if (views <= 0) return "0 views"
        return when {
            views >= 1_000_000_000L -> String.format("%.1fB views", views / 1_000_000_000.0)
            views >= 1_000_000L -> String.format("%.1fM views", views / 1_000_000.0)
            views >= 1_000L -> String.format("%.1fK views", views / 1_000.0)
            else -> "$views views"
        }
    }

    /**
     * Converts an ISO 8601 duration by splitting on H, M and S in that order. For example,
     * "PT1H2M5S" gives "1:02:05", "PT45S" gives "0:45" and "PT4M" gives "4:00". "P0D" contains
     * none of the letters and gives "0:00".
     */
    private fun parseIso8601Duration(isoDuration: String): String {
        if (isoDuration.isBlank()) return "0:00"
        return try {
            var s = isoDuration.replace("PT", "")
            var h = 0
            var m = 0
            var sec = 0
            if (s.contains("H")) {
                // After each split, the remaining text moves on to the next unit. "2M5S" becomes m
                // = 2 with "5S" left over for the seconds step.
                val parts = s.split("H")
                h = parts[0].toIntOrNull() ?: 0
                s = if (parts.size > 1) parts[1] else ""
            }
            if (s.contains("M")) {
                val parts = s.split("M")
                m = parts[0].toIntOrNull() ?: 0
                s = if (parts.size > 1) parts[1] else ""
            }
            if (s.contains("S")) {
                val parts = s.split("S")
                sec = parts[0].toIntOrNull() ?: 0
            }
            if (h > 0) {
                String.format("%d:%02d:%02d", h, m, sec)
            } else if (m > 0 || sec > 0) {
                String.format("%d:%02d", m, sec)
            } else {
                "0:00"
            }
        } catch (e: Exception) {
            "0:00"
        }
    }

    /**
     * Keeps the first ten characters, which for an ISO 8601 timestamp is the year-month-day part,
     * and prefixes "on ". The "recently" default passed in by the caller is only eight characters
     * long, so it comes back as "recently".
     */
    private fun parsePublishedAt(publishedAt: String): String {
        return try {
            if (publishedAt.length >= 10) {
                val datePart = publishedAt.substring(0, 10)
                "on $datePart"
            } else {
                "recently"
            }
        } catch (e: Exception) {
            "recently"
        }
    }

    /**
     * Accepts both official API item shapes. Search results carry "id" as an object with videoId,
     * while video list results carry "id" as a plain string. Items without a snippet are skipped.
     * Missing statistics or contentDetails give "0 views" and "0:00".
     */
    private fun parseYouTubeApiVideoList(items: JSONArray, defaultCategory: String): List<PlayTubeVideo> {
        val videos = mutableListOf<PlayTubeVideo>()
        for (i in 0 until items.length()) {
            try {
                val item = items.getJSONObject(i)
                
                var videoId = ""
                val idObj = item.optJSONObject("id")
                if (idObj != null) {
                    videoId = idObj.optString("videoId", "")
                } else {
                    videoId = item.optString("id", "")
                }
                
                if (videoId.isEmpty()) continue
                
                val snippet = item.optJSONObject("snippet") ?: continue
                val title = snippet.optString("title", "Untitled YouTube Video")
                val channelTitle = snippet.optString("channelTitle", "YouTube Creator")
                val channelId = snippet.optString("channelId", "youtube_channel")
                val description = snippet.optString("description", "No description provided.")
                val publishedAt = snippet.optString("publishedAt", "recently")
                val formattedDate = parsePublishedAt(publishedAt)
                
                val statistics = item.optJSONObject("statistics")
                // statistics is absent from search-endpoint items, which is one reason the search
                // and shorts paths fetch video details before parsing.
                val viewCount = statistics?.optLong("viewCount", 0L) ?: 0L
                val formattedViews = formatViews(viewCount)
                
                val contentDetails = item.optJSONObject("contentDetails")
                val isoDuration = contentDetails?.optString("duration", "") ?: ""
                val formattedDuration = if (isoDuration.isNotEmpty()) parseIso8601Duration(isoDuration) else "0:00"
                
                // The channel avatar here is a generated image URL built from the channel name, which
                // is URL-encoded so spaces and symbols stay valid.
                val avatarUrl = "https://ui-avatars.com/api/?name=${URLEncoder.encode(channelTitle, "UTF-8")}&background=random&color=fff"
                
                videos.add(
                    PlayTubeVideo(
                        id = videoId,
                        title = title,
                        channelName = channelTitle,
                        channelId = channelId,
                        description = description,
                        viewCount = formattedViews,
                        duration = formattedDuration,
                        uploadTime = formattedDate,
                        videoUrl = "https://www.youtube.com/watch?v=$videoId",
                        category = defaultCategory,
                        channelAvatar = avatarUrl,
                        subscriberCount = "Verified Creator"
                    )
                )
            } catch (e: Exception) {
                // ignore single item parsing errors
            }
        }
        return videos
    }

    /**
     * Returns null rather than an empty list whenever it yields nothing (error status, blank body,
     * no items, no parsable videos, or an exception), and the caller then moves on to Invidious.
     * Requests the mostPopular chart for the US region with up to 25 results.
     */
    private fun fetchTrendingFromYouTubeApi(apiKey: String): List<PlayTubeVideo>? {
        return try {
            val encodedUrl = "${com.example.BuildConfig.YOUTUBE_API_URL}/youtube/v3/videos?part=snippet,statistics,contentDetails&chart=mostPopular&maxResults=25&regionCode=US&key=$apiKey"
            Log.d(TAG, "Fetching trending from the Official YouTube API")
            val request = Request.Builder()
                .url(encodedUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                .build()

            val response = client.newCall(request).execute()
            // The return videos inside use is an inline-lambda return that exits the function
            // after closing the response.
            response.use { res ->
                if (res.isSuccessful) {
                    val body = res.body?.string()
                    if (!body.isNullOrBlank()) {
                        val obj = JSONObject(body)
                        val items = obj.optJSONArray("items")
                        if (items != null) {
                            val videos = parseYouTubeApiVideoList(items, "Trending")
                            if (videos.isNotEmpty()) {
                                lastSuccessSource = "Official YouTube Data API v3"
                                return videos
                            }
                        }
                    }
                } else {
                    val body = res.body?.string()
                    // The body of a failed response is passed on so that a rejected key disables
                    // the official API for the rest of the session.
                    disableInvalidOfficialKey(res.code, body)
                    Log.e(TAG, "Official YouTube API trending failed with code ${res.code}")
                }
            }
            null
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching trending from YouTube API: ${e.message}")
            null
        }
    }

    /**
     * Makes two requests. The search endpoint supplies up to 25 video ids, and the videos endpoint
     * then returns snippet, statistics and duration for those ids in one call. If the detail
     * request fails, the method returns null instead of falling back to the snippet-only search
     * data. Only a failed first request is checked for an invalid key.
     */
    private fun searchFromYouTubeApi(query: String, apiKey: String): List<PlayTubeVideo>? {
        return try {
            val encodedQuery = URLEncoder.encode(query, "UTF-8")
            val encodedUrl = "${com.example.BuildConfig.YOUTUBE_API_URL}/youtube/v3/search?part=snippet&q=$encodedQuery&type=video&maxResults=25&key=$apiKey"
            Log.d(TAG, "Searching the Official YouTube API")
            val request = Request.Builder()
                .url(encodedUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                .build()

            val response = client.newCall(request).execute()
            response.use { res ->
                if (res.isSuccessful) {
                    val body = res.body?.string()
                    if (!body.isNullOrBlank()) {
                        val obj = JSONObject(body)
                        val items = obj.optJSONArray("items")
                        if (items != null) {
                            val videoIds = mutableListOf<String>()
                            for (i in 0 until items.length()) {
                                val item = items.optJSONObject(i)
                                // Non-video results and items lacking an id object give an empty
                                // string and are skipped.
                                val id = item?.optJSONObject("id")?.optString("videoId", "") ?: ""
                                if (id.isNotEmpty()) {
                                    videoIds.add(id)
                                }
                            }
                            if (videoIds.isNotEmpty()) {
                                // Fetch detailed info (views, thumbnails, durations) for these IDs
                                val commaSeparatedIds = videoIds.joinToString(",")
                                val detailedUrl = "${com.example.BuildConfig.YOUTUBE_API_URL}/youtube/v3/videos?part=snippet,statistics,contentDetails&id=$commaSeparatedIds&key=$apiKey"
                                val detailedRequest = Request.Builder()
                                    .url(detailedUrl)
                                    .build()
                                val detailedResponse = client.newCall(detailedRequest).execute()
                                detailedResponse.use { detailRes ->
                                    if (detailRes.isSuccessful) {
                                        val detailBody = detailRes.body?.string()
                                        if (!detailBody.isNullOrBlank()) {
                                            val detailObj = JSONObject(detailBody)
                                            val detailItems = detailObj.optJSONArray("items")
                                            if (detailItems != null) {
                                                val videos = parseYouTubeApiVideoList(detailItems, "Search Result")
                                                if (videos.isNotEmpty()) {
                                                    lastSuccessSource = "Official YouTube Data API v3"
                                                    return videos
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    val body = res.body?.string()
                    disableInvalidOfficialKey(res.code, body)
                    Log.w(TAG, "Official YouTube API search failed with code ${res.code}")
                }
            }
            null
        } catch (e: Exception) {
            Log.e(TAG, "Error in searchFromYouTubeApi: ${e.message}")
            null
        }
    }

    /**
     * Follows the same two-request pattern as searchFromYouTubeApi with a fixed query. The
     * videoDuration=short search parameter narrows the results, and the parsed durations are not
     * filtered again afterwards.
     */
    private fun fetchShortsFromYouTubeApi(apiKey: String): List<PlayTubeVideo>? {
        return try {
            val query = URLEncoder.encode("shorts trending", "UTF-8")
            val encodedUrl = "${com.example.BuildConfig.YOUTUBE_API_URL}/youtube/v3/search?part=snippet&q=$query&type=video&videoDuration=short&maxResults=25&key=$apiKey"
            Log.d(TAG, "Fetching Shorts from the Official YouTube API")
            val request = Request.Builder()
                .url(encodedUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                .build()

            val response = client.newCall(request).execute()
            response.use { res ->
                if (res.isSuccessful) {
                    val body = res.body?.string()
                    if (!body.isNullOrBlank()) {
                        val obj = JSONObject(body)
                        val items = obj.optJSONArray("items")
                        if (items != null) {
                            val videoIds = mutableListOf<String>()
                            for (i in 0 until items.length()) {
                                val item = items.optJSONObject(i)
                                val id = item?.optJSONObject("id")?.optString("videoId", "") ?: ""
                                if (id.isNotEmpty()) {
                                    videoIds.add(id)
                                }
                            }
                            if (videoIds.isNotEmpty()) {
                                val commaSeparatedIds = videoIds.joinToString(",")
                                val detailedUrl = "${com.example.BuildConfig.YOUTUBE_API_URL}/youtube/v3/videos?part=snippet,statistics,contentDetails&id=$commaSeparatedIds&key=$apiKey"
                                val detailedRequest = Request.Builder()
                                    .url(detailedUrl)
                                    .build()
                                val detailedResponse = client.newCall(detailedRequest).execute()
                                detailedResponse.use { detailRes ->
                                    if (detailRes.isSuccessful) {
                                        val detailBody = detailRes.body?.string()
                                        if (!detailBody.isNullOrBlank()) {
                                            val detailObj = JSONObject(detailBody)
                                            val detailItems = detailObj.optJSONArray("items")
                                            if (detailItems != null) {
                                                val videos = parseYouTubeApiVideoList(detailItems, "Shorts")
                                                if (videos.isNotEmpty()) {
                                                    lastSuccessSource = "Official YouTube Data API v3"
                                                    return videos
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    val body = res.body?.string()
                    disableInvalidOfficialKey(res.code, body)
                    Log.w(TAG, "Official YouTube API Shorts failed with code ${res.code}")
                }
            }
            null
        } catch (e: Exception) {
            Log.e(TAG, "Error in fetchShortsFromYouTubeApi: ${e.message}")
            null
        }
    }

    /**
     * Turns formatted "h:mm:ss", "m:ss" or plain-seconds text back into seconds. For example, "45"
     * gives 45, "1:35" gives 95 and "1:02:05" gives 3725. "LIVE", text with more than three parts,
     * and non-numeric parts count as 0, and a 0 result excludes the video from every shorts
     * filter.
     */
    private fun parseDurationToSeconds(duration: String): Int {
        if (duration == "LIVE") return 0
        val parts = duration.split(":")
        return try {
            when (parts.size) {
                1 -> parts[0].toIntOrNull() ?: 0
                2 -> {
                    val m = parts[0].toIntOrNull() ?: 0
                    val s = parts[1].toIntOrNull() ?: 0
                    m * 60 + s
                }
                3 -> {
                    val h = parts[0].toIntOrNull() ?: 0
                    val m = parts[1].toIntOrNull() ?: 0
                    val s = parts[2].toIntOrNull() ?: 0
                    h * 3600 + m * 60 + s
                }
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }
}
