package com.example

import android.content.Context
import android.media.AudioManager
import android.os.VibratorManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Voice calls through the call gateway stand-in: ringing, answering, in-call controls, declining, calling. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /** A friend's invite to the signed-in user, as the friend's phone sends it; its call id. */
    private fun inviteFromFriend(): String {
        val callId = "call_${System.nanoTime()}"
        StandIns.gatewayPost("/api/calls/invite", """{"call_id":"$callId","room_id":"audiocall_$callId","caller_id":"friend-1",
            "caller_name":"Farah Friend","callee_id":"${app.vm.effectiveUserId}","call_type":"audio","transport":"p2p_webrtc"}""")
        return callId
    }

    private fun call(id: String): JSONObject = StandIns.gatewayState().getJSONObject("calls").getJSONObject(id)

    @Test
    fun aFriendsCallRingsInTheHubIsAnsweredMutedPutOnSpeakerAndEnded() {
        StandIns.callGateway()
        val vibrator = shadowOf((context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator)
        vibrator.setHasVibrator(true)
        app.register(app.uniqueEmail("callee"), "secret-pass-9")
        val callId = inviteFromFriend()
        app.waitForText("Farah Friend")
        assertEquals(0, vibrator.repeat)
        assertTrue(!vibrator.isCancelled)
        rule.onNodeWithText("Answer").performClick()
        app.waitForTag("in_call")
        rule.waitUntil(10_000) { call(callId).getString("status") == "accepted" }
        app.click("call_mute"); app.waitForText("Unmute")
        app.click("call_speaker")
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        app.click("call_end")
        rule.waitUntil(10_000) { call(callId).getString("status") == "ended" }
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasTestTag("in_call")).fetchSemanticsNodes().isEmpty() }
    }
}
