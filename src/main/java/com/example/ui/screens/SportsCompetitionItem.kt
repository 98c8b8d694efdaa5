/*
 * Immutable record of one competition: id, full and short names, sport type, logo URL string and
 * country.
 */
package com.example.ui.screens

data class SportsCompetitionItem(
    val id: String,
    val name: String,
    val shortName: String,
    val sportType: String,
    val logoUrl: String,
    val country: String
)
