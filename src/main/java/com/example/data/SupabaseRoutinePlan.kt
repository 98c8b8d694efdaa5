package com.example.data

import kotlinx.serialization.Serializable

/** A row of routine_plans; property names are the column names. */
@Serializable
data class SupabaseRoutinePlan(
    val id: String? = null,
    val profile_id: String,
    val title: String,
    val description: String? = null,
    val is_active: Boolean = true,
    val created_at: String? = null,
    val updated_at: String? = null
)
