/*
 * Zero-argument function that passes its stored match to onMatchClick when invoked.
 */
package com.example.ui.screens

 class MatchClickCallback(
	val onMatchClick: (SportsMatch) -> Unit,
	val match: SportsMatch,
) : () -> Unit {

	override fun invoke() {
		return		onMatchClick(match)
	}
}
