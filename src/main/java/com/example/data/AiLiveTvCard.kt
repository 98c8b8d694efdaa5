package com.example.data

/**
 * Live TV card with title, category, subtitle and status.
 */
data class AiLiveTvCard(
    val id: String,
    val title: String,
    val category: String,
    val subtitle: String,
    val status: String
)
