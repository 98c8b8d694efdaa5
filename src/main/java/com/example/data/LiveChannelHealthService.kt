/*
 * Checks whether live channel stream URLs really serve media by sending a ranged HTTP GET and
 * following HLS playlists down to a segment. verifiedChannels runs verify for every channel, with
 * at most 16 probes at once, and keeps only the online channels. verify shares a five-minute
 * per-URL cache of Results across all callers, and force skips reading it. probe recurses through
 * nested playlists, and readPrefix caps how much of each body is read. Network and parsing errors
 * come back as offline Results instead of being thrown.
 */
package com.example.data

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import okhttp3.OkHttpClient
import okhttp3.Request

object LiveChannelHealthService {
    data class Result(
        val online: Boolean,
        val statusCode: Int = 0,
        val reason: String = "",
        val checkedAt: Long = System.currentTimeMillis(),
    )

    private data class CacheEntry(val result: Result, val expiresAt: Long)

    /**
     * 300000 ms cache lifetime; MAX_BYTES of 65536 gives the Range header "bytes=0-65535".
     */
    private const val CACHE_MS = 5 * 60 * 1000L
    private const val MAX_BYTES = 64 * 1024
    private val cache = ConcurrentHashMap<String, CacheEntry>()
    private val client = OkHttpClient.Builder()
        .connectTimeout(4, TimeUnit.SECONDS)
        .readTimeout(6, TimeUnit.SECONDS)
        .callTimeout(8, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    suspend fun verifiedChannels(channels: List<LiveChannel>, force: Boolean = false): List<LiveChannel> = coroutineScope {
        // One coroutine is started per channel, but the semaphore lets only 16 of them probe at
        // the same time.
        val gate = Semaphore(16)
        channels.map { channel ->
            async(Dispatchers.IO) {
                gate.acquire()
                try { channel to verify(channel.streamUrl, force) } finally { gate.release() }
            }
        }.awaitAll().filter { it.second.online }.map { it.first }
    }

    suspend fun verify(url: String, force: Boolean = false): Result = withContext(Dispatchers.IO) {
        // Blank URLs are rejected before the cache is touched and are never cached.
        if (url.isBlank()) return@withContext Result(false, reason = "Stream URL missing")
        val now = System.currentTimeMillis()
        val cached = cache[url]
        if (!force && cached != null && cached.expiresAt > now) return@withContext cached.result
        // Offline results are cached too, so a failed URL stays offline for five minutes unless
        // force is set.
        probe(url, depth = 0).also { cache[url] = CacheEntry(it, now + CACHE_MS) }
    }

    // Follows nested HLS playlists (master -> variant -> segment) up to a fixed depth.
    private fun probe(url: String, depth: Int): Result {
        // Depths 0 to 3 are probed, so one verify makes at most four requests.
        if (depth > 3) return Result(false, reason = "Playlist nesting limit reached")
        return try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0 Mobile Safari/537.36")
                .header("Accept", "application/vnd.apple.mpegurl,application/x-mpegURL,video/*,*/*;q=0.8")
                .header("Range", "bytes=0-${MAX_BYTES - 1}")
                .build()
            client.newCall(request).execute().use { response ->
                val status = response.code
                // A 206 Partial Content reply to the Range header counts as successful.
                if (!response.isSuccessful) return Result(false, status, "Upstream HTTP $status")
                val contentType = response.header("Content-Type").orEmpty().substringBefore(';').lowercase()
                val bytes = readPrefix(response.body?.byteStream(), MAX_BYTES)
                val text = bytes.toString(Charsets.UTF_8).trimStart('\uFEFF', ' ', '\r', '\n', '\t')
                val finalUrl = response.request.url
                // The first 2048 characters, the Content-Type and the final path after redirects
                // can each mark a response as HLS.
                val looksLikeHls = text.take(2048).contains("#EXTM3U") ||
                    contentType.contains("mpegurl") || finalUrl.encodedPath.endsWith(".m3u8", ignoreCase = true)
                if (!looksLikeHls) {
                    val finalPath = finalUrl.encodedPath.lowercase()
                    val mediaContent = contentType.startsWith("video/") || contentType.startsWith("audio/") ||
                        contentType.contains("octet-stream") || contentType.contains("mp2t") ||
                        listOf(".ts", ".m4s", ".mp4", ".mkv", ".aac", ".mp3", ".webm").any(finalPath::endsWith)
                    // A direct media response needs at least 512 bytes plus a media type or
                    // extension, so a 300-byte video/mp2t body is rejected.
                    return if (bytes.size >= 512 && mediaContent) Result(true, status, "Media verified")
                    else Result(false, status, "Not a media response")
                }
                // A response flagged as HLS only by its type or extension must still contain the
                // #EXTM3U marker.
                if (!text.take(2048).contains("#EXTM3U")) return Result(false, status, "Upstream returned a non-HLS response")
                val playlistLines = text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toList()
                if (playlistLines.isEmpty()) return Result(false, status, "Empty HLS playlist")
                // Master playlists go to their first variant and media playlists to their last
                // segment, resolved against the final URL.
                val target = finalUrl.resolve(if (text.contains("#EXT-X-STREAM-INF")) playlistLines.first() else playlistLines.last())
                    ?: return Result(false, status, "Invalid HLS resource URL")
                probe(target.toString(), depth + 1)
            }
        } catch (error: Exception) {
            // statusCode stays 0 here because no response was read.
            Result(false, reason = "Connection failed: ${error.javaClass.simpleName}")
        }
    }

    private fun readPrefix(input: InputStream?, limit: Int): ByteArray {
        if (input == null) return ByteArray(0)
        return input.use { stream ->
            val output = ByteArrayOutputStream(minOf(limit, 16 * 1024))
            val buffer = ByteArray(8 * 1024)
            while (output.size() < limit) {
                // Each read is capped to the space left, so after 61440 bytes at most 4096 more
                // are read and the output never passes limit.
                val read = stream.read(buffer, 0, minOf(buffer.size, limit - output.size()))
                if (read <= 0) break
                output.write(buffer, 0, read)
            }
            output.toByteArray()
        }
    }
}
