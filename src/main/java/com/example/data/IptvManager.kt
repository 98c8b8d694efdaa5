/*
 * Downloads M3U playlists over HTTP and turns them into LiveChannel lists. fetchPlaylist enqueues
 * an asynchronous OkHttp call and hands its outcome to the onResult callback, which OkHttp invokes
 * on its own callback thread; errors reach the caller only as an empty list. parseM3uContent walks
 * the text line by line, pairing each #EXTINF metadata line with the URL line after it, using
 * parseExtInfAttributes for key="value" pairs and pickRandomColor for a name-based accent. For
 * URLs containing index.m3u, the parsed list is narrowed by two channel-name substrings, and two
 * fixed channels are substituted when nothing matches.
 */
package com.example.data

import android.util.Log
import com.example.BuildConfig
import java.io.IOException
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object IptvManager {

    private const val TAG = "IptvManager"
    /**
     * One client is reused for every fetch, so all calls share its connection pool and dispatcher.
     */
    private val client = OkHttpClient()

    /**
     * Describes a preset playlist; fetchPlaylist does not read category itself and takes the
     * category separately as defaultCategory.
     */
    data class IptvPlaylistSource(
        val name: String,
        val url: String,
        val category: String
    )

    // IPTV-org playlists available via GitHub
    // The last entry is filtered for Star Jalsha and Zee Bangla in fetchPlaylist
    val PRESETS = listOf(
        IptvPlaylistSource(
            name = "IPTV-org: News Channels",
            url = "${BuildConfig.IPTV_ORG_URL}/iptv/categories/news.m3u",
            category = "News"
        ),
        IptvPlaylistSource(
            name = "IPTV-org: Sports Mix",
            url = "${BuildConfig.IPTV_ORG_URL}/iptv/categories/sports.m3u",
            category = "Sports"
        ),
        IptvPlaylistSource(
            name = "IPTV-org: Music Feeds",
            url = "${BuildConfig.IPTV_ORG_URL}/iptv/categories/music.m3u",
            category = "Music"
        ),
        IptvPlaylistSource(
            name = "IPTV-org: Kids & Cartoons",
            url = "${BuildConfig.IPTV_ORG_URL}/iptv/categories/kids.m3u",
            category = "Kids"
        ),
        IptvPlaylistSource(
            name = "IPTV-org: Movie Feeds",
            url = "${BuildConfig.IPTV_ORG_URL}/iptv/categories/movies.m3u",
            category = "Movies"
        ),
        IptvPlaylistSource(
            name = "IPTV-org: Bangladesh Local",
            url = "${BuildConfig.IPTV_ORG_URL}/iptv/countries/bd.m3u",
            category = "Bangladesh"
        ),
        IptvPlaylistSource(
            name = "IPTV-org: USA Broadcasts",
            url = "${BuildConfig.IPTV_ORG_URL}/iptv/countries/us.m3u",
            category = "USA"
        ),
        IptvPlaylistSource(
            name = "IPTV-org: Star Jalsha & Zee Bangla",
            url = "${BuildConfig.IPTV_ORG_URL}/iptv/index.m3u",
            category = "Entertainment"
        )
    )

    /**
     * Returns at once; each shown path ends in onResult, with an empty list for network errors,
     * non-2xx codes, unreadable or blank bodies and parse exceptions.
     */
    fun fetchPlaylist(url: String, defaultCategory: String = "IPTV-org", onResult: (List<LiveChannel>) -> Unit) {
        Log.i(TAG, "Fetching playlist: $url")
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36")
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Failed downloading playlist: ${e.message}", e)
                onResult(emptyList())
            }

            override fun onResponse(call: Call, response: Response) {
                // isSuccessful covers codes 200 to 299; anything else is treated as no channels.
                if (!response.isSuccessful) {
                    Log.e(TAG, "Server returned failure code: ${response.code}")
                    response.close()
                    onResult(emptyList())
                    return
                }

                val body = try {
                    // A null body becomes an empty string, which the blank check below then turns
                    // into an empty result.
                    response.body?.string() ?: ""
                } catch (e: IOException) {
                    Log.e(TAG, "Failed reading playlist body: ${e.message}", e)
                    response.close()
                    onResult(emptyList())
                    return
                }
                if (body.isBlank()) {
                    Log.w(TAG, "Received empty playlist body content.")
                    onResult(emptyList())
                    return
                }

                // Parsing and filtering sit inside this try so that any runtime exception yields
                // an empty list instead of escaping the callback.
                try {
                    val channels = parseM3uContent(body, defaultCategory)
                    
                    // Specific custom selection features for index.m3u (filtering Star Jalsha and Zee Bangla)
                    val filteredChannels = if (url.contains("index.m3u", ignoreCase = true)) {
                        // The match is a case-insensitive substring test on the name and applies
                        // to any URL containing index.m3u, not only the preset; takeIf turns an
                        // empty match list into null so the elvis supplies the two fixed entries,
                        // e.g. a playlist with no matching names yields exactly those two.
                        channels.filter { 
                            it.name.contains("Star Jalsha", ignoreCase = true) || 
                            it.name.contains("Zee Bangla", ignoreCase = true) 
                        }.takeIf { it.isNotEmpty() } ?: run {
                            // Fallback stream profiles when no channel name matches the filter
                            listOf(
                                LiveChannel(
                                    id = "star_jalsha_dynamic",
                                    name = "Star Jalsha HD (Live)",
                                    logoAccent = androidx.compose.ui.graphics.Color(0xFFE50914),
                                    category = "Entertainment",
                                    country = "India",
                                    language = "Bengali",
                                    currentProgram = "Serial Mega Episode: Live Stream",
                                    currentProgDescription = "Star Jalsha live broadcasting the highest rated serials, reality shows, and dramas from West Bengal.",
                                    currentProgTime = "24 Hours Live",
                                    progress = 0.45f,
                                    streamUrl = "${BuildConfig.RAW_GITHUB_URL}/site-streaming/live-streams/main/star_jalsha.m3u8",
                                    logoUrl = "${BuildConfig.IPTV_ORG_URL}/images/languages/ben.png"
                                ),
                                LiveChannel(
                                    id = "zee_bangla_dynamic",
                                    name = "Zee Bangla HD (Live)",
                                    logoAccent = androidx.compose.ui.graphics.Color(0xFF00FFC4),
                                    category = "Entertainment",
                                    country = "India",
                                    language = "Bengali",
                                    currentProgram = "Zee Bangla Special Broadcast",
                                    currentProgDescription = "Zee Bangla live broadcast with non-stop daily soaps, reality games, and megaserial events.",
                                    currentProgTime = "24 Hours Live",
                                    progress = 0.55f,
                                    streamUrl = "${BuildConfig.RAW_GITHUB_URL}/site-streaming/live-streams/main/zee_bangla.m3u8",
                                    logoUrl = "${BuildConfig.IPTV_ORG_URL}/images/languages/ben.png"
                                )
                            )
                        }
                    } else {
                        // Playlists whose URL lacks index.m3u are returned as parsed, unfiltered.
                        channels
                    }

                    Log.i(TAG, "Successfully parsed ${filteredChannels.size} channels from playlist.")
                    onResult(filteredChannels)
                } catch (e: Exception) {
                    Log.e(TAG, "Error during M3U parsing: ${e.message}", e)
                    onResult(emptyList())
                }
            }
        })
    }

    /**
     * Splits on newline; trimming each line also strips a trailing carriage return, so CRLF files
     * parse the same. A non-null currentExtInf means an #EXTINF line is waiting for its URL; other
     * lines starting with # (such as #EXTM3U) are skipped without clearing it, a URL with no
     * pending #EXTINF is dropped, and a second #EXTINF before any URL replaces the first.
     */
    fun parseM3uContent(m3uContent: String, defaultCategory: String): List<LiveChannel> {
        val channels = mutableListOf<LiveChannel>()
        val lines = m3uContent.split("\n")

        var currentExtInf: Map<String, String>? = null
        var currentName = ""

        for (line in lines) {
            val trimmedLine = line.trim()
            if (trimmedLine.isEmpty()) continue

            if (trimmedLine.startsWith("#EXTINF:")) {
                // Parse metadata details
                currentExtInf = parseExtInfAttributes(trimmedLine)
                // The display name is the text after the last comma, e.g. `#EXTINF:-1 tvg-id="a.b"
                // group-title="News",Channel One` gives "Channel One"; with no comma, or a comma
                // as the final character, it falls back to tvg-name, then tvg-id, then a fixed
                // label.
                val nameIdx = trimmedLine.lastIndexOf(',')
                currentName = if (nameIdx != -1 && nameIdx < trimmedLine.length - 1) {
                    trimmedLine.substring(nameIdx + 1).trim()
                } else {
                    currentExtInf["tvg-name"] ?: currentExtInf["tvg-id"] ?: "IPTV Channel"
                }
            } else if (!trimmedLine.startsWith("#")) {
                // URL Line
                val extInf = currentExtInf
                if (extInf != null) {
                    // An empty or missing tvg-id gets "iptv_" plus the first eight characters of a
                    // random UUID, so such entries receive different ids on each parse.
                    val id = extInf["tvg-id"]?.takeIf { it.isNotEmpty() } ?: "iptv_${UUID.randomUUID().toString().take(8)}"
                    val logoUrl = extInf["tvg-logo"] ?: ""
                    val groupTitle = extInf["group-title"] ?: ""
                    // An empty or absent group-title falls back to the caller's defaultCategory.
                    val finalCategory = if (groupTitle.isNotEmpty()) groupTitle else defaultCategory

                    channels.add(
                        LiveChannel(
                            id = id,
                            name = currentName,
                            logoAccent = pickRandomColor(currentName),
                            category = finalCategory,
                            country = extInf["countryCode"] ?: "Global",
                            language = extInf["languageCode"] ?: "English",
                            currentProgram = "HLS Stream Broadcast Feed",
                            currentProgDescription = "Playing live community streams integrated from IPTV-org repository database configurations.",
                            currentProgTime = "24 Hours Live",
                            progress = 0.5f,
                            streamUrl = trimmedLine,
                            logoUrl = logoUrl
                        )
                    )
                    // Reset next Row parsing state
                    currentExtInf = null
                    // Clearing both values keeps a later URL line from reusing this entry's
                    // metadata.
                    currentName = ""
                }
            }
        }

        return channels
    }

    /**
     * Collects every key="value" pair whose key uses letters, digits, hyphens or underscores and
     * whose value has no embedded quote; unquoted values are not captured, and a repeated key
     * keeps its last value, e.g. `tvg-id="x" tvg-logo=""` gives tvg-id=x and tvg-logo as an empty
     * string.
     */
    private fun parseExtInfAttributes(line: String): Map<String, String> {
        val attributes = mutableMapOf<String, String>()
        // Regex matches attribute="value"
        val regex = "([a-zA-Z0-9\\-_]+)=\"([^\"]*)\"".toRegex()
        val matches = regex.findAll(line)
        for (match in matches) {
            val key = match.groupValues[1]
            val value = match.groupValues[2]
            attributes[key] = value
        }
        return attributes
    }

    /**
     * Deterministic despite the name: the same seed string always maps to the same one of the
     * seven colors, so a channel keeps its accent across parses.
     */
    private fun pickRandomColor(seed: String): androidx.compose.ui.graphics.Color {
        val hashCode = seed.hashCode()
        val colors = listOf(
            androidx.compose.ui.graphics.Color(0xFFE50914), // Red
            androidx.compose.ui.graphics.Color(0xFF2979FF), // Blue
            androidx.compose.ui.graphics.Color(0xFF00C853), // Green
            androidx.compose.ui.graphics.Color(0xFFFF9100), // Orange
            androidx.compose.ui.graphics.Color(0xFFD602EE), // Purple
            androidx.compose.ui.graphics.Color(0xFF00B0FF), // Light Blue
            androidx.compose.ui.graphics.Color(0xFF00FFC4)  // Aqua
        )
        // The remainder keeps the sign of the hash, so abs brings it into 0..6; e.g. a hash of -10
        // gives -10 % 7 = -3, index 3, the orange entry.
        val index = Math.abs(hashCode % colors.size)
        return colors[index]
    }
}
