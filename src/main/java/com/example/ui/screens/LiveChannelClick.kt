package com.example.ui.screens

import com.example.data.LiveChannel
import com.example.data.MainTab
import com.example.data.StreamingViewModel

// --- Helper: click channel card to navigate to Live TV ---
internal class LiveChannelClick(private val viewModel: StreamingViewModel, private val channel: LiveChannel) : () -> Unit {
    override fun invoke() {
        // The channel is selected before the tab changes, so Live TV has it when shown.
        viewModel.selectLiveChannel(channel)
        viewModel.selectTab(MainTab.LIVE_TV)
    }
}
