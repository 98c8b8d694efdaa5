package com.example.transsion.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Request signing: no signing key or scheme is in the tree, so requests go out unsigned.
 */
class GatewaySignerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
