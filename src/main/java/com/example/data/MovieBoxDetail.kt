/*
 * Holds the full detail of one title, with a seasons count, episode and cast lists that default to
 * empty, and optional trailer and icon.
 */
package com.example.data

/**
 * Director, starring and country may be null, while rating and year must always be given.
 */
data class MovieBoxDetail(
    val title: String,
    val description: String,
    val posterUrl: String?,
    val slug: String,
    val subjectId: String,
    val rating: String,
    val year: String,
    val director: String?,
    val starring: String?,
    val country: String?,
    val seasonsCount: Int,
    val episodes: List<MovieBoxEpisode> = emptyList(),
    val trailerUrl: String? = null,
    val castMembers: List<MovieBoxCastMember> = emptyList(),
    val custerIcon: String? = null
)
