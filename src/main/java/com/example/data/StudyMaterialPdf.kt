/*
 * Serializable study-PDF record; defaults fill in fields that are missing from decoded input.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class StudyMaterialPdf(
    val id: String,
    val class_level: Int = 1,
    val subject: String = "General",
    val title: String,
    val description: String = "",
    val file_url: String,
    val cover_url: String = "",
    val file_size: String = "PDF",
    val storage_provider: String = "r2",
    val downloads_count: Int = 0,
    val is_published: Boolean = true
)
