package com.example.data

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object LiveTvPreloadManager {

    private const val TAG = "LiveTvPreloadManager"
    private const val CACHE_DIR = "swapnoflix_livetv_cache"
    private const val MAX_CACHE_SIZE = 250L * 1024 * 1024 // 250 MB cache
    private const val PRELOAD_THROTTLE_MS = 45000L // Throttle preload updates to max once every 45s per channel

    // Buffer tuning parameters
    const val TARGET_BUFFER_BYTES = 32 * 1024 * 1024 // 32MB
    
    // Buffer durations for live playback
    const val LIVE_MIN_BUFFER_MS = 20000   // 20s minimum buffer
    const val LIVE_MAX_BUFFER_MS = 60000   // 60s maximum buffer
    const val LIVE_START_BUFFER_MS = 2000  // 2s start threshold
    /**
     * DefaultLoadControl.Builder needs start and rebuffer <= min buffer <= max buffer. Here that
     * is 2000 and 4000 <= 20000 <= 60000; if this breaks, the builder throws.
     */
    const val LIVE_REBUFFER_MS = 4000      // 4s rebuffer
    const val LIVE_BACK_BUFFER_MS = 10000  // 10s back-buffer
    
    // Live Target Offset metrics for Live Configuration
    const val LIVE_TARGET_OFFSET_MS = 18000L // Start playback 18s behind the live edge
    /**
     * LiveConfiguration needs min <= target <= max. Here that is 8000 <= 18000 <= 60000.
     */
    const val LIVE_MIN_OFFSET_MS = 8000L     // Stay at least 8s behind the live edge
    const val LIVE_MAX_OFFSET_MS = 60000L    // Fall at most 60s behind the live edge
    
    // Performance observables
    private val _isPreloadActive = MutableStateFlow(false)
    val isPreloadActive: StateFlow<Boolean> = _isPreloadActive.asStateFlow()
    
    private val _preloadedChannelIds = MutableStateFlow<Set<String>>(emptySet())
    val preloadedChannelIds: StateFlow<Set<String>> = _preloadedChannelIds.asStateFlow()

    private val preloadedTimestamps = ConcurrentHashMap<String, Long>()

    /**
     * Volatile lets the unlocked read before the synchronized block see a fully published cache.
     */
    @Volatile
    private var simpleCache: SimpleCache? = null
    
    /**
     * SupervisorJob keeps one failed preload from cancelling the scope. IO suits the blocking
     * network reads.
     */
    private val preloadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Gets or initializes the global SimpleCache instance for Live TV stream payloads.
     * Thread-safe singleton to prevent lock conflicts when opening the cache file.
     */
    @Synchronized
    fun getCache(context: Context): SimpleCache {
        // SimpleCache locks its folder, so a second instance on the same directory throws. The
        // single cached instance prevents that. The @Synchronized and inner synchronized use the
        // same monitor, and that is reentrant.
        return simpleCache ?: synchronized(this) {
            simpleCache ?: run {
                val cacheDir = File(context.cacheDir, CACHE_DIR)
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs()
                }
                val evictor = LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE)
                val cache = SimpleCache(cacheDir, evictor)
                simpleCache = cache
                Log.i(TAG, "Initialized 250MB Live TV segment cache at: ${cacheDir.absolutePath}")
                cache
            }
        }
    }

    /**
     * Deletes the entire Live TV media cache to free disk space and clean state.
     */
    fun clearCache(context: Context) {
        try {
            val cacheDir = File(context.cacheDir, CACHE_DIR)
            if (cacheDir.exists()) {
                cacheDir.deleteRecursively()
                cacheDir.mkdirs()
                Log.i(TAG, "Cleared Live TV segment cache.")
            }
            // The preload bookkeeping is reset even if the directory did not exist, so every
            // channel is preloaded again on the next call.
            _preloadedChannelIds.value = emptySet()
            preloadedTimestamps.clear()
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing Live TV cache: ${e.message}", e)
        }
    }

    /**
     * Creates an HTTP data source factory for IPTV/Live-TV streams
     * with headers, redirect allowance, and long timeout durations.
     */
    fun getHttpDataSourceFactory(): DefaultHttpDataSource.Factory {
        // Cross-protocol redirects let http to https hops be followed. With keep-POST, a 302 does
        // not turn a POST into a GET.
        return DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0 Mobile Safari/537.36 SwapnoFlix-LiveTV/2.0")
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(30000)
            .setKeepPostFor302Redirects(true)
            .setDefaultRequestProperties(
                mapOf(
                    "Accept" to "*/*",
                    "Connection" to "keep-alive"
                )
            )
    }

    /**
     * Returns a data source factory that routes playback through the 250MB cache.
     */
    fun getCacheDataSourceFactory(context: Context): CacheDataSource.Factory {
        val cache = getCache(context)
        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context, getHttpDataSourceFactory()))
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR) // Bypass the cache when it fails
    }

    /**
     * Creates a DefaultLoadControl for Live TV (IPTV) streams.
     * Uses 20-60s dynamic buffering, low start/rebuffer thresholds, and a 32MB target buffer.
     */
    fun createLiveLoadControl(): DefaultLoadControl {
        // Because time is prioritised over size, the 20 s minimum is still filled after 32 MB are
        // buffered.
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                LIVE_MIN_BUFFER_MS,         // 20s min buffer
                LIVE_MAX_BUFFER_MS,         // 60s max buffer
                LIVE_START_BUFFER_MS,       // 2s start
                LIVE_REBUFFER_MS            // 4s rebuffer
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .setBackBuffer(LIVE_BACK_BUFFER_MS, true) // keep 10s back-buffer in memory (fast backward jumps)
            .setTargetBufferBytes(TARGET_BUFFER_BYTES) // 32 MB
            .build()
    }

    /**
     * Factory to create a tuned Live ExoPlayer instance.
     */
    fun createLivePlayer(context: Context): ExoPlayer {
        val trackSelector = DefaultTrackSelector(context).apply {
            val builder = buildUponParameters()
            // Prefer standard HLS/DASH capabilities but allow quality fallbacks
            builder.setAllowVideoMixedMimeTypeAdaptiveness(true)
            builder.setAllowVideoNonSeamlessAdaptiveness(true)
            // Select a track even if it exceeds constraints or renderer capabilities
            builder.setExceedVideoConstraintsIfNecessary(true)
            builder.setExceedRendererCapabilitiesIfNecessary(true)
            setParameters(builder.build())
        }

        // PREFER tries extension decoders before platform ones. Decoder fallback tries the next
        // decoder when the first fails to initialise.
        val renderersFactory = DefaultRenderersFactory(context)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            .setEnableDecoderFallback(true)

        // Playback reads through the segment cache, so segments preloaded for a neighbouring channel are used;
        // playlists are read past it, so a live playlist's refreshes bring its new segments
        val cacheFactory = getCacheDataSourceFactory(context)
        val directFactory = DefaultDataSource.Factory(context, getHttpDataSourceFactory())
        val dataSourceFactory = DataSource.Factory { PlaylistBypassDataSource(cacheFactory.createDataSource(), directFactory.createDataSource()) }
        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setDataSourceFactory(dataSourceFactory)

        return ExoPlayer.Builder(context, renderersFactory)
            .setLoadControl(createLiveLoadControl())
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(mediaSourceFactory)
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()
    }

    /**
     * Builds a tailored MediaItem with Live Configuration settings, forced MIME-types,
     * and structured sync/offsets based on stream metrics.
     */
    fun buildLiveMediaItem(channel: LiveChannel): MediaItem {
        return buildLiveMediaItem(channel.streamUrl, channel.id)
    }

    fun buildLiveMediaItem(url: String, channelId: String = ""): MediaItem {
        val cleanUrl = url.trim()
        val builder = MediaItem.Builder()
            .setUri(Uri.parse(cleanUrl))
            .setMediaId(channelId)

        // Live offsets synchronization:
        // LIVE_TARGET_OFFSET_MS = 18000L (18 seconds behind the live edge during normal play)
        // LIVE_MIN_OFFSET_MS = 8000L (never closer than 8 seconds to the live edge)
        // LIVE_MAX_OFFSET_MS = 60000L (never more than 60 seconds behind the live edge)
        val liveConfig = MediaItem.LiveConfiguration.Builder()
            .setTargetOffsetMs(LIVE_TARGET_OFFSET_MS)
            .setMinOffsetMs(LIVE_MIN_OFFSET_MS)
            .setMaxOffsetMs(LIVE_MAX_OFFSET_MS)
            .setMinPlaybackSpeed(1.0f)
            .setMaxPlaybackSpeed(1.0f)
            .build()
        
        builder.setLiveConfiguration(liveConfig)

        // Detect stream type and set proper MIME types
        // The host is not looked at, and a known extension of the file itself decides ("movie.mp4/index.m3u8"
        // is M3U8, "hls/seg.ts" is TS). Without one, branch order decides ties among the substring matches of
        // the path, e.g. "hls/live" is M3U8.
        val path = (Uri.parse(cleanUrl).path ?: cleanUrl).lowercase()
        val extension = path.substringAfterLast('/').substringAfterLast('.', "")
        val lowercaseUrl = if (extension in setOf("mpd", "mp4", "m3u8", "m3u", "ts")) ".$extension" else path
        when {
            lowercaseUrl.endsWith(".mpd") || lowercaseUrl.contains(".mpd") -> {
                builder.setMimeType(MimeTypes.APPLICATION_MPD)
            }
            lowercaseUrl.endsWith(".mp4") || lowercaseUrl.contains(".mp4") -> {
                builder.setMimeType(MimeTypes.VIDEO_MP4)
            }
            lowercaseUrl.endsWith(".m3u8") || lowercaseUrl.contains(".m3u8") || 
            lowercaseUrl.contains("m3u") || lowercaseUrl.contains("hls") -> {
                builder.setMimeType(MimeTypes.APPLICATION_M3U8)
            }
            lowercaseUrl.endsWith(".ts") || lowercaseUrl.contains(".ts") -> {
                builder.setMimeType(MimeTypes.VIDEO_MP2T)
            }
            else -> {
                // Leave mime type unrestricted to allow automatic sniffing
            }
        }

        return builder.build()
    }

    /**
     * Pre-loads playback segments and manifest parts for channels directly adjacent to the currently selected 
     * channel. Builds local offline SimpleCache of segment inits to shorten the buffering wait on switching.
     */
    fun preloadAdjacentChannels(
        context: Context,
        currentChannel: LiveChannel,
        allChannels: List<LiveChannel>,
        lookaheadCount: Int = 2
    ) {
        val currentIndex = allChannels.indexOfFirst { it.id == currentChannel.id }
        // If the current channel is not in the list, nothing is preloaded.
        if (currentIndex == -1) return

        // Select up to lookaheadCount channels on each side, wrapping around the list
        val targetChannels = mutableListOf<LiveChannel>()
        for (offset in -lookaheadCount..lookaheadCount) {
            if (offset == 0) continue
            // Adding the list size before the modulo keeps negative offsets in range. For example,
            // with currentIndex 0, size 5 and offset -2, (0 - 2 + 5) % 5 = 3, the last-but-one
            // channel.
            val index = (currentIndex + offset + allChannels.size) % allChannels.size
            val target = allChannels[index]
            // In short lists the wrap lands back on the current channel, which is skipped. The
            // same neighbour can also be picked twice: with size 3 and lookahead 2, offsets -2 and
            // +1 both give the same index. The second pick is then throttled, but only if the
            // first succeeded.
            if (target.id != currentChannel.id) {
                targetChannels.add(target)
            }
        }

        // The list is empty when the current channel is the only one in it.
        if (targetChannels.isEmpty()) return

        preloadScope.launch {
            try {
                _isPreloadActive.value = true
                val dataSourceFactory = getCacheDataSourceFactory(context)

                for (channel in targetChannels) {
                    val streamUrl = channel.streamUrl.trim()
                    if (streamUrl.isBlank()) continue

                    // Throttling checks
                    val lastPreloadTime = preloadedTimestamps[channel.id] ?: 0L
                    // A channel with no entry counts as time 0, so it always passes. The timestamp
                    // is written only after a non-empty preload, so failed or empty channels are
                    // retried on the next call.
                    if (System.currentTimeMillis() - lastPreloadTime < PRELOAD_THROTTLE_MS) {
                        continue
                    }

                    try {
                        // This HLS test only looks for ".m3u8". URLs that buildLiveMediaItem tags
                        // as HLS through "m3u" or "hls" take the direct-stream path here.
                        val cachedBytes = if (streamUrl.contains(".m3u8", ignoreCase = true)) {
                            preloadHlsStream(dataSourceFactory, streamUrl)
                        } else {
                            preloadDirectStream(dataSourceFactory, streamUrl, 1024 * 1024) // cache 1 MB initial segment
                        }
                        // Only a non-empty preload marks a channel as preloaded.
                        if (cachedBytes > 0L) {
                            preloadedTimestamps[channel.id] = System.currentTimeMillis()
                            // A new set is assigned so StateFlow collectors see the change.
                            _preloadedChannelIds.value = _preloadedChannelIds.value + channel.id
                        } else {
                            Log.w(TAG, "Preload returned no data for channel ${channel.name}")
                        }
                        Log.d(TAG, "🔥 Preloaded & cached stream for ${channel.name} (${channel.id}): $cachedBytes bytes in SimpleCache")
                    } catch (e: Exception) {
                        Log.w(TAG, "Preload failed for channel ${channel.name}: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Preload adjacent channels exception: ${e.message}", e)
            } finally {
                _isPreloadActive.value = false
            }
        }
    }

    /**
     * Downloads HLS manifest and real chunk files into SimpleCache of channelUrl.
     * Returns total bytes cached.
     */
    internal fun preloadHlsStream(dataSourceFactory: CacheDataSource.Factory, masterUrl: String): Long {
        var totalBytes = 0L
        val dataSource = dataSourceFactory.createDataSource()
        try {
            // 1. Fetch the master playlist and follow down if it is a multi-variant manifest
            dataSource.open(DataSpec(Uri.parse(masterUrl)))
            // Playlists longer than 128 KB are cut off, so any segment lines past that point are
            // never seen.
            val masterPlaylist = readStringFromDataSource(dataSource, 128 * 1024)
            // This counts the bytes of the decoded string re-encoded as UTF-8, not the raw bytes
            // read.
            totalBytes += masterPlaylist.toByteArray().size
            // The source must be closed before open() is called again for the child playlist.
            dataSource.close()

            // Identify the first variant or direct segments from manifest
            var chunks = masterPlaylist.lines()
            var resolvedUrl = masterUrl
            val isMaster = masterPlaylist.contains("#EXT-X-STREAM-INF")
            
            if (isMaster) {
                // Find the first variant playlist URI following a stream tag
                val masterLines = chunks
                val variantUrl = masterLines
                    .mapIndexedNotNull { index, line ->
                        if (line.trim().startsWith("#EXT-X-STREAM-INF")) {
                            // The variant URI is the first non-blank line after the tag that does
                            // not start with "#". Only the first STREAM-INF tag is used.
                            masterLines.drop(index + 1).map { it.trim() }.firstOrNull { it.isNotEmpty() && !it.startsWith("#") }
                        } else null
                    }.firstOrNull()
                    
                if (variantUrl != null) {
                    // The variant is resolved against the master URL. Segments are then resolved
                    // against resolvedUrl, because relative URIs in a media playlist are relative
                    // to that playlist.
                    resolvedUrl = resolveUrl(masterUrl, variantUrl)
                    // Fetch the child playlist
                    dataSource.open(DataSpec(Uri.parse(resolvedUrl)))
                    val childPlaylist = readStringFromDataSource(dataSource, 128 * 1024)
                    totalBytes += childPlaylist.toByteArray().size
                    dataSource.close()
                    chunks = childPlaylist.lines()
                }
            }

            // 2. Parse segment media chunk URIs
            val chunkUrls = mutableListOf<String>()
            for (line in chunks) {
                val text = line.trim()
                // This matches only when URI is the first attribute of EXT-X-MAP.
                if (text.startsWith("#EXT-X-MAP:URI=\"")) {
                    val mapUri = text.substringAfter("URI=\"").substringBefore("\"")
                    chunkUrls.add(resolveUrl(resolvedUrl, mapUri))
                } else if (text.isNotEmpty() && !text.startsWith("#")) {
                    // It's an MPEG-TS segment, fMP4 segment or audio track
                    chunkUrls.add(resolveUrl(resolvedUrl, text))
                    // The init map counts toward the limit of 3. For example, a map plus two
                    // segments stops the loop at the second segment.
                    if (chunkUrls.size >= 3) {
                        // Cache at most 3 entries
                        break
                    }
                }
            }

            // 3. Cache the init section and first segments
            chunkUrls.forEach { segmentUrl ->
                try {
                    val dataSpec = DataSpec(Uri.parse(segmentUrl), 0, 1024L * 1024) // max 1MB segment
                    dataSource.open(dataSpec)
                    var segmentBytes = 0
                    val sinkBuffer = ByteArray(32 * 1024)
                    while (segmentBytes < 1024 * 1024) {
                        val bytesRead = dataSource.read(sinkBuffer, 0, sinkBuffer.size)
                        // Both C.RESULT_END_OF_INPUT (-1) and a read of 0 end the loop.
                        if (bytesRead <= 0) break
                        segmentBytes += bytesRead
                    }
                    // If a read throws, the exception skips this line, so a failed segment adds
                    // nothing to the total.
                    totalBytes += segmentBytes
                } catch (ignored: Exception) {
                    // A segment that fails to load is skipped
                } finally {
                    // Closing after each segment lets the same source be reopened for the next
                    // URL. The outer finally closes it again, and any error from that is
                    // swallowed.
                    try { dataSource.close() } catch (ignored: Exception) {}
                }
            }
        } finally {
            try { dataSource.close() } catch (ignored: Exception) {}
        }
        return totalBytes
    }

    /**
     * Downloads initial chunks of non-HLS (e.g. direct MPEG-TS or Mp4) streams into SimpleCache.
     * Useful for fast playback when switching.
     */
    internal fun preloadDirectStream(dataSourceFactory: CacheDataSource.Factory, url: String, maxBytes: Int): Long {
        var cachedBytes = 0L
        val dataSource = dataSourceFactory.createDataSource()
        try {
            // Open a stream for the first maxBytes bytes
            val dataSpec = DataSpec(Uri.parse(url), 0, maxBytes.toLong())
            dataSource.open(dataSpec)
            val sinkBuffer = ByteArray(32 * 1024)
            // The DataSpec length already caps the read at maxBytes. The loop stops at end of
            // input or once maxBytes is reached.
            while (cachedBytes < maxBytes) {
                val bytesRead = dataSource.read(sinkBuffer, 0, sinkBuffer.size)
                if (bytesRead <= 0) break
                cachedBytes += bytesRead
            }
        } finally {
            try { dataSource.close() } catch (ignored: Exception) {}
        }
        return cachedBytes
    }

    private fun readStringFromDataSource(dataSource: DataSource, maxBytes: Int): String {
        val buffer = ByteArray(32 * 1024)
        val output = ByteArrayOutputStream()
        var totalRead = 0
        while (totalRead < maxBytes) {
            val bytesRead = dataSource.read(buffer, 0, buffer.size)
            if (bytesRead <= 0) break
            output.write(buffer, 0, bytesRead)
            totalRead += bytesRead
        }
        return output.toString("UTF-8")
    }

    fun resolveUrl(baseUrl: String, relativeUrl: String): String {
        return try {
            val baseUri = URI(baseUrl)
            val resolved = baseUri.resolve(relativeUrl).toString()
            resolved
        } catch (e: Exception) {
            // java.net.URI throws on illegal characters such as spaces. In that case an absolute
            // http(s) URL is kept, and anything else is appended to the base's directory.
            if (relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")) {
                relativeUrl
            } else {
                val base = baseUrl.substringBeforeLast('/')
                "$base/$relativeUrl"
            }
        }
    }

    /**
     * Helper to check how far ahead the player currently is buffered (for player diagnostics).
     */
    fun getForwardBufferSeconds(player: ExoPlayer?): Long {
        if (player == null) return 0L
        val currentPos = player.currentPosition
        val bufferedPos = player.bufferedPosition
        val diffMs = bufferedPos - currentPos
        // Integer division truncates, so 1999 ms gives 1. A negative gap is clamped to 0.
        return (diffMs / 1000L).coerceAtLeast(0L)
    }

    /**
     * Helper to get current network condition quality description based on forward buffering.
     */
    fun getBufferHealthDescription(forwardBufferSec: Long): String {
        // Anything under 15 s, including 0, reads as initializing.
        return when {
            forwardBufferSec >= 120 -> "⚡ Pure Bufferless (3m Preloaded)"
            forwardBufferSec >= 60 -> "🟢 Buffer Runway: ${forwardBufferSec}s"
            forwardBufferSec >= 15 -> "🟡 Buffering: ${forwardBufferSec}s"
            else -> "🟠 Initializing Stream..."
        }
    }

    fun isChannelPreloaded(channelId: String): Boolean {
        return _preloadedChannelIds.value.contains(channelId)
    }
}

/** Opens playlists (".m3u8") on [direct] and everything else on [cached]. */
private class PlaylistBypassDataSource(private val cached: DataSource, private val direct: DataSource) : DataSource {
    private var current = cached

    override fun addTransferListener(transferListener: TransferListener) {
        cached.addTransferListener(transferListener)
        direct.addTransferListener(transferListener)
    }

    override fun open(dataSpec: DataSpec): Long {
        current = if (dataSpec.uri.path.orEmpty().endsWith(".m3u8", ignoreCase = true)) direct else cached
        return current.open(dataSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = current.read(buffer, offset, length)

    override fun getUri(): Uri? = current.uri

    override fun getResponseHeaders(): Map<String, List<String>> = current.responseHeaders

    override fun close() = current.close()
}
