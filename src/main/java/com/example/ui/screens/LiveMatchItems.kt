/*
 * Renders a fixed-width, clickable card for the match at a given index in items, inside a lazy
 * list item scope. The card's background and border use fixed dark colours when isDark is true and
 * appColors values otherwise. The card's own click and the inner content both receive the same
 * onMatchClick callback, so either one reports the same match.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AppColors

 class LiveMatchItems(
	val items: List<SportsMatch>,
	val onMatchClick: (SportsMatch) -> Unit,
	val isDark: Boolean,
	val appColors: AppColors,
) {

	@Composable
	fun LazyItemScope.LiveMatchItem(index: Int) {
		// An index outside items throws IndexOutOfBoundsException before anything is drawn.
		val match = items[index]
			 Card(
				modifier = Modifier
					.width(260.dp)
					.clickable {
						onMatchClick(match)
					},
				shape = RoundedCornerShape(12.dp),
				colors = CardDefaults.cardColors(
					containerColor = if (isDark) Color(0xFF161922) else appColors.cardBgSecondary,
				),
				border = BorderStroke(1.dp, if (isDark) Color(0xFF262626) else appColors.border),
				) {
				LiveMatchCardContent(onMatchClick, match, appColors)
			}
	}
}
