/*
 * Kotlinx-serializable record of one app update download, where only update_id must be supplied.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so decoding succeeds when they are absent.
 */
@Serializable
data class SupabaseAppUpdateDownload(
    val id: String? = null,
    val update_id: String,
    val profile_id: String? = null,
    val ip_address: String? = null,
    val created_at: String? = null
)
