/*
 * Decides what happens when a watch-history entry is tapped. Signed-out users are sent to sign in
 * first. Otherwise the entry's type, compared case-insensitively, picks a destination. Live and
 * catch-up entries look up a channel in the current channel list, while other types switch tabs
 * and may queue playback on the view model. Most branches call onBack before selectTab, closing
 * the history screen and then switching tabs.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.example.data.ContinueWatchingItem
import com.example.data.LiveChannel
import com.example.data.LiveStreamData
import com.example.data.MainTab
import com.example.data.StreamingViewModel

internal class WatchHistoryItemClick(
    private val item: ContinueWatchingItem,
    private val viewModel: StreamingViewModel,
    private val onBack: () -> Unit,
    private val context: Context,
    private val allChannels: State<List<LiveChannel>>
) : () -> Unit {
    override fun invoke() {
        // Signed out: the entry is kept to resume after signing in, and the settings tab (sign-in) opens.
        if (!viewModel.isLoggedIn.value) {
            // The pending stream copies the entry's id, title and accent colour with a lock emoji,
            // and it is set whatever the entry's type is.
            viewModel.pendingLiveStream = LiveStreamData(id = item.id, title = item.title, emoji = "🔒", colorAccent = item.colorAccent)
            viewModel.selectTab(MainTab.PROFILE_SETTINGS)
            return
        }
        // uppercase() lets "live" or "Catch_Up" match the labels below. An unrecognised type falls
        // to the last branch.
        when (item.type.uppercase()) {
            "LIVE", "CATCH_UP" -> {
                // A channel matches if its id equals either the entry's mediaId or the entry's id,
                // and the first match in list order wins. A null result leads to the unavailable
                // toast.
                val channel = allChannels.value.find { it.id == item.mediaId || it.id == item.id }
                // A locked live channel of these subscriptions does not play; catch-up replays are always unlocked.
                if (channel != null && item.type.uppercase() == "LIVE" && channel.isLocked &&
                    setOf("com.example.topclan", "com.sports365", "com.live365").contains(channel.subscriptionColor)) {
                    // A blocked channel only shows a toast, so the screen stays open and nothing
                    // is selected.
                    Toast.makeText(context, "This channel requires an active subscription.", Toast.LENGTH_SHORT).show()
                } else if (channel != null) {
                    // The channel is set on the view model before the history screen closes and
                    // the live tab opens.
                    viewModel.selectLiveChannel(channel)
                    onBack()
                    viewModel.selectTab(MainTab.LIVE_TV)
                } else {
                    Toast.makeText(
                        context,
                        "Channel is currently unavailable",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            "SHORTS" -> {
                onBack()
                viewModel.selectTab(MainTab.DISCOVER)
            }
            "COURSE", "LEARN" -> {
                onBack()
                viewModel.selectTab(MainTab.CATCH_UP)
            }
            "PLAYTUBE" -> {
                // The entry itself is handed over before the switch to the discover tab. Shorts
                // switch to the same tab without passing the entry.
                viewModel.selectPlayTubeHistoryItem(item)
                onBack()
                viewModel.selectTab(MainTab.DISCOVER)
            }
            "MOVIE", "SERIES", "EPISODE" -> {
                // Playback is requested with the whole entry, and then the home tab opens.
                viewModel.requestHistoryPlayback(item)
                onBack()
                viewModel.selectTab(MainTab.HOME)
            }
            else -> {
                // Unknown types are handled the same way as movies, series and episodes.
                viewModel.requestHistoryPlayback(item)
                onBack()
                viewModel.selectTab(MainTab.HOME)
            }
        }
    }
}
