/*
 * Renders one row of a lazy channel list as a clickable rounded card, taking the channel at the
 * given index. The click handler receives all three mutable states. The border reads the secondary
 * channel state, so a change to that state recomposes the row's highlight.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.LiveChannel
import com.example.ui.theme.AppColors

class ChannelItemContent(
    private val items: List<LiveChannel>,
    private val context: Context,
    private val appColors: AppColors,
    private val secondaryChannelState: MutableState<LiveChannel?>,
    private val isMultiScreenState: MutableState<Boolean>,
    private val showSecondaryChannelPickerState: MutableState<Boolean>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val channel = items[index]
        // Keyed on channel and context, so recompositions reuse one handler until the channel at
        // this index or the context changes; the state holders are passed through rather than used
        // as keys.
        val clickAction = remember(channel, context) {
            ChannelClickAction(channel, context, secondaryChannelState, isMultiScreenState, showSecondaryChannelPickerState)
        }

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = clickAction),
            shape = RoundedCornerShape(8.dp),
            color = appColors.cardBgSecondary,
            border = BorderStroke(
                1.dp,
                if (secondaryChannelState.value?.id == channel.id) Color(0xFF00FFC4) else appColors.border
            )
        ) {
            ChannelCardContent(channel, appColors, secondaryChannelState)
        }
    }
}
