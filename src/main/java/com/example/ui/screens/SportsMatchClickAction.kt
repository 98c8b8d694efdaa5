package com.example.ui.screens

import com.example.data.Movie

/**
 * Click callback for each Sports match card.
 */
private class SportsMatchClickAction(
    private val onMatchClick: (Movie) -> Unit,
    private val match: Movie
) : () -> Unit {
    /**
     * Hands back the match captured when this action was built.
     */
    override fun invoke() {
        onMatchClick(match)
    }
}
