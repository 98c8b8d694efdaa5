/*
 * Describes one episode by id and name, with two integer fields, se and ep.
 */
package com.example.data

data class MovieBoxEpisode(
    val id: String,
    val name: String,
    val se: Int,
    val ep: Int
)
