/*
 * Holds one download's profile, content, status, progress and size as a serializable record.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Missing id, timestamps, progress or file_size take these defaults when decoded.
 */
@Serializable
data class SupabaseDownload(
    val id: String? = null,
    val profile_id: String,
    val content_id: String,
    val status: String,
    val progress: Double = 0.0,
    val file_size: Long = 0L,
    val created_at: String? = null,
    val updated_at: String? = null,
)
