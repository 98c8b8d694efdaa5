/*
 * Drives the Live TV tab end to end under Robolectric on a tall screen. Each test seeds the
 * channel catalogue through StandIns, registers a new account through AppDriver and opens the tab.
 * It then waits with rule.until on view-model state, on Compose nodes, or on the media URLs held
 * by the CustomVideoPlayerView players found by walking the window's view tree. JUnit rule order
 * matters: StandIns.beforeLaunch (order 0) is set up before createAndroidComposeRule launches
 * MainActivity (order 1). Schedule tests insert programme rows straight into the epg_programs
 * table before opening the schedule. The session is cleared after every test.
 */
package com.example

import android.app.AlarmManager
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import androidx.media3.common.MimeTypes
import com.example.data.LiveTvPreloadManager
import com.example.data.LiveTvRecordingService
import java.io.ByteArrayOutputStream
import com.example.ui.screens.CustomVideoPlayerView
import com.google.firebase.firestore.FirebaseFirestore
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The Live TV tab, fed by the gateway stand-in's /api/live-channels and its HLS streams (a tall screen shows player and list together). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class LiveTvTest {
    /**
     * Order 0 makes this the outer rule, so whatever it prepares is in place before the activity
     * rule below launches MainActivity.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    /**
     * The tests expect relative stream_url values to play joined onto this base: channel("news1",
     * …) carries "/live/news1.m3u8" and is expected to play as "$gateway/live/news1.m3u8".
     */
    private val gateway = "http://127.0.0.1:24340"

    @After
    fun forgetSession() {
        // runCatching keeps a failing sign-out from failing teardown, so the next test still
        // starts without this session.
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Builds one channel object by string templating with no escaping, so ids and names must not
     * contain quotes. For example, channel("news1", "Delta News", "News") gives stream_url
     * "/live/news1.m3u8" and is_premium false.
     */
    private fun channel(id: String, name: String, category: String, url: String = "/live/$id.m3u8", premium: Boolean = false) =
        """{"id":"$id","name":"$name","category":"$category","country":"BD","language":"bn","stream_url":"$url","is_premium":$premium}"""

    /**
     * Depth-first walk that collects players in child order. A CustomVideoPlayerView matches the
     * first branch, so its own children are not searched. Plain views add nothing.
     */
    private fun players(root: View): List<CustomVideoPlayerView> = when (root) {
        is CustomVideoPlayerView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { players(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Reads views and players on the UI thread and yields one entry per player view, which is null
     * where the player or its item is missing. An empty list means no player view exists at all,
     * which the sleep and VIP checks rely on.
     */
    private fun playingUrls(): List<String?> = rule.runOnUiThread<List<String?>> {
        players(rule.activity.window.decorView).map { it.player?.currentMediaItem?.localConfiguration?.uri?.toString() }
    }

    /**
     * URL of the first player in view order, or null when no player view is on screen.
     */
    private fun playingUrl(): String? = playingUrls().firstOrNull()

    /**
     * Clicks only while the wanted channel is not yet active and a node with its name is composed,
     * so later polls don't click again once the tap took effect. The wait ends when
     * activeLiveChannel carries that name, within 15 s.
     */
    private fun tapChannel(name: String) = rule.until(15_000) {
        val nodes = rule.onAllNodes(hasText(name))
        if (app.vm.activeLiveChannel.value?.name != name && nodes.fetchSemanticsNodes().isNotEmpty()) nodes.onFirst().performClick()
        app.vm.activeLiveChannel.value?.name == name
    }

    /**
     * The catalogue is seeded before registering and opening the tab, and each call registers a
     * new address from uniqueEmail with the same password.
     */
    private fun openLiveTv(vararg channels: String) {
        StandIns.liveChannels("""{"source":"gateway","channels":[${channels.joinToString(",")}]}""")
        app.register(app.uniqueEmail("livetv"), "secret-pass-9")
        app.click("tab_LIVE_TV")
    }

    @Test
    fun theTabListsTheVerifiedChannelsFiltersThemPlaysTheTappedOnePreloadsAndPlaysTheNext() {
        // The third channel's stream points at an address the app drops, so only news1 and sport1
        // reach channelsList, in that order, and Gone Channel is never shown.
        openLiveTv(channel("news1", "Delta News", "News"), channel("sport1", "Delta Sports", "Sports"),
            channel("gone1", "Gone Channel", "News", url = "http://127.0.0.1:9/gone.m3u8"))
        rule.until(20_000) { app.vm.channelsList.value.map { it.id } == listOf("news1", "sport1") }
        app.waitForText("Delta Sports")
        assertTrue(rule.onAllNodes(hasText("Gone Channel")).fetchSemanticsNodes().isEmpty())
        // The accepted list is also cached in the app's prefs under cached_live_channels_json.
        assertTrue(app.vm.prefs.getString("cached_live_channels_json", "")!!.contains("sport1"))
        // Typing "news" in the filter must remove Delta Sports from the composed nodes, while
        // Delta News stays tappable.
        app.type("livetv_filter", "news")
        rule.until(10_000) { rule.onAllNodes(hasText("Delta Sports")).fetchSemanticsNodes().isEmpty() }
        tapChannel("Delta News")
        rule.until(10_000) { playingUrl() == "$gateway/live/news1.m3u8" }
        // Next Channel is pressed only after sport1 is preloaded. It is then expected to switch to
        // sport1 even though the filter text is still typed.
        rule.until(15_000) { LiveTvPreloadManager.isChannelPreloaded("sport1") }
        rule.onNodeWithContentDescription("Next Channel").performClick()
        rule.until(10_000) { playingUrl() == "$gateway/live/sport1.m3u8" }
        assertEquals("sport1", app.vm.activeLiveChannel.value?.id)
        // A stream's format comes from its own file, not from its host or a folder's name
        assertEquals(MimeTypes.VIDEO_MP2T, LiveTvPreloadManager.buildLiveMediaItem("http://hls.example/ch1.ts").localConfiguration?.mimeType)
        assertEquals(MimeTypes.APPLICATION_M3U8, LiveTvPreloadManager.buildLiveMediaItem("http://cdn.example/movie.mp4/index.m3u8").localConfiguration?.mimeType)
    }

    @Test
    fun anIptvOrgPresetAndACustomM3uAddTheirChannels() {
        // Each playlist holds one #EXTINF entry. The assertions below show that its tvg-id becomes
        // the channel id, its group-title the category, and the text after the comma the name.
        StandIns.m3uHosts(mapOf(
            "iptv/categories/news.m3u" to "#EXTM3U\n#EXTINF:-1 tvg-id=\"orgnews.bd\" tvg-logo=\"\" group-title=\"News\",Org News\n$gateway/live/orgnews.m3u8\n",
            "lists/mine.m3u" to "#EXTM3U\n#EXTINF:-1 tvg-id=\"mine1\",My Channel\n$gateway/live/mine1.m3u8\n"))
        openLiveTv(channel("news1", "Delta News", "News"))
        app.waitForText("Delta News")
        // Tapping the preset chip is expected to load the iptv/categories/news.m3u playlist seeded
        // above, which adds Org News.
        rule.onNodeWithText("IPTV-org: News Channels").performClick()
        app.waitForText("Org News")
        // The custom URL names the lists/mine.m3u playlist seeded above, which adds My Channel.
        app.type("livetv_m3u_url", "http://127.0.0.1:24380/lists/mine.m3u")
        app.click("livetv_m3u_add")
        app.waitForText("My Channel")
        // Gateway channels come first, then the preset's, then the custom list's, in the order
        // they were added.
        assertEquals(listOf("news1", "orgnews.bd", "mine1"), app.vm.channelsList.value.map { it.id })
        assertEquals("News", app.vm.channelsList.value[1].category)
    }

    @Test
    fun fullscreenHidesTheListAndSleepBlanksTheScreenUntilWoken() {
        openLiveTv(channel("news1", "Delta News", "News"), channel("sport1", "Delta Sports", "Sports"))
        tapChannel("Delta News")
        rule.onNodeWithContentDescription("Fullscreen").performClick()
        // Fullscreen must remove the livetv_channels node from the tree entirely, not just cover
        // it.
        rule.until(5_000) { rule.onAllNodes(hasTestTag("livetv_channels")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Sleep").performClick()
        app.waitForText("Wake Screen & Show Controls")
        // While the screen sleeps no player view exists, so playingUrls is empty rather than
        // reporting a paused stream.
        assertTrue(playingUrls().isEmpty())
        app.click("livetv_wake")
        // Waking must bring a player back on the same channel URL.
        rule.until(10_000) { playingUrl() == "$gateway/live/news1.m3u8" }
        rule.onNodeWithContentDescription("Exit Fullscreen").performClick()
        app.waitForTag("livetv_channels")
    }

    /**
     * The nanoTime suffix gives each insert a distinct id. end_time is start plus minutes, both as
     * ISO-8601 Instant strings; for example, a start of 10:00Z with 60 minutes ends at 11:00Z.
     */
    private fun programme(id: String, title: String, start: Instant, minutes: Long, price: Int, channel: String = "news1") = buildJsonObject {
        put("id", "$id-${System.nanoTime()}"); put("channel_id", channel); put("title", title); put("description", "About $title")
        put("start_time", start.toString()); put("end_time", start.plus(Duration.ofMinutes(minutes)).toString()); put("price_bdt", price)
    }

    /**
     * The account exists once openLiveTv returns, and only then are the rows inserted. The channel
     * is tapped and the schedule opened after the insert, so the schedule's load can see them.
     */
    private fun openSchedule(vararg programmes: JsonObject, id: String = "news1", name: String = "Delta News") {
        openLiveTv(channel(id, name, "News"))
        runBlocking { supabase.postgrest.from("epg_programs").insert(programmes.toList()) }
        app.waitForText(name)
        tapChannel(name)
        app.click("livetv_schedule")
    }

    @Test
    fun theScheduleShowsTheProgrammesAndARemindSetsTheAlarmThatCancelRemoves() {
        // Truncated to whole seconds so the exact millisecond comparison on the alarm time below
        // doesn't depend on sub-second digits.
        val next = Instant.now().plus(Duration.ofHours(2)).truncatedTo(ChronoUnit.SECONDS)
        // The first programme started 30 minutes ago and runs 60 minutes, so it is live now. The
        // second starts in 2 hours, so it gets Remind.
        openSchedule(programme("live", "Morning Bulletin", Instant.now().minus(Duration.ofMinutes(30)), 60, 0), programme("next", "Evening Debate", next, 60, 0))
        app.waitForText("Morning Bulletin")
        rule.onNodeWithText("LIVE NOW").assertExists()
        rule.onNodeWithText("Watch Now").assertExists()
        rule.onNodeWithTag("livetv_programs").performScrollToNode(hasText("Tune In"))
        rule.onNodeWithText("Remind").performClick()
        val alarms = shadowOf(rule.activity.getSystemService(AlarmManager::class.java))
        // The reminder alarm is expected one minute before the start: for a start at T ms, the
        // trigger is T − 60 000.
        val reminder = { alarms.scheduledAlarms.any { it.triggerAtTime == next.toEpochMilli() - 60_000 } }
        rule.until(5_000) { reminder() }
        // Cancel must remove that same alarm, so the predicate turns false.
        rule.onNodeWithText("Cancel").performClick()
        rule.until(5_000) { !reminder() }
    }

    /** Without a screen size: a text field in a dialog never gets idle on a sized Robolectric screen (robolectric#8460). */
    @Test
    @Config(qualifiers = "en")
    fun anUnpaidPurchaseKeepsThePaidProgrammeLockedAndAFreeOneShowsItsBadgeAndPlays() {
        // The paid programme on cup1 began 10 minutes ago and runs 120 minutes at price 50, so it
        // is live and locked. The free one starts in 3 hours at price 0.
        openSchedule(programme("paid", "Cup Final", Instant.now().minus(Duration.ofMinutes(10)), 120, 50, "cup1"),
            programme("free", "Free Film", Instant.now().plus(Duration.ofHours(3)), 60, 0, "cup1"), id = "cup1", name = "Cup Channel")
        app.waitForText("Buy ৳50")
        rule.onNodeWithTag("livetv_programs").performScrollToNode(hasText("Buy ৳50", substring = true))
        rule.onNodeWithText("Buy ৳50").performClick()
        app.type("epg_transaction_id", "TRX123")
        app.click("epg_pay")
        // The transaction id TRX123 is refused with this message, and after Cancel the Buy button
        // must still be there.
        app.waitForText("Transaction TRX123 is not a verified payment")
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Buy ৳50").assertExists()
        // The free programme carries the "🎁 Free Catchup" badge, and its Tune In plays the cup1
        // live stream.
        rule.onNodeWithTag("livetv_programs").performScrollToNode(hasText("🎁 Free Catchup"))
        rule.onNodeWithText("Tune In").performClick()
        rule.until(10_000) { playingUrl() == "$gateway/live/cup1.m3u8" }
    }

    @Test
    fun catchUpListsTheEndedProgrammesAndWatchChannelLiveReturnsToTheLivePlayer() {
        // This programme started 3 hours ago and ran 60 minutes, so it ended 2 hours ago and
        // belongs in catch-up.
        openSchedule(programme("past", "Night News", Instant.now().minus(Duration.ofHours(3)), 60, 0))
        app.click("livetv_catchup_open")
        app.waitForText("Night News")
        rule.onNodeWithText("Watch Channel Live").performClick()
        rule.until(5_000) { rule.onAllNodes(hasTestTag("livetv_catchup")).fetchSemanticsNodes().isEmpty() }
        rule.until(10_000) { playingUrl() == "$gateway/live/news1.m3u8" }
    }

    /** Robolectric hands the service intents the app sends to the test, which runs the service with them. */
    private fun sentToRecorder(): Intent = generateSequence { shadowOf(rule.activity.application).nextStartedService }
        .first { it.component?.className == LiveTvRecordingService::class.java.name }

    @Test
    fun recordSavesTheChannelsStreamSegmentsToMediaStoreUntilStopRecording() {
        // Collects whatever the recording writes to the MediaStore entry registered below.
        val recorded = ByteArrayOutputStream()
        val movies = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        // Binds this stream to row id 1 under the primary external video collection, so writes to
        // that content URI land in recorded.
        shadowOf(rule.activity.contentResolver).registerOutputStream(ContentUris.withAppendedId(movies, 1), recorded)
        openLiveTv(channel("news1", "Delta News", "News"))
        tapChannel("Delta News")
        app.click("livetv_record")
        // The intent the app sent is handed to a service built here, and its onStartCommand runs
        // with start id 1.
        val service = Robolectric.buildService(LiveTvRecordingService::class.java, sentToRecorder()).create().startCommand(0, 1)
        app.waitForText("Stop Recording")
        assertEquals(9988, shadowOf(service.get()).lastForegroundNotificationId)
        // ISO-8859-1 maps each byte to one char, so searching the raw bytes for "news1:" can't
        // trip over invalid UTF-8.
        rule.until(20_000) { recorded.toString(Charsets.ISO_8859_1).contains("news1:") }
        assertEquals(0x47, recorded.toByteArray()[0].toInt())
        app.click("livetv_record")
        // The second record tap sends another intent to the same service instance, with start id
        // 2.
        service.withIntent(sentToRecorder()).startCommand(0, 2)
        // After the stop, recordingChannelId is cleared and the button reads Record again.
        rule.until(5_000) { app.vm.recordingChannelId.value == null }
        rule.onNodeWithText("Record").assertExists()
    }

    @Test
    fun syncWritesTheChannelListToFirestore() {
        openLiveTv(channel("news1", "Delta News", "News"), channel("sport1", "Delta Sports", "Sports"))
        rule.until(20_000) { app.vm.channelsList.value.size == 2 }
        app.click("livetv_sync")
        rule.until(5_000) {
            // Idling the main looper on each poll lets work posted there run before the channels
            // collection is read again. The check compares the full streamUrl set, not a count.
            ShadowLooper.idleMainLooper()
            FirebaseFirestore.getInstance().collection("channels").get().result.documents.map { it.getString("streamUrl") }.toSet() ==
                setOf("$gateway/live/news1.m3u8", "$gateway/live/sport1.m3u8")
        }
    }

    @Test
    fun theSecondScreenPlaysTheChosenSecondChannelBesideTheFirst() {
        openLiveTv(channel("news1", "Delta News", "News"), channel("sport1", "Delta Sports", "Sports"))
        app.waitForText("Delta Sports")
        tapChannel("Delta News")
        app.click("livetv_multiscreen")
        rule.onNodeWithText("Set secondary").performClick()
        // Both players must be present, the primary channel first in view order and the chosen
        // secondary second.
        rule.until(10_000) { playingUrls() == listOf("$gateway/live/news1.m3u8", "$gateway/live/sport1.m3u8") }
    }

    @Test
    fun aVipChannelPlaysDuringTheTrialAndIsLockedWithTheUnlockOfferWithoutVip() {
        openLiveTv(channel("vip1", "Gold Movies", "Movies", premium = true))
        // The new account counts as VIP during its trial, so the premium channel is expected to
        // play first.
        rule.until(15_000) { app.vm.isVipUser.value }
        tapChannel("Gold Movies")
        rule.until(10_000) { playingUrl() == "$gateway/live/vip1.m3u8" }
        // Once the trial ends, the player view is removed and the unlock offer appears in its
        // place.
        app.endTrial()
        app.waitForText("Unlock VIP Access Now")
        assertTrue(playingUrls().isEmpty())
        rule.onNodeWithText("Unlock VIP Access Now").performClick()
        rule.until(5_000) { app.vm.isPremiumPopupVisible.value }
    }

    @Test
    fun aDemoCatalogueShowsNoChannelsButItsMessage() {
        // With source "demo" the listed channel must not appear; only the no-catalogue message is
        // shown.
        StandIns.liveChannels("""{"source":"demo","channels":[${channel("news1", "Delta News", "News")}]}""")
        app.register(app.uniqueEmail("livetv"), "secret-pass-9")
        app.click("tab_LIVE_TV")
        app.waitForText("No production Live TV catalog is configured on the server.")
        assertTrue(rule.onAllNodes(hasText("Delta News")).fetchSemanticsNodes().isEmpty())
    }
}
