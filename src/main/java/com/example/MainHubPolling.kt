package com.example

import android.content.Context
import com.example.data.CallSignalingManager
import com.example.data.StreamingViewModel

/** Polls for incoming call invites for the hub's effective user. */
suspend fun pollIncomingCallsInHub(hubContext: Context, viewModel: StreamingViewModel) {
    // Uses effectiveUserId as read now; a later change applies on the next poll.
    CallSignalingManager.pollIncomingCalls(hubContext, viewModel.effectiveUserId)
}
