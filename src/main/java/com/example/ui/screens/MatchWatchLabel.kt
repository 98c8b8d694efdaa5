/*
 * Draws a watch call-to-action: a 16dp play icon, a 4dp gap, then a bold 11sp label naming where
 * the match can be seen. It is called as a composable function with a RowScope, and the three
 * elements are emitted into the caller's layout in that order.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

 class MatchWatchLabel(
	val match: SportsMatch,
) {

	@Composable
	operator fun invoke(rowScope: RowScope) {
			Icon(
				imageVector = Icons.Default.PlayArrow,
				contentDescription = null,
				modifier = Modifier.size(16.dp),
			)
			Spacer(modifier = Modifier.width(4.dp))
			// With no channels the label falls back to "Watch Live". Otherwise it names only the
			// first channel and cuts a long name to one line with an ellipsis.
			val firstChannel = match.channels.firstOrNull()
			Text(
				text = firstChannel?.let { "Watch on ${it.name}" } ?: "Watch Live",
				fontSize = 11.sp,
				fontWeight = FontWeight.Bold,
				overflow = TextOverflow.Ellipsis,
				maxLines = 1,
			)
	}
}
