package com.example.data

import kotlinx.serialization.Serializable

/**
 * Representa um membro de um workspace (tenant) no Supabase.
 */
@Serializable
data class SupabaseTenantMember(
    val id: String? = null,
    val tenant_id: String,
    val user_id: String,
    val role: String = "user",
    val status: String = "active",
    val joined_at: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
)
