/*
 * Shows a full-screen incoming-call screen that can appear over the lock screen, built from a call
 * invite carried in the launching intent's extras. onCreate turns those extras into a
 * CallInviteSession with defaults, registers it with CallSignalingManager, then renders the call
 * UI. Accepting or declining reports to CallSignalingManager with a resolved user id, and
 * accepting also forwards the session to MainActivity. The screen finishes itself after either
 * choice or when callEndedSignal matches this call, and onDestroy stops the ringtone whichever way
 * it closes.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import com.example.data.CallInviteSession
import com.example.data.CallRingtoneController
import com.example.data.CallSignalingManager
import com.example.data.PREFS_NAME
import io.github.jan.supabase.auth.auth

class IncomingCallActivity : ComponentActivity() {
    private var currentCallId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Enable showing over lock screen and turning screen on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 the lock-screen behaviour is set through activity methods rather than
            // window flags.
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            // The safe cast yields null instead of throwing if the service is unavailable, and the
            // null callback means the dismiss outcome is not observed.
            keyguardManager?.requestDismissKeyguard(this, null)
        } else {
            // Before API 27 the same effect comes from window flags, and only this branch also
            // keeps the screen on.
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
        }

        // Parse caller information from intent
        val session = extractSessionFromIntent(intent)
        currentCallId = session.callId

        // Activate CallSignalingManager state
        CallSignalingManager.onIncomingCallReceived(session)

        setContent {
            // Auto-close this Activity when this call ends or a blank end signal arrives
            LaunchedEffect(session.callId) {
                // Collection runs until this composition leaves; a blank ended id closes the
                // screen whatever call is showing, while any other id must equal this session's
                // callId.
                CallSignalingManager.callEndedSignal.collect { endedId ->
                    if (endedId == session.callId || endedId.isBlank()) {
                        finish()
                    }
                }
            }

            // For both buttons the user id falls back from the signed-in Supabase user to the
            // stored last known profile id, then to the invite's callee id; the display name falls
            // back to "Friend".
            NativeIncomingCallWindowUI(
                session = session,
                onAccept = {
                    val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    val userId = getSupabase().auth.currentUserOrNull()?.id 
                        ?: prefs.getString("last_known_profile_id", null) 
                        ?: session.calleeId
                    val displayName = prefs.getString("user_display_name", "Friend") ?: "Friend"
                    
                    // Accept call via CallSignalingManager
                    CallSignalingManager.acceptIncomingCall(applicationContext, session, userId, displayName)
                    
                    // Launch MainActivity with the call details
                    val launchIntent = Intent(this@IncomingCallActivity, MainActivity::class.java).apply {
                        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is
                        // brought forward and receives these extras instead of a new instance
                        // being created.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        // Only "cowatch_video" maps to "accept_cowatch_call"; every other call
                        // type, including the default "audio", becomes "accept_audio_call".
                        putExtra("type", if (session.callType == "cowatch_video") "accept_cowatch_call" else "accept_audio_call")
                        putExtra("route", "incoming_call")
                        // These keys mirror those read in extractSessionFromIntent, except
                        // callee_id, which is not forwarded.
                        putExtra("call_id", session.callId)
                        putExtra("room_id", session.roomId)
                        putExtra("caller_id", session.callerId)
                        putExtra("caller_name", session.callerName)
                        putExtra("caller_avatar", session.callerAvatar)
                        putExtra("call_type", session.callType)
                        putExtra("transport", session.transport)
                        putExtra("ice_servers_json", session.iceServersJson)
                        putExtra("media_title", session.mediaTitle)
                        putExtra("media_type", session.mediaType)
                        putExtra("media_id", session.mediaId)
                        putExtra("livekit_url", session.livekitUrl)
                        putExtra("livekit_token", session.livekitToken)
                    }
                    startActivity(launchIntent)
                    finish()
                },
                onDecline = {
                    val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    val userId = getSupabase().auth.currentUserOrNull()?.id 
                        ?: prefs.getString("last_known_profile_id", null) 
                        ?: session.calleeId
                    
                    // Decline call via CallSignalingManager
                    CallSignalingManager.declineIncomingCall(applicationContext, session, userId)
                    finish()
                }
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the newer intent so later getIntent() calls return it.
        setIntent(intent)
    }

    /**
     * Runs for every way the activity ends, including accept, decline and an end signal, so the
     * ringtone is stopped once per destruction.
     */
    override fun onDestroy() {
        // Stop the ringtone
        CallRingtoneController.stopRinging()
        super.onDestroy()
    }

    /**
     * Missing extras become empty strings, except that a blank call id becomes "call_" plus the
     * current epoch milliseconds, the caller name defaults to "Friend", the call type to "audio",
     * and status is always "ringing".
     */
    private fun extractSessionFromIntent(intent: Intent): CallInviteSession {
        val callId = intent.getStringExtra("call_id") ?: ""
        return CallInviteSession(
            callId = callId.ifBlank { "call_${System.currentTimeMillis()}" },
            roomId = intent.getStringExtra("room_id") ?: "",
            callerId = intent.getStringExtra("caller_id") ?: "",
            callerName = intent.getStringExtra("caller_name")?.ifBlank { "Friend" } ?: "Friend",
            callerAvatar = intent.getStringExtra("caller_avatar") ?: "",
            calleeId = intent.getStringExtra("callee_id") ?: "",
            callType = intent.getStringExtra("call_type")?.ifBlank { "audio" } ?: "audio",
            transport = (intent.getStringExtra("transport") ?: "").ifBlank { 
                // This checks the raw call_type extra, so a blank transport with call_type
                // "cowatch_video" gives "livekit", while a missing call_type gives "p2p_webrtc".
                if (intent.getStringExtra("call_type") == "cowatch_video") "livekit" else "p2p_webrtc" 
            },
            iceServersJson = intent.getStringExtra("ice_servers_json") ?: "",
            mediaTitle = intent.getStringExtra("media_title") ?: "",
            mediaType = intent.getStringExtra("media_type") ?: "",
            mediaId = intent.getStringExtra("media_id") ?: "",
            livekitUrl = intent.getStringExtra("livekit_url") ?: "",
            livekitToken = intent.getStringExtra("livekit_token") ?: "",
            status = "ringing"
        )
    }
}
