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
import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel

class DownloadedVideoItemContent(
    private val items: List<Any?>,
    private val viewModel: StreamingViewModel,
    private val context: Context
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(`$this$items`: LazyItemScope, index: Int, `$composer`: Composer, `$changed`: Int) {
        sourceInformation(`$composer`, "C152@7074L22:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
        // The composer is asked only when the caller left these bits clear; 4 means changed and 2
        // means unchanged.
        if ((`$changed` and 6) == 0) `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        if ((`$changed` and 48) == 0) `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        // 146 is 2 + 16 + 128 with bit 0 clear, meaning scope and index are unchanged. The row is
        // then skipped if the composer allows it.
        if ((`$dirty` and 147) == 146 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, `$dirty`, -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Throws if the element at index is null or is not a PlayTubeVideo.
        val video = items[index] as PlayTubeVideo
        `$composer`.startReplaceGroup(-1530146278)
        sourceInformation(`$composer`,
            "C*679@17840L250,687@18144L248,675@17714L717:PlayTubeDownloadsScreen.kt#2thlc2")
        sourceInformationMarkerStart(`$composer`, -1711923978, "CC(remember):PlayTubeDownloadsScreen.kt#9igjgp")
        // A new viewModel, video or context instance rebuilds the handler. Otherwise the stored
        // one is reused, so the row gets the same instance.
        val invalid = `$composer`.changedInstance(viewModel) or `$composer`.changedInstance(video) or
            `$composer`.changedInstance(context)
        var onClick = `$composer`.rememberedValue()
        // Composer.Empty means this slot was never filled, as on first composition.
        if (invalid || onClick === Composer.Empty) {
            onClick = `PlayTubeDownloadsScreenKt$PlayTubeDownloadsScreen$1$1$4$2$1$1$1$1`(viewModel, video, context)
            `$composer`.updateRememberedValue(onClick)
        }
        sourceInformationMarkerEnd(`$composer`)
        sourceInformationMarkerStart(`$composer`, -1711914252, "CC(remember):PlayTubeDownloadsScreen.kt#9igjgp")
        val invalid2 = `$composer`.changedInstance(viewModel) or `$composer`.changedInstance(video) or
            `$composer`.changedInstance(context)
        var onClick2 = `$composer`.rememberedValue()
        if (invalid2 || onClick2 === Composer.Empty) {
            onClick2 = `PlayTubeDownloadsScreenKt$PlayTubeDownloadsScreen$1$1$4$2$1$1$2$1`(viewModel, video, context)
            `$composer`.updateRememberedValue(onClick2)
        }
        sourceInformationMarkerEnd(`$composer`)
        BookmarkedVideoRow(video, onClick as Function0<Unit>, onClick2 as Function0<Unit>, `$composer`,
            PlayTubeVideo.`$stable`)
        // Pairs with startReplaceGroup. The early return comes before that group starts, so it
        // needs no end.
        `$composer`.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
