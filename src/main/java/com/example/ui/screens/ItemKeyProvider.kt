/*
 * Maps a list index to the key computed for the match stored at that index.
 */
package com.example.ui.screens

 class ItemKeyProvider(
	val key: (SportsMatch) -> Any?,
	val items: List<SportsMatch>,
) : (Int) -> Any? {

	override fun invoke(index: Int) = key(items[index])
}
