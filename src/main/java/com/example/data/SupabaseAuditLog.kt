package com.example.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One audit_logs row; the stored column names are the snake_case serial names, details is a JSON text.
 */
@Serializable
data class SupabaseAuditLog(
    val id: String? = null,
    @SerialName("user_id") val userId: String,
    val action: String,
    @SerialName("entity_type") val entityType: String,
    @SerialName("entity_id") val entityId: String,
    val details: String? = null,
    val created_at: String? = null
)
