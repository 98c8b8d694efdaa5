package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.data.PlayTubePlaylist
import com.example.data.StreamingViewModel

class DownloadedPlaylistItemContent(
    private val items: List<Any?>,
    private val viewModel: StreamingViewModel,
    private val context: Context
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(`$this$items`: LazyItemScope, index: Int, `$composer`: Composer, `$changed`: Int) {
        sourceInformation(`$composer`, "C152@7074L22:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
        // Index bits are checked only when the caller left them clear; 32 means changed and 16
        // means unchanged.
        if ((`$changed` and 6) == 0) `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        if ((`$changed` and 48) == 0) `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        // Skipping needs bits 2, 16 and 128 set and bit 0 clear, which totals 146, and the
        // composer must allow it.
        if ((`$dirty` and 147) == 146 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, `$dirty`, -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Throws if the element at index is null or is not a PlayTubePlaylist.
        val playlist = items[index] as PlayTubePlaylist
        `$composer`.startReplaceGroup(1737025154)
        sourceInformation(`$composer`,
            "C*741@19692L745,761@20491L278,737@19557L1251:PlayTubeDownloadsScreen.kt#2thlc2")
        sourceInformationMarkerStart(`$composer`, -359605113, "CC(remember):PlayTubeDownloadsScreen.kt#9igjgp")
        // Any new playlist, viewModel or context instance replaces the stored handler. Otherwise
        // the remembered instance reaches the row again.
        val invalid = `$composer`.changedInstance(playlist) or `$composer`.changedInstance(viewModel) or
            `$composer`.changedInstance(context)
        var onClick = `$composer`.rememberedValue()
        // Composer.Empty marks a slot that has never been written.
        if (invalid || onClick === Composer.Empty) {
            onClick = `PlayTubeDownloadsScreenKt$PlayTubeDownloadsScreen$1$1$4$3$1$1$1$1`(playlist, viewModel, context)
            `$composer`.updateRememberedValue(onClick)
        }
        sourceInformationMarkerEnd(`$composer`)
        sourceInformationMarkerStart(`$composer`, -359580012, "CC(remember):PlayTubeDownloadsScreen.kt#9igjgp")
        val invalid2 = `$composer`.changedInstance(viewModel) or `$composer`.changedInstance(playlist) or
            `$composer`.changedInstance(context)
        var onClick2 = `$composer`.rememberedValue()
        if (invalid2 || onClick2 === Composer.Empty) {
            onClick2 = `PlayTubeDownloadsScreenKt$PlayTubeDownloadsScreen$1$1$4$3$1$1$2$1`(viewModel, playlist, context)
            `$composer`.updateRememberedValue(onClick2)
        }
        sourceInformationMarkerEnd(`$composer`)
        BookmarkedPlaylistRow(playlist, onClick as Function0<Unit>, onClick2 as Function0<Unit>, `$composer`,
            PlayTubePlaylist.`$stable`)
        // Must close the group opened by startReplaceGroup on every path that opened it.
        `$composer`.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
