/*
 * Declares the Retrofit call that POSTs an init request body and returns the wrapped init payload,
 * with the target host passed in a multiple_base_url header.
 */
package com.example.transsion.api

import com.example.transsion.model.BaseDto
import com.example.transsion.model.ConfigInitData
import com.example.transsion.model.ConfigInitMobileInfraReq
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface InfraInitApi {
    @POST("/infras-mobile-bff/v1/init")
    suspend fun initMobileInfra(
        @Header("multiple_base_url") url: String,
        @Body body: ConfigInitMobileInfraReq
    ): Response<BaseDto<ConfigInitData>>
}
