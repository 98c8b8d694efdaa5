/*
 * Holds an app configuration record in which every field has a default and the snake_case property
 * names are used directly as serialized keys.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Keys missing from the input take these defaults when decoded.
 */
@Serializable
data class SupabaseAppConfig(
    val id: String? = null,
    val app_name: String = "SwapnoFlix IPTV",
    val theme: Map<String, String> = emptyMap(),
    val feature_flags: Map<String, String> = emptyMap(),
    val default_language: String = "en",
    val timezone: String = "Asia/Dhaka",
    val iptv_sync_code: String = "INITIAL_SYNC_001",
    val created_at: String? = null
)
