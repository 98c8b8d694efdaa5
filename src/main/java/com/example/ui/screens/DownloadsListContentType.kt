/*
 * Maps a list index to the content type of the item at that index.
 */
package com.example.ui.screens

class DownloadsListContentType(
			private val contentType: (Any?) -> Any?,
			private val items: List<Any?>,
		) : Function1<Int, Any?> {
			override fun invoke(index: Int): Any? = contentType(items[index])
		}
