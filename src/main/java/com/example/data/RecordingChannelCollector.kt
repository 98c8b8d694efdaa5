/*
 * Mirrors the recording channel id into the view model and derives the active-recording flag from
 * it, where null means inactive.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

internal class RecordingChannelCollector(private val viewModel: StreamingViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        viewModel._recordingChannelId.value = value
        viewModel._isTvRecordingActive.value = value != null
    }
}
