package com.example.transsion.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Moves the request to the host named in its multiple_base_url header (scheme, host and port), and drops
 * the header. Without the header the request goes to the Retrofit base URL.
 */
class MultipleBaseUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val target = request.header("multiple_base_url")?.toHttpUrlOrNull() ?: return chain.proceed(request)
        val url = request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
        return chain.proceed(request.newBuilder().url(url).removeHeader("multiple_base_url").build())
    }
}
