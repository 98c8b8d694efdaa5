package com.example.transsion.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the device and app values collected by TranssionMovieBoxClient.init to every request.
 */
class CommonHeadersInterceptor(
    private val signatureHash: String,
    private val vaid: String,
    private val mcc: String,
    private val mnc: String,
    private val networkType: String,
    private val appVersion: String
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .header("X-Signature-Hash", signatureHash)
            .header("X-Vaid", vaid)
            .header("X-Mcc", mcc)
            .header("X-Mnc", mnc)
            .header("X-Network-Type", networkType)
            .header("X-App-Version", appVersion)
            .build()
    )
}
