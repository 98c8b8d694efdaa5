/*
 * Renders one row of a lazy channel list. It looks up the channel at the given index, works out
 * whether that channel is the one playing or the secondary one, and draws a clickable rounded
 * Surface whose fill and border show that state. The click handler is a PremiumChannelClickAction
 * built from the shared MutableState holders. It is cached in the composer and rebuilt only when
 * the channel, context or view model instance changes. The card's inner content comes from
 * PremiumChannelCardContent, wrapped by rememberComposableLambda.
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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.data.LiveChannel
import com.example.data.StreamingViewModel

internal class PremiumImmersiveItemContent(
    private val items: List<LiveChannel>,
    private val channelInlined: LiveChannel,
    private val contextInlined: Context,
    private val viewModelInlined: StreamingViewModel,
    private val secondaryChannelDelegate: MutableState<LiveChannel?>,
    private val isMultiScreenDelegate: MutableState<Boolean>,
    private val activeAudioSourceDelegate: MutableState<String>,
    private val showFullscreenChannelDrawerDelegate: MutableState<Boolean>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(`$this$items`: LazyItemScope, index: Int, `$composer`: Composer, `$changed`: Int) {
        // $dirty starts from the caller's change flags. It is then filled in for any parameter
        // whose state the caller left open.
        var `$dirty`: Int = `$changed`
        sourceInformation(`$composer`, "C152@7074L22:LazyDsl.kt#428nma")
        var newDirty: Int = `$dirty`
        // A zero under mask 6 means the item scope's state is unknown, so the composer is asked: 4
        // marks it changed, 2 unchanged. The index check below does the same with mask 48, setting
        // 32 or 16.
        if ((`$dirty` and 6) == 0) {
            newDirty =
                `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        if ((`$dirty` and 48) == 0) {
            newDirty =
                newDirty or if (`$composer`.changed(index)) 32 else 16
        }
        `$dirty` = newDirty
        // This early return happens before traceEventStart, so it has no matching traceEventEnd to
        // call.
        if ((`$dirty` and 147) == 146 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(-632812321, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        // index must lie within items, or get throws IndexOutOfBoundsException.
        val channel: LiveChannel = items.get(index)
        `$composer`.startReplaceGroup(981230023)
        sourceInformation(`$composer`, "C*2975@127781L586,2987@128825L1915,2971@127537L3203:LiveTVScreens.kt#2thlc2")
        // Channels are compared by id, not by instance, so any channel with the playing id is
        // styled as playing.
        val isPlaying: Boolean = channel.id == channelInlined.id
        // With no secondary channel set, the left side is null, so isSecondary is false for any
        // non-null channel id.
        val isSecondary: Boolean = secondaryChannelDelegate.value?.id == channel.id
        val cardModifier: Modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
        sourceInformationMarkerStart(`$composer`, -1353810806, "CC(remember):LiveTVScreens.kt#9igjgp")
        // The click handler is kept until the channel, context or view model changes.
        val invalid: Boolean = `$composer`.changedInstance(channel) or
            `$composer`.changedInstance(contextInlined) or `$composer`.changedInstance(viewModelInlined)
        var onClick: Any? = `$composer`.rememberedValue()
        // Composer.Empty means this slot has never been written, as on the first composition of
        // the item.
        if (invalid || onClick == Composer.Empty) {
            onClick = PremiumChannelClickAction(
                channel,
                contextInlined,
                viewModelInlined,
                isMultiScreenDelegate,
                activeAudioSourceDelegate,
                secondaryChannelDelegate,
                showFullscreenChannelDrawerDelegate,
            )
            `$composer`.updateRememberedValue(onClick)
        }
        sourceInformationMarkerEnd(`$composer`)
        val cardBg: Color
        val cardBorder: BorderStroke
        // isPlaying is checked first. A channel that is both playing and secondary therefore gets
        // the playing style.
        when {
            isPlaying -> {
                // The fill is the border color at 25% alpha. The secondary style uses its own
                // color at 15%, and the default uses opaque colors.
                cardBg = Color(0xFFE50914).copy(alpha = 0.25f)
                cardBorder = BorderStroke(1f.dp, Color(0xFFE50914))
            }
            isSecondary -> {
                cardBg = Color(0xFF00FFC4).copy(alpha = 0.15f)
                cardBorder = BorderStroke(1f.dp, Color(0xFF00FFC4))
            }
            else -> {
                cardBg = Color(0xFF161820)
                cardBorder = BorderStroke(1f.dp, Color(0xFF222530))
            }
        }
        // clip comes before clickable in cardModifier, so the click ripple stays inside the same 8
        // dp rounded corners as the Surface shape.
        Surface(
            modifier = cardModifier.clickable(onClick = onClick as () -> Unit),
            shape = RoundedCornerShape(8.dp),
            color = cardBg,
            border = cardBorder,
            content = rememberComposableLambda(
                1294453051,
                true,
                PremiumChannelCardContent(channel, isPlaying, isSecondary),
            ) as @Composable () -> Unit,
        )
        // Closes the replace group opened after the trace start, keeping the composer's group
        // nesting balanced before the trace ends.
        `$composer`.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
    }
}
