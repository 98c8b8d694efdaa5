/*
 * Upload status holder with two flags, an optional message and four optional URL strings, all
 * defaulting to false or null.
 */
package com.example.data

data class GatewayUploadState(
    val isUploading: Boolean = false,
    val isSuccess: Boolean = false,
    val message: String? = null,
    val surl: String? = null,
    val playerUrl: String? = null,
    val streamUrl: String? = null,
    val downloadUrl: String? = null
)
