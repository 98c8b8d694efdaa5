package com.example

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.VibratorManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import com.example.data.CallSignalingManager
import com.example.data.MainTab
import com.example.data.MyFirebaseMessagingService
import com.example.data.PREFS_NAME
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Voice calls through the call gateway stand-in: ringing, answering, in-call controls, declining, calling. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    /**
     * Launches a new MainActivity for every test, and AppDriver reads the view model from
     * whichever activity is current.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    /**
     * A getter, so each use resolves the application of the test that is running.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The shadow keeps posted notifications, so tests can read the call notification by its id,
     * along with its channel, actions and full-screen intent.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @After
    fun forgetSessionAndCalls() {
        // runCatching lets teardown pass in tests that never signed in or whose session is already
        // gone.
        runBlocking { runCatching { supabase.auth.clearSession() } }
        // Passes an empty call id because teardown does not track which call, if any, the test
        // left behind.
        CallSignalingManager.onCallEndedFromRemote(context, "")
    }

    /** A friend's invite to [callee] (the signed-in user), as the friend's phone sends it; its call id. */
    private fun inviteFromFriend(callee: String = app.vm.effectiveUserId): String {
        val callId = "call_${System.nanoTime()}"
        // The callee defaults to the signed-in user's effectiveUserId, so the app itself is the
        // phone that rings.
        StandIns.gatewayPost("/api/calls/invite", """{"call_id":"$callId","room_id":"audiocall_$callId","caller_id":"friend-1",
            "caller_name":"Farah Friend","callee_id":"$callee","call_type":"audio","transport":"p2p_webrtc"}""")
        return callId
    }

    /**
     * Throws a JSONException when the gateway has no such call, so it is only used once the invite
     * has been posted or seen.
     */
    private fun call(id: String): JSONObject = StandIns.gatewayState().getJSONObject("calls").getJSONObject(id)

    /** A push as the messaging service receives it. */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("stand-in@fcm").setData(mapOf(*data)).build())

    /**
     * The data map of an incoming_audio_call push. It carries the same ids as the invite, so
     * answering or declining it reaches the gateway call.
     */
    private fun callPush(callId: String, callee: String) = push("type" to "incoming_audio_call", "call_id" to callId,
        "caller_id" to "friend-1", "caller_name" to "Farah Friend", "callee_id" to callee)

    /** The phone is locked, as when a call's full-screen activity shows over the lock screen. */
    private fun lockScreen() = shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)

    /** The full-screen call activity the call notification opens. */
    private fun fullScreenCall(): Intent =
        shadowOf(notifications.getNotification(CallSignalingManager.CALL_NOTIFICATION_ID).fullScreenIntent).savedIntent

    /**
     * The qualifiers force a narrow screen, so the in-call row must still fit all three labelled
     * buttons.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp") // a narrow phone: Mute, Speaker and End all keep their labels
    fun aFriendsCallRingsInTheHubIsAnsweredMutedPutOnSpeakerAndEnded() {
        StandIns.callGateway()
        // Reads the default vibrator through VibratorManager, the way the app's ringing would
        // reach it.
        val vibrator = shadowOf((context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator)
        // Without this the shadow reports no vibrator, and ringing would have nothing to check.
        vibrator.setHasVibrator(true)
        app.register(app.uniqueEmail("callee"), "secret-pass-9")
        val callId = inviteFromFriend()
        app.waitForText("Farah Friend")
        // A repeat index of 0 means the ring pattern was started to loop from its start, rather
        // than with -1 for a single pass.
        assertEquals(0, vibrator.repeat)
        assertTrue(!vibrator.isCancelled)
        rule.onNodeWithText("Answer").performClick()
        app.waitForTag("in_call")
        // Answering must reach the gateway, not only the screen.
        rule.until(10_000) { call(callId).getString("status") == "accepted" }
        // The mute button's label flips to Unmute once muting takes effect.
        app.click("call_mute"); app.waitForText("Unmute")
        app.click("call_speaker")
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertTrue(audio.isSpeakerphoneOn)
        // Speakerphone is checked together with communication mode, the audio mode used for voice
        // calls.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        // The unmerged tree is needed because the label is a child of the button node.
        rule.onNodeWithText("End", useUnmergedTree = true).assertIsDisplayed()
        app.click("call_end")
        // Ending from the callee side marks the call ended, and the call screen then leaves the
        // composition.
        rule.until(10_000) { call(callId).getString("status") == "ended" }
        rule.until(10_000) { rule.onAllNodes(hasTestTag("in_call")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aCallPushShowsTheFullScreenCallWhoseAnswerAcceptsAndOpensTheApp() {
        StandIns.callGateway()
        app.waitForTag("welcome_register")
        val callId = inviteFromFriend("callee-2")
        callPush(callId, "callee-2")
        // The call notification must be posted on the calls channel.
        assertEquals("swapnoflix_calls_channel", notifications.getNotification(CallSignalingManager.CALL_NOTIFICATION_ID).channelId)
        // Its full-screen intent must open IncomingCallActivity.
        assertEquals(IncomingCallActivity::class.java.name, fullScreenCall().component?.className)
        // The screen is locked before the activity starts, as it is when the full-screen intent
        // fires over the lock screen.
        lockScreen()
        // Starts the activity from the very intent the notification saved, so its extras are those
        // the push produced.
        Robolectric.buildActivity(IncomingCallActivity::class.java, fullScreenCall()).setup()
        app.waitForText("Incoming voice call")
        rule.onNodeWithText("Answer").performClick()
        rule.until(10_000) { call(callId).getString("status") == "accepted" }
        // Nobody is signed in: the invite's callee id answers
        assertEquals("callee-2", call(callId).getJSONArray("responses").getJSONObject(0).getString("profile_id"))
        // Answering removes the ringing notification.
        assertNull(notifications.getNotification(CallSignalingManager.CALL_NOTIFICATION_ID))
        // Walks the activities started so far, dropping each one, until the intent that opens
        // MainActivity; first throws if none was started.
        val open = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.first { it.component?.className == MainActivity::class.java.name }
        // Delivers that intent to the running activity as a new intent, which is how a task
        // already on screen receives it.
        rule.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, open) }
        // The hub must adopt the call that was already answered, as accepted and as the active
        // audio call.
        assertEquals("accepted", app.vm.activeCallInvite.value?.status)
        assertEquals(callId, CallSignalingManager.activeAudioCall.value?.callId)
        // One response only: reopening the app must not answer the call a second time.
        assertEquals(1, call(callId).getJSONArray("responses").length())
    }

    @Test
    fun theCallNotificationsDeclineActionDeclinesTheCallAndClearsIt() {
        StandIns.callGateway()
        app.waitForTag("welcome_register")
        val callId = inviteFromFriend("callee-3")
        callPush(callId, "callee-3")
        // Fires the PendingIntent of the notification action titled Decline, as a tap on it would.
        notifications.getNotification(CallSignalingManager.CALL_NOTIFICATION_ID).actions.first { it.title == "Decline" }.actionIntent.send()
        // Lets main-thread work started by the action run before the gateway is polled.
        rule.waitForIdle()
        rule.until(10_000) { call(callId).getString("status") == "declined" }
        assertNull(notifications.getNotification(CallSignalingManager.CALL_NOTIFICATION_ID))
        // The incoming call flow is cleared as well as the notification.
        assertNull(CallSignalingManager.incomingCall.value)
    }

    /**
     * No call gateway is started: only pushes are involved, and the call id is never posted to the
     * gateway.
     */
    @Test
    fun aCallAcceptedElsewhereClearsItsNotificationAndAHangUpClosesTheCallScreen() {
        app.waitForTag("welcome_register")
        callPush("call-elsewhere", "callee-4")
        lockScreen()
        val screen = Robolectric.buildActivity(IncomingCallActivity::class.java, fullScreenCall()).setup()
        // A call_accepted push, as sent when another device answers, must remove the notification
        // at once.
        push("type" to "call_accepted", "call_id" to "call-elsewhere")
        assertNull(notifications.getNotification(CallSignalingManager.CALL_NOTIFICATION_ID))
        rule.waitForIdle()
        // A call_ended push must then finish the full-screen activity, and the incoming call is
        // forgotten.
        push("type" to "call_ended", "call_id" to "call-elsewhere")
        rule.until(5_000) { screen.get().isFinishing }
        assertNull(CallSignalingManager.incomingCall.value)
    }

    @Test
    fun aNewPushTokenIsRegisteredWithTheCallGatewayForTheSignedInUser() {
        StandIns.callGateway()
        app.register(app.uniqueEmail("token"), "secret-pass-9")
        val me = app.vm.effectiveUserId
        // The token embeds the user's id, so it can be matched to this account's registration.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-$me")
        // Registrations are keyed by profile id, and registering happens asynchronously after
        // onNewToken.
        rule.until(10_000) { StandIns.gatewayState().getJSONObject("registrations").has(me) }
        val registration = StandIns.gatewayState().getJSONObject("registrations").getJSONObject(me)
        assertEquals("token-$me", registration.getString("fcm_token"))
        assertEquals("android", registration.getString("platform"))
        // The token is also kept in the app's preferences.
        assertEquals("token-$me", context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("fcm_device_token", null))
    }

    /** Signs up, makes an accepted friend and calls them from Home → Friends; the call id and the friend's id. */
    private fun callAFriend(): Pair<String, String> {
        // Starts the call gateway before signing up, so the app can place the call.
        StandIns.callGateway()
        app.register(app.uniqueEmail("caller"), "secret-pass-9")
        val friend = "friend-${System.nanoTime()}"
        runBlocking {
            supabase.postgrest.from("profiles").insert(buildJsonObject { put("id", friend); put("full_name", "Farah Friend") })
            // The friend is on the profile_id side with the signed-in user as friend_profile_id,
            // and this one accepted row is enough for the friend to be listed with a call button.
            supabase.postgrest.from("friendships").insert(buildJsonObject { put("profile_id", friend); put("friend_profile_id", app.vm.effectiveUserId); put("status", "accepted") })
        }
        // selectTab is called on the UI thread because it changes view-model state the composition
        // reads.
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_friends"); app.click("home_friends")
        app.waitForTag("call_friend_$friend"); app.click("call_friend_$friend")
        app.waitForText("Calling…")
        // The caller's call id is only known from CallSignalingManager, and the gateway is polled
        // until the invite has arrived.
        val callId = CallSignalingManager.activeAudioCall.value!!.callId
        rule.until(10_000) { StandIns.gatewayState().getJSONObject("calls").has(callId) }
        return callId to friend
    }

    @Test
    fun callingAFriendSendsTheInviteTheFriendSeesAndTheCallConnectsWhenAnswered() {
        val (callId, friend) = callAFriend()
        // The invite was addressed to the friend that was tapped.
        assertEquals(friend, call(callId).getString("callee_id"))
        // No WebRTC here: the P2P start falls back to LiveKit with the gateway's URL and token
        rule.until(10_000) { CallSignalingManager.activeAudioCall.value?.livekitToken?.isNotBlank() == true }
        assertEquals("http://127.0.0.1:24410", CallSignalingManager.activeAudioCall.value?.livekitUrl)
        // The friend accepts through the gateway's respond endpoint, as the friend's phone would.
        StandIns.gatewayPost("/api/calls/$callId/respond", """{"profile_id":"$friend","action":"accept"}""")
        // Connecting can take longer than the default wait, so it is given 20 seconds.
        app.waitForText("Connected", 20_000)
        app.click("call_end")
        rule.until(10_000) { call(callId).getString("status") == "ended" }
    }

    @Test
    fun theCallerSeesTheFriendsDeclineAndHangingUpWhileRingingCancels() {
        val (callId, friend) = callAFriend()
        // The friend declines, and the caller's call screen must close with no active call left.
        StandIns.gatewayPost("/api/calls/$callId/respond", """{"profile_id":"$friend","action":"decline"}""")
        rule.until(20_000) { rule.onAllNodes(hasTestTag("in_call")).fetchSemanticsNodes().isEmpty() }
        assertNull(CallSignalingManager.activeAudioCall.value)
        // The friends list is still shown after the decline, so the same friend is called again.
        app.click("call_friend_$friend"); app.waitForText("Calling…")
        val unanswered = CallSignalingManager.activeAudioCall.value!!.callId
        rule.until(10_000) { StandIns.gatewayState().getJSONObject("calls").has(unanswered) }
        app.click("call_end")
        // Hanging up before any answer cancels the call rather than ending it.
        rule.until(10_000) { call(unanswered).getString("status") == "cancelled" }
    }

    @Test
    fun aNewPushTokenIsNotRegisteredWithoutAProfile() {
        StandIns.callGateway()
        app.waitForTag("welcome_register")
        // Signs out of Firebase as well, so no user identity is available for the token.
        FirebaseAuth.getInstance().signOut()
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-nobody")
        // There is nothing to wait for when checking that nothing happens, so a fixed second is
        // given.
        Thread.sleep(1_000)
        val registrations = StandIns.gatewayState().getJSONObject("registrations")
        // Scans every registration, under any key, for this token.
        assertTrue(registrations.keys().asSequence().none { registrations.getJSONObject(it).getString("fcm_token") == "token-nobody" })
    }
}
