/*
 * Declares Retrofit suspend calls for app config, update checks, keyword search, subject details,
 * season info and resources. Each call takes the host as a multiple_base_url header, not in its
 * path. Each call returns Retrofit's Response around a BaseDto, so an HTTP error status comes back
 * as a response with no parsed body rather than a thrown exception. Callers must check
 * isSuccessful and then the DTO's own code and data.
 */
package com.example.transsion.api

import com.example.transsion.model.AppConfig
import com.example.transsion.model.BaseDto
import com.example.transsion.model.ResourceResponse
import com.example.transsion.model.SearchResult
import com.example.transsion.model.SeasonInfo
import com.example.transsion.model.Subject
import com.example.transsion.model.UpdateInfo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface TranssionMovieApi {
    @GET("/wefeed-mobile-bff/app/config")
    suspend fun appConfig(@Header("multiple_base_url") host: String): Response<BaseDto<AppConfig>>

    @GET("/wefeed-mobile-bff/app/check-update")
    suspend fun checkUpdate(@Header("multiple_base_url") host: String): Response<BaseDto<UpdateInfo>>

    /**
     * page defaults to 1, so a call without it fetches the first page.
     */
    @GET("/wefeed-mobile-bff/subject-api/search/v2")
    suspend fun search(
        @Header("multiple_base_url") host: String,
        @Query("keyword") keyword: String,
        @Query("page") page: Int = 1
    ): Response<BaseDto<SearchResult>>

    @GET("/wefeed-mobile-bff/subject-api/get")
    suspend fun getSubjectDetail(
        @Header("multiple_base_url") host: String,
        @Query("subjectId") subjectId: String
    ): Response<BaseDto<Subject>>

    @GET("/wefeed-mobile-bff/subject-api/season-info")
    suspend fun getSeasonInfo(
        @Header("multiple_base_url") host: String,
        @Query("subjectId") subjectId: String
    ): Response<BaseDto<SeasonInfo>>

    /**
     * When postId is null, Retrofit leaves that query parameter out, so the request carries only
     * subjectId.
     */
    @GET("/wefeed-mobile-bff/subject-api/resource")
    suspend fun getResources(
        @Header("multiple_base_url") host: String,
        @Query("subjectId") subjectId: String,
        @Query("postId") postId: String? = null
    ): Response<BaseDto<ResourceResponse>>
}
