/*
 * Groups movies under a titled section with an integer priority; every property has a default.
 */
package com.example.data

data class HomePrioritySection(
    val id: String = "",
    val title: String = "",
    val subtitle: String = "",
    val priority: Int = 0,
    val items: List<Movie> = emptyList()
)
