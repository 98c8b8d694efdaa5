package com.example.data

import kotlinx.serialization.Serializable

/**
 * Ligne Supabase décrivant une mise à jour de l'application
 */
@Serializable
data class SupabaseAppUpdate(
    val id: String,
    val version_code: Int,
    val version_name: String,
    val description: String? = null,
    val is_mandatory: Boolean = false,
    val apk_url: String? = null,
    val created_at: String? = null
)
