/*
 * Maps a list index to the stable key of the item at that index.
 */
package com.example.ui.screens

class DownloadsListKey(private val key: (Any?) -> Any,
		private val items: List<Any?>
	) : Function1<Int, Any> {
 		override fun invoke(index: Int): Any = key(items.get(index))
	}
