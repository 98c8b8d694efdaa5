/*
 * Holds one Cloudflare R2 storage account's credentials, bucket and domain settings as an
 * immutable value that kotlinx.serialization can encode and decode.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Input may omit endpointUrl, targetUsage, isActive and isDefault, which then take these defaults;
 * every other field must be present.
 */
@Serializable
data class CloudflareR2Account(
    val id: String,
    val name: String,
    val accountId: String,
    val accessKeyId: String,
    val secretAccessKey: String,
    val bucketName: String,
    val customDomain: String,
    val endpointUrl: String = "",
    val targetUsage: String = "ALL",
    val isActive: Boolean = true,
    val isDefault: Boolean = false
)
