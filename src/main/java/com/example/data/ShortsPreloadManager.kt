/*
 * Keeps one disk-backed, size-capped media cache for the whole process and builds Media3 players
 * and background prefetches that read through it. getCache creates the cache lazily;
 * getCacheDataSourceFactory puts it in front of network and local sources. createOptimizedPlayer
 * gives that factory to a looping player, and preloadEpisodes reads the opening bytes of upcoming
 * URLs through the same factory so later playback can start from disk. All cache access goes
 * through getCache because Media3 allows only one SimpleCache instance per folder.
 */
package com.example.data

import android.content.Context
import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ShortsPreloadManager {
    /**
     * This is 157,286,400 bytes; once the cache grows past it, the evictor removes the least
     * recently used spans first.
     */
    private const val MAX_CACHE_SIZE = 150L * 1024 * 1024 // 150 MB
    private const val CACHE_DIR = "swapnoflix_shorts_cache"

    @Volatile
    private var simpleCache: SimpleCache? = null

    /**
     * Both the annotation and the inner block lock this object, so only one thread builds the
     * cache. Later calls return the stored instance, and the context is read only on the first
     * call.
     */
    @Synchronized
    fun getCache(context: Context): SimpleCache {
        if (simpleCache == null) {
            synchronized(this) {
                if (simpleCache == null) {
                    val cacheDir = File(context.cacheDir, CACHE_DIR)
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs()
                    }
                    val evictor = LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE)
                    simpleCache = SimpleCache(cacheDir, evictor)
                }
            }
        }
        // Not null here, because the branch above assigns it whenever it was missing.
        return simpleCache!!
    }

    @OptIn(UnstableApi::class)
    fun getCacheDataSourceFactory(context: Context): CacheDataSource.Factory {
        val cache = getCache(context)
        
        // Setup underlying CDN source factory to handle cross-protocol redirections
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(8000)
            .setReadTimeoutMs(8000)
            .setUserAgent("SwapnoFlix-Shorts-CDN-Player")

        // Chooses a reader by URI scheme: http(s) goes to the configured HTTP factory, and file,
        // asset or content URIs use local readers.
        val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)

        // If reading from the cache fails, the request skips the cache and reads the rest from
        // upstream instead of failing.
        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(dataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    @OptIn(UnstableApi::class)
    fun createOptimizedPlayer(context: Context): ExoPlayer {
        // Playback starts after 0.5 s is buffered, or 1 s after a stall. Loading continues until
        // at least 1.5 s is held and stops at 30 s, with time limits taking priority over byte
        // limits.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                1500,  // minBufferMs 
                30000, // maxBufferMs 
                500,   // bufferForPlaybackMs
                1000   // bufferForPlaybackAfterRebufferMs
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        val renderersFactory = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)

        val mediaSourceFactory = DefaultMediaSourceFactory(getCacheDataSourceFactory(context))

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .setUsage(C.USAGE_MEDIA)
            .build()

        // Passing true lets the player manage audio focus; REPEAT_MODE_ONE loops the current item.
        return ExoPlayer.Builder(context, renderersFactory)
            .setAudioAttributes(audioAttributes, true)
            .setLoadControl(loadControl)
            .setMediaSourceFactory(mediaSourceFactory)
            .build().apply {
                repeatMode = Player.REPEAT_MODE_ONE
                volume = 1.0f
            }
    }

    /**
     * Prefetch jobs run here on IO threads, independent of any caller's lifecycle.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun preloadEpisodes(context: Context, urls: List<String>) {
        if (urls.isEmpty()) return
        scope.launch {
            try {
                val cacheDataSourceFactory = getCacheDataSourceFactory(context)
                // 512 × 1024 = 524,288 bytes.
                val preloadLimit = 512 * 1024L // Preload first 512 KB of each episode
                
                // Only the first two URLs are fetched, and blank entries are skipped.
                urls.take(2).forEach { url ->
                    if (url.isNotBlank()) {
                        val uri = Uri.parse(url)
                        // Position 0 with length preloadLimit limits the cached range to the first
                        // 524,288 bytes.
                        val dataSpec = DataSpec(uri, 0, preloadLimit)
                        val dataSource = cacheDataSourceFactory.createDataSource()
                        try {
                            dataSource.open(dataSpec)
                            val buffer = ByteArray(32 * 1024) // 32 KB chunks
                            var totalRead = 0
                            // With 32 KB reads, 16 full chunks reach the limit; a return of -1
                            // (end of input) or 0 ends the loop early.
                            while (totalRead < preloadLimit) {
                                val read = dataSource.read(buffer, 0, buffer.size)
                                if (read <= 0) break
                                totalRead += read
                            }
                        } catch (e: Exception) {
                            // Non-fatal preloading exception (e.g. 404 or network restrictions)
                        } finally {
                            // Closing in finally releases the cache span even after a failure;
                            // swallowed errors let the next URL still be tried.
                            try {
                                dataSource.close()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
