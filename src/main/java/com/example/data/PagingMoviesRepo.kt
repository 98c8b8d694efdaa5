package com.example.data

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.flow.Flow

/**
 * Pages of content_items of one kind from Supabase. Every loaded item is kept as the fallback
 * catalogue that search reads.
 */
internal class ContentItemsPagingSource(
    private val kind: String,
    private val newestFirst: Boolean,
    private val loaded: MutableMap<String, MediaItem>
) : PagingSource<Int, MediaItem>() {
    override fun getRefreshKey(state: PagingState<Int, MediaItem>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MediaItem> = try {
        val offset = params.key ?: 0
        val rows = supabase.postgrest.from("content_items").select {
            filter { eq("kind", kind) }
            if (newestFirst) order("release_year", Order.DESCENDING) else order("title", Order.ASCENDING)
            range(offset.toLong(), (offset + params.loadSize - 1).toLong())
        }.decodeList<DbContentItem>()
        val items = rows.map { it.toMediaItem() }
        synchronized(loaded) { items.forEach { loaded[it.id] = it } }
        LoadResult.Page(items, if (offset == 0) null else maxOf(0, offset - params.loadSize), if (items.size < params.loadSize) null else offset + items.size)
    } catch (e: Exception) {
        LoadResult.Error(e)
    }
}

object PagingMoviesRepo {
    private val loaded = LinkedHashMap<String, MediaItem>()

    fun getPagedMovies(): Flow<PagingData<MediaItem>> =
        Pager(PagingConfig(pageSize = 20)) { ContentItemsPagingSource("movie", false, loaded) }.flow

    fun getPagedNewReleases(): Flow<PagingData<MediaItem>> =
        Pager(PagingConfig(pageSize = 20)) { ContentItemsPagingSource("movie", true, loaded) }.flow

    fun getFallbackCatalog(): List<MediaItem> = synchronized(loaded) { loaded.values.toList() }
}

object PagingSeriesRepo {
    private val loaded = LinkedHashMap<String, MediaItem>()

    fun getPagedSeries(): Flow<PagingData<MediaItem>> =
        Pager(PagingConfig(pageSize = 20)) { ContentItemsPagingSource("series", false, loaded) }.flow

    fun getFallbackSeriesCatalog(): List<MediaItem> = synchronized(loaded) { loaded.values.toList() }
}
