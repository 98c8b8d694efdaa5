/*
 * Models one setting as a required key with optional text fields.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from the JSON decode as null through their defaults.
 */
@Serializable
data class SupabaseSystemSetting(
    val key: String,
    val sale_price: String? = null,
    val original_price: String? = null,
    val billing_detail: String? = null,
    val discount_tag: String? = null,
    val value: String? = null,
    val updated_at: String? = null
)
