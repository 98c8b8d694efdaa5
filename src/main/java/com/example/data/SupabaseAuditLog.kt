package com.example.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One row of audit_logs, written by logAuditActionToSupabase; details holds a JSON text. */
@Serializable
data class SupabaseAuditLog(
    @SerialName("user_id") val userId: String,
    val action: String,
    @SerialName("entity_type") val entityType: String,
    @SerialName("entity_id") val entityId: String,
    val details: String
)
