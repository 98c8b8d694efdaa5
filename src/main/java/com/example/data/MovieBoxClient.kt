/*
 * Gives out a Retrofit MovieBoxApiService for a base URL and rebuilds it only when the cleaned URL
 * changes. The Moshi instance and the OkHttp client are each built once and shared by every
 * rebuilt service. currentUrl and cachedService are read and written only inside the synchronized
 * getService.
 */
package com.example.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object MovieBoxClient {

    private val moshi: Moshi by lazy {
        Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
    }

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private var currentUrl: String = ""
    private var cachedService: MovieBoxApiService? = null

    @Synchronized
    fun getService(baseUrl: String): MovieBoxApiService {
        var urlTrimmed = baseUrl.trim()
        if (!urlTrimmed.startsWith("http://") && !urlTrimmed.startsWith("https://")) {
            urlTrimmed = "https://$urlTrimmed"
        }
        if (!urlTrimmed.endsWith("/")) {
            urlTrimmed += "/"
        }
        if (urlTrimmed != currentUrl || cachedService == null) {
            currentUrl = urlTrimmed
            cachedService = Retrofit.Builder()
                .baseUrl(urlTrimmed)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(MovieBoxApiService::class.java)
        }
        // Never null here, because the block above sets it whenever it was null.
        return cachedService!!
    }
}
