/*
 * Provides one shared media3 SimpleCache, created lazily in the app cache directory on the first
 * getCache call. If creation throws, the error is logged and null is returned, so callers must
 * cope with having no cache.
 */
package com.example.data

import android.content.Context
import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

@OptIn(UnstableApi::class)
object LiveTvCacheManager {
    private var cache: SimpleCache? = null

    @OptIn(UnstableApi::class)
    fun getCache(context: Context): SimpleCache? {
        return try {
            // The field stays null after a failed attempt, so each later call tries again.
            if (cache == null) {
                // Target directory for media cache files in Android's cache path
                val cacheDirectory = File(context.cacheDir, "live_tv_media_cache")
                val databaseProvider = StandaloneDatabaseProvider(context)
                // No eviction
                cache = SimpleCache(
                    cacheDirectory,
                    NoOpCacheEvictor(),
                    databaseProvider
                )
            }
            cache
        } catch (e: Throwable) {
            Log.e("LiveTvCacheManager", "Cache initialization failed", e)
            null
        }
    }
}
