/*
 * Declares Retrofit endpoints for a movie backend, each a suspend call run from a coroutine:
 * search, home data and detail pages, then stream sources and captions keyed by subject id, detail
 * path, season and episode.
 */
package com.example.data

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MovieBoxApiService {
    @GET("/search")
    suspend fun search(@Query("q") query: String, @Query("page") page: Int = 1): SearchResponse

    @GET("/home")
    suspend fun getHomeData(): HomeResponse

    /**
     * Returns the raw body unparsed, so the caller reads it and must close it.
     */
    @GET("/detail/{slug}")
    suspend fun getMovieDetail(@Path("slug") slug: String): ResponseBody

    @GET("/api/stream/{subject_id}")
    suspend fun getStreamSources(
        @Path("subject_id") subjectId: String,
        @Query("detail_path") detailPath: String,
        @Query("se") season: Int,
        @Query("ep") episode: Int
    ): StreamSourcesResponse

    @GET("/api/stream/{subject_id}/captions")
    suspend fun getCaptions(
        @Path("subject_id") subjectId: String,
        @Query("detail_path") detailPath: String,
        @Query("se") season: Int,
        @Query("ep") episode: Int
    ): CaptionsResponse
}
