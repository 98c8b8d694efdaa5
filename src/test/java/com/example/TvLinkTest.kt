/*
 * Exercises phone-to-TV linking against the TvDeviceLinkManager object, which here plays both
 * sides: startTv runs its TV server on port 8999 inside the test process, and the phone screens
 * connect to 127.0.0.1. Because it is a single object, its host state (tvHostState) and phone
 * state (mobileClientState) are shared by both sides and outlive a test, which is why tearDown
 * disconnects and stops the server. Pairing comes from the screen, from pairInBackground, from a
 * scanned or deep-linked URL, or from raw HTTP calls through http. Tests that call
 * StandIns.tvLinkGateway also route codes and commands through a cloud gateway.
 */
package com.example

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.unit.height
import com.example.data.MainTab
import com.example.data.PlayTubeVideo
import com.example.data.SupabaseTvQrPairing
import com.example.data.TvDeviceLinkManager
import com.example.ui.components.scannedBarcodeTexts
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings › Link a TV: the phone pairs with and drives the TV server this same app runs on port 8999. */
@RunWith(RobolectricTestRunner::class)
class TvLinkTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    /**
     * A Kotlin object, so every test works on the same instance and its state.
     */
    private val tv = TvDeviceLinkManager

    @After
    fun tearDown() {
        // Disconnects the phone side and stops the server so that neither a link nor a listening
        // port carries over to the next test.
        tv.disconnectFromTv()
        tv.stopTvServer()
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * A successful TCP connect to 8999 means the TV server accepts connections; any exception,
     * such as a refused connection, counts as not listening.
     */
    private fun tvListening() = try { Socket("127.0.0.1", 8999).close(); true } catch (e: Exception) { false }

    /** Starts the TV side beside the phone screen and returns its PIN. */
    private fun startTv(): String {
        tv.startTvServer(rule.activity.applicationContext)
        // The PIN is read only after the port answers.
        rule.until(10_000) { tvListening() }
        // The PIN a phone must present to pair.
        return tv.tvHostState.value.pairingCode
    }

    private fun openTvLink(name: String = "Rita Reader") {
        // The display name given here is the one the TV records for the paired phone.
        app.register(app.uniqueEmail("tv"), "secret-pass-9", name = name)
        rule.runOnUiThread { app.vm.selectTab(MainTab.PROFILE_SETTINGS) }
        app.waitForTag("settings_tv_link"); app.click("settings_tv_link")
        app.waitForTag("tv_tab_pairing")
    }

    private fun pairInBackground(code: String) {
        // Pairs through the manager directly, bypassing the screen, for tests about what happens
        // after linking.
        tv.pairWithTv("127.0.0.1", code = code, applicationContext = rule.activity.applicationContext)
        // Waits up to ten seconds for the phone side to report the link.
        rule.until(10_000) { tv.mobileClientState.value.isLinked }
    }

    private fun http(method: String, path: String, body: String? = null): JSONObject =
        (URL("http://127.0.0.1:8999$path").openConnection() as HttpURLConnection).run {
            requestMethod = method
            // Only a non-null body turns on output; an empty string opens the output stream and
            // writes nothing.
            if (body != null) { doOutput = true; outputStream.use { it.write(body.toByteArray()) } }
            JSONObject(inputStream.bufferedReader().readText())
        }

    @Test
    fun theTvLinkScreenFindsTheTvServerOnThisMachine() {
        startTv()
        openTvLink()
        app.waitForTag("tv_found_127.0.0.1")
        app.waitForText("SwapnoFlix Android TV 4K")
    }

    @Test
    fun theScannerAsksForTheCameraThenPairsWithTheScannedTvCode() {
        startTv()
        openTvLink()
        app.click("tv_open_scanner")
        app.waitForTag("tv_scanner_grant")
        // Robolectric grants CAMERA before the grant button is pressed, so the permission check
        // behind the button passes.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        app.click("tv_scanner_grant")
        app.waitForTag("tv_scanner_status")
        // tryEmit feeds text to the scanner as if a barcode had been read; a URL that is not a TV
        // link is rejected with a message, and the scanner takes the next one without reopening.
        scannedBarcodeTexts.tryEmit("https://shop.example/item/5")
        app.waitForText("not a TV link code")
        // The TV's own directLinkUrl carries what pairing needs, so no PIN is typed.
        scannedBarcodeTexts.tryEmit(tv.tvHostState.value.directLinkUrl)
        app.waitForTag("tv_linked")
        assertTrue(tv.tvHostState.value.isPaired)
        // The TV records the phone account's display name as the paired client.
        assertEquals("Rita Reader", tv.tvHostState.value.pairedClientName)
    }

    @Test
    fun theTvRefusesAWrongPinAndPairsWithItsOwnWhichIsSaved() {
        val code = startTv()
        val received = java.util.concurrent.CopyOnWriteArrayList<TvDeviceLinkManager.AuthProfilePayload>()
        // Dispatchers.Unconfined starts collecting at once on this thread, so the subscription
        // exists before any pairing emits; the copy-on-write list accepts items from whichever
        // thread emits them.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { tv.incomingAuthProfiles.collect { received += it } }
        openTvLink()
        app.waitForTag("tv_connect_127.0.0.1")
        // A wrong six-digit PIN must be refused without linking.
        app.type("tv_pin", "000000"); app.click("tv_connect_127.0.0.1")
        app.waitForText("Invalid pairing code")
        assertFalse(tv.mobileClientState.value.isLinked)
        // Cleared so the field holds only the correct PIN.
        rule.onNodeWithTag("tv_pin").performTextClearance()
        app.type("tv_pin", code); app.click("tv_connect_127.0.0.1")
        app.waitForTag("tv_linked")
        assertTrue(tv.tvHostState.value.isPaired)
        // A successful pair saves the TV's address and PIN under these keys; mode 0 is private
        // mode.
        val prefs = rule.activity.getSharedPreferences("tv_device_link_prefs", 0)
        assertEquals("127.0.0.1", prefs.getString("last_tv_ip", null))
        assertEquals(code, prefs.getString("last_tv_code", null))
        // Stopping the collection before the check keeps received from changing during the
        // assertion.
        watch.cancel()
        // The account reaches the TV by its name; its auth token stays off the plain-HTTP link
        assertEquals(listOf("Rita Reader" to ""), received.map { it.displayName to it.token })
    }

    @Test
    fun anAccountWithABanglaNamePairsWithThePin() {
        val code = startTv()
        // A non-Latin display name must reach the TV unchanged.
        openTvLink("রিতা রিডার")
        app.waitForTag("tv_connect_127.0.0.1")
        app.type("tv_pin", code); app.click("tv_connect_127.0.0.1")
        app.waitForTag("tv_linked")
        assertEquals("রিতা রিডার", tv.tvHostState.value.pairedClientName)
    }

    @Test
    fun theTvLinkDeepLinkOpensTheScreenAndPairs() {
        startTv()
        app.register(app.uniqueEmail("tv-link"), "secret-pass-9")
        // directLinkUrl is the link the scanner accepts, here arriving as a VIEW intent after
        // sign-in.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(tv.tvHostState.value.directLinkUrl))
        // Android hands a link to the running activity through onNewIntent
        rule.runOnUiThread { MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(rule.activity, link) }
        app.waitForTag("tv_linked")
        assertTrue(tv.tvHostState.value.isPaired)
    }

    @Test
    fun directIpConnectLinksOnlyWhenTheTvAnswers() {
        // No TV server has been started yet, so the first attempt has nothing to reach.
        openTvLink()
        app.click("tv_direct_ip")
        app.type("tv_ip", "127.0.0.1"); app.click("tv_ip_connect")
        app.waitForText("Direct connection failed")
        assertFalse(tv.mobileClientState.value.isLinked)
        startTv()
        // The typed IP is still in the field, so only the button is pressed again.
        app.click("tv_ip_connect")
        app.waitForText("Directly connected to 127.0.0.1")
        app.waitForTag("tv_linked")
    }

    @Test
    fun aCodeTypedOnThePhoneAuthorisesTheTvThroughTheCloudGateway() {
        // The gateway is set up first; the phone screen then shows the TV's PIN as its cloud code.
        StandIns.tvLinkGateway()
        val code = startTv()
        openTvLink()
        app.waitForText("Cloud code $code")
        app.click("tv_open_scanner")
        app.click("tv_scanner_manual"); app.waitForTag("tv_pin_input")
        // A code the gateway does not know is refused as invalid or expired.
        app.type("tv_pin_input", "000000"); app.click("tv_pin_use")
        app.waitForText("Invalid or expired code")
        app.click("tv_open_scanner")
        app.click("tv_scanner_manual"); app.waitForTag("tv_pin_input")
        app.type("tv_pin_input", code); app.click("tv_pin_use")
        app.waitForText("Authorized successfully")
        // The screen then names the account that authorised the TV, by display name.
        app.waitForText("Signed in by Rita Reader")
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // a narrow phone: the keys wrap rather than squeeze
    fun theRemoteSendsKeysTextAndSearchesToTheTv() {
        // The TV is paired before the screen opens, so the remote tab starts out linked.
        pairInBackground(startTv())
        openTvLink()
        app.click("tv_tab_remote")
        // Scrolls each key into view on the narrow screen, asserts that it is shown and returns
        // its unclipped height.
        val height = { key: String -> rule.onNodeWithTag("tv_key_$key").performScrollTo().assertIsDisplayed().getUnclippedBoundsInRoot().height }
        assertEquals(height("UP"), height("RIGHT")) // RIGHT on one line, not a column of letters
        app.click("tv_key_UP")
        // Each command is echoed as "Last command:" followed by its action and value.
        app.waitForText("Last command: KEY UP")
        app.type("tv_remote_text", "news")
        app.click("tv_send_text")
        app.waitForText("Last command: TEXT news")
        app.click("tv_search")
        // Search reuses the text typed last, news.
        app.waitForText("Last command: SEARCH news")
    }

    @Test
    fun aKeyReachesTheTvOnceOverTheLocalLinkAndThroughTheCloudWhenItsServerIsOff() {
        StandIns.tvLinkGateway()
        val code = startTv()
        val got = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Records every command the TV takes in as "action value", whether it came over the local
        // link or through the cloud.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { tv.incomingCommands.collect { got += "${it.action} ${it.value}" } }
        openTvLink()
        app.waitForText("Cloud code $code")
        // Paired over the local link after the cloud code is shown.
        pairInBackground(code)
        app.click("tv_tab_remote")
        app.click("tv_key_LEFT")
        app.waitForText("Last command: KEY LEFT")
        // The TV's local server goes away; its cloud poller goes on
        (TvDeviceLinkManager::class.java.getDeclaredField("serverSocket").apply { isAccessible = true }.get(tv) as ServerSocket).close()
        // With the server socket closed by reflection, this key must reach the TV through the
        // cloud.
        app.click("tv_key_OK")
        app.waitForText("Last command: KEY OK")
        watch.cancel()
        // Exactly two entries: the first key was not delivered a second time through the cloud,
        // and the second key was not lost.
        assertEquals(listOf("KEY LEFT", "KEY OK"), got)
    }

    @Test
    fun castingOpensThePlayerOnTheTvWithThePhonesCurrentVideo() {
        pairInBackground(startTv())
        openTvLink()
        app.click("tv_tab_remote")
        app.click("tv_cast")
        // With no current video, casting is refused with a hint.
        app.waitForText("Play a video first")
        val url = "https://video.example/clip.mp4"
        // Sets the phone's current video directly through the view model.
        rule.runOnUiThread {
            app.vm.selectPlayTubeVideo(PlayTubeVideo("v1", "Clip", "Channel", description = "", viewCount = "1", duration = "1:00", uploadTime = "Now", videoUrl = url, category = "Music"))
        }
        app.click("tv_cast")
        // The TV runs in this same app, so the player opening here is the TV's response to the
        // cast.
        app.waitForTag("player_screen")
    }

    @Test
    fun unlinkingDropsThePairingOnTheTvAndResetsThePhone() {
        pairInBackground(startTv())
        openTvLink()
        app.waitForTag("tv_linked")
        app.waitForText("Paired with")
        app.click("tv_unlink")
        app.waitForText("Waiting for a phone")
        // Both sides reset: the TV forgets the pairing, and the phone clears its stored IP to an
        // empty string.
        assertFalse(tv.tvHostState.value.isPaired)
        assertFalse(tv.mobileClientState.value.isLinked)
        assertEquals("", tv.mobileClientState.value.linkedTvIp)
    }

    @Test
    fun actingAsTheTvShowsItsCodeAndAnswersPhonesOnTheLanAndThroughTheCloud() {
        StandIns.tvLinkGateway()
        openTvLink()
        // The toggle makes this phone act as the TV and starts the server on port 8999.
        app.click("tv_host_toggle")
        app.waitForTag("tv_host_code")
        rule.until(10_000) { tvListening() }
        val code = tv.tvHostState.value.pairingCode
        app.waitForText("PIN $code")
        // Each http call talks to the TV server the way another phone would.
        assertEquals("online", http("GET", "/status").getString("status"))
        // A wrong code in a JSON body is answered with success false rather than an error status,
        // which http needs.
        assertFalse(http("POST", "/pair", """{"code":"000000"}""").getBoolean("success"))
        // Code and device name can also come as query parameters; %20 decodes to the space in the
        // name shown next.
        assertTrue(http("POST", "/pair?code=$code&deviceName=Lab%20Phone", "").getBoolean("success"))
        app.waitForText("Paired with Lab Phone")
        // A command is an action and a value, shown on the TV as its last command.
        http("POST", "/command", """{"action":"KEY","value":"OK"}""")
        app.waitForText("Last command: KEY OK")
        // Dropping the pairing returns the TV to waiting, with its cloud code still shown.
        http("GET", "/disconnect")
        app.waitForText("Waiting for a phone")
        app.waitForText("Cloud code $code")
        (URL("http://127.0.0.1:8000/api/device-link/command/send").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            outputStream.use { it.write("""{"code":"$code","payload":{"action":"KEY","value":"HOME"}}""".toByteArray()) }
            // The gateway accepts a command addressed by the TV's code, which the TV then picks
            // up.
            assertEquals(200, responseCode)
        }
        app.waitForText("Last command: KEY HOME")
        app.click("tv_host_toggle")
        // Toggling off must close the port, not just hide the panel.
        rule.until(10_000) { !tvListening() }
    }

    @Test
    fun actingAsTheTvKeepsACompanionPairingCodeInSupabaseWithAnAuditRow() {
        openTvLink()
        app.click("tv_host_toggle")
        app.waitForTag("tv_host_companion")
        // Hosting stores exactly one companion pairing in the view model.
        val pairing = app.vm.tvPairings.value.single()
        // Showing the panel again (back from the scanner) for the same TV code writes no new row
        app.click("tv_open_scanner"); app.click("tv_scanner_close")
        // The sleep gives a duplicate write, if the redisplay made one, time to land before the
        // rows are counted.
        app.waitForTag("tv_host_companion"); Thread.sleep(1_500)
        val userId = supabase.auth.currentUserOrNull()!!.id
        assertEquals(userId, pairing.profile_id)
        // The pairing URL embeds the code as its code query parameter.
        assertEquals("https://tv-pairing.example/pair?code=${pairing.code}", pairing.pairing_url)
        val rows = runBlocking { supabase.postgrest.from("tv_qr_pairings").select { filter { eq("profile_id", userId) } }.decodeList<SupabaseTvQrPairing>() }
        // One row for this profile, carrying the same code.
        assertEquals(listOf(pairing.code), rows.map { it.code })
        val audit = runBlocking { supabase.postgrest.from("audit_logs").select { filter { eq("entity_id", pairing.code) } }.decodeList<JsonObject>() }
        // Generating the code is audited once, with the code as entity_id.
        assertEquals("GENERATE_PAIRING_CODE", audit.single()["action"]?.jsonPrimitive?.content)
    }
}
