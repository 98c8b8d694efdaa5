package com.example.data

import android.content.Context
import android.util.Log
import io.livekit.android.LiveKit
import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Audio calls through a LiveKit room: joins with the gateway's URL and token and publishes the microphone. */
class LiveKitCoWatchManager private constructor() {
    companion object {
        private const val TAG = "LiveKitCoWatch"
        @Volatile
        private var instance: LiveKitCoWatchManager? = null

        fun getInstance(): LiveKitCoWatchManager =
            instance ?: synchronized(this) { instance ?: LiveKitCoWatchManager().also { instance = it } }
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile
    private var room: Room? = null

    private val _isMicEnabled = MutableStateFlow(true)
    val isMicEnabled: StateFlow<Boolean> = _isMicEnabled.asStateFlow()

    fun connectAudioCall(
        context: Context,
        roomId: String,
        name: String,
        id: String,
        livekitUrlOverride: String? = null,
        livekitTokenOverride: String? = null
    ) {
        if (livekitUrlOverride == null || livekitTokenOverride == null) {
            Log.w(TAG, "No LiveKit URL or token for room $roomId")
            return
        }
        disconnect()
        scope.launch {
            try {
                // Creating the room loads WebRTC's native library, which fails where it is not installed
                val r = LiveKit.create(context.applicationContext).also { room = it }
                r.connect(livekitUrlOverride, livekitTokenOverride)
                r.localParticipant.setMicrophoneEnabled(_isMicEnabled.value)
            } catch (e: Throwable) {
                Log.w(TAG, "LiveKit room $roomId not joined as $name ($id): ${e.message}")
            }
        }
    }

    fun toggleMicrophone() {
        val next = !_isMicEnabled.value
        _isMicEnabled.value = next
        val r = room ?: return
        scope.launch { runCatching { r.localParticipant.setMicrophoneEnabled(next) } }
    }

    fun disconnect() {
        room?.let { it.disconnect(); it.release() }
        room = null
        _isMicEnabled.value = true
    }
}
