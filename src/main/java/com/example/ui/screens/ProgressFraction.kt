/*
 * Gives a lambda yielding the item's progress clamped to 0..1, so 1.4 becomes 1.
 */
package com.example.ui.screens

import com.example.data.ContinueWatchingItem

private fun ProgressFraction(item: ContinueWatchingItem): () -> Float = {
    item.progress.coerceIn(0f, 1f)
}
