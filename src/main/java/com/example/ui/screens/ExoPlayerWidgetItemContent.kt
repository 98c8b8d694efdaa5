/*
 * Renders one caption track as a small rounded badge showing its language and format, for use as a
 * lazy list item.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.CaptionTrack
import com.example.ui.theme.AppColors

class ExoPlayerWidgetItemContent(
    private val items: List<CaptionTrack>,
    private val appColors: AppColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index comes from the lazy list and must lie within items, or the lookup throws
        // IndexOutOfBoundsException.
        val track = items[i]
        // The background is drawn before the padding, so the 30% alpha fill spans the badge and
        // the text sits inset inside it.
        Box(
            modifier = Modifier
                .background(appColors.border.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp)
        ) {
            // A track with language en and format srt reads "en (srt)".
            Text(
                text = "${track.language} (${track.format})",
                color = appColors.textPrimary,
                fontSize = 9.sp
            )
        }
    }
}
