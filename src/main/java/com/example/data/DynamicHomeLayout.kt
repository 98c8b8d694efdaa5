package com.example.data

// ──────────────────────────────────────────────
// DYNAMIC HOME FEED MODELS
// ──────────────────────────────────────────────
data class DynamicHomeLayout(
    val carousel: List<HomeCarouselItem> = emptyList(),
    val top10: List<Movie> = emptyList(),
    val prioritySections: List<HomePrioritySection> = emptyList()
)
