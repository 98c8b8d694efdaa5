/*
 * Maps a list index to the content type of the match stored at that index.
 */
package com.example.ui.screens

 class ContentTypeProvider(
	val contentType: (SportsMatch) -> Any?,
	val items: List<SportsMatch>,
) : (Int) -> Any? {

	override fun invoke(index: Int) = contentType(items[index])
}
