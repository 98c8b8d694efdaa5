package com.example.data

/** A title of the paged catalogue (content_items), as the home rows and search show it. */
data class MediaItem(
    val id: String,
    val title: String?,
    val description: String?,
    val posterUrl: String? = null,
    val kind: String = "movie",
    val releaseYear: Int? = null,
    val isKids: Boolean = false
)

internal fun DbContentItem.toMediaItem() = MediaItem(
    id = id,
    title = title,
    description = description,
    posterUrl = poster_url,
    kind = kind,
    releaseYear = release_year,
    isKids = age_rating.equals("KIDS", true) || genres.any { it.equals("Kids", true) }
)
