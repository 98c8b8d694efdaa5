/*
 * Draws one tappable episode tile: a 48dp rounded square that shows the episode number with at
 * least two digits. The tile for the current episode gets a red 2dp border, bold red text and a
 * tinted background. Other tiles use the passed-in palette. isDark picks between the dark and
 * light background colors. The class keeps the list and colors, and invoke renders the tile for
 * one lazy-list index.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The supplied colors apply only to tiles that are not current. playerSurfaceBg is used only in
 * light mode, since dark mode uses a fixed color.
 */
class NetflixCustomPlayerEpisodeItem(
    private val items: List<EpisodeUiItem>,
    private val isDark: Boolean,
    private val playerSurfaceBg: Color,
    private val playerBorderColor: Color,
    private val playerTextPrimary: Color,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise the list access throws IndexOutOfBoundsException.
        val item = items[index]
        // Left-pads with zeros to two characters: episode 7 shows "07", while 12 and 123 stay
        // unchanged.
        val episodeNumberText = item.episodeNumber.toString().padStart(2, '0')
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(
                    if (item.isCurrent) Color(if (isDark) 0xFF2B1D20 else 0xFFFFEBEE)
                    else if (isDark) Color(0xFF26272B) else playerSurfaceBg,
                    RoundedCornerShape(10.dp)
                )
                .border(
                    BorderStroke(
                        if (item.isCurrent) 2.dp else 1.dp,
                        if (item.isCurrent) Color(0xFFE50914) else playerBorderColor
                    ),
                    RoundedCornerShape(10.dp)
                )
                .clickable(onClick = item.onPlay),
            contentAlignment = Alignment.Center
        ) {
            Text(
                episodeNumberText,
                color = if (item.isCurrent) Color(0xFFE50914) else playerTextPrimary,
                fontSize = 15.sp,
                fontWeight = if (item.isCurrent) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
