/*
 * Drives the Discover tab's PlayTube screens end to end under Robolectric. Each test sets the JSON
 * of the gateway and video-API servers through StandIns and signs up a fresh account. It then
 * opens Discover, steers the Compose UI through AppDriver and checks the view model, the player
 * and stored rows. The StandIns rule is ordered before the activity rule, so the servers are set
 * up before MainActivity starts. forgetSession clears the session after each test. The player and
 * the web player are Android Views hosted inside Compose, so helpers walk the view tree to reach
 * their CustomVideoPlayerView and WebView.
 */
package com.example

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.test.platform.app.InstrumentationRegistry
import com.example.data.InvidiousService
import com.example.data.PlayTubeBackgroundService
import com.example.ui.screens.CustomVideoPlayerView
import com.example.ui.screens.PlayTubeJsBridge
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The Discover tab's PlayTube: home from the gateway and the video-API instances, search, the video page, channels, background play. */
@RunWith(RobolectricTestRunner::class)
class PlayTubeTest {
    /**
     * Base URL the expected stream URIs are built from; the stream tests compare the player's
     * media URI with download paths under it.
     */
    private val gateway = "http://127.0.0.1:24340"
    /**
     * Base URL of the video-API server; the fastest-instance test builds its three instance URLs
     * from it, and the expected server label repeats it.
     */
    private val videoApi = "http://127.0.0.1:24390"
    /**
     * Default gateway payload: one Music video for the home list and the Music chip, and a streams
     * map listing vidTrend001 and vidRelat002, the two videos the tests later expect to play from
     * the gateway's download URL.
     */
    private val gatewayData = """{"videos":[{"id":"gwHome00001","title":"Gateway Picks Evening Jazz","channel_name":"Jazz Hall","channel_id":"UCjazz","category":"Music"}],
        "streams":{"vidTrend001":1,"vidRelat002":1}}"""
    /**
     * Default catalogue: vidTrend001 is trending, with vidRelat002 as its related video and one
     * comment. vidShort003 is expected among the channel's shorts, and vidTechTour answers the
     * Tech category. Three of the videos share the UCnature channel.
     */
    private val videos = """[
        {"videoId":"vidTrend001","title":"Mountain Rivers Documentary","author":"Nature Lens","authorId":"UCnature","trending":true,"lengthSeconds":600,
         "related":["vidRelat002"],"comments":[{"author":"Ann","content":"Lovely rivers","publishedText":"2 days ago"}]},
        {"videoId":"vidRelat002","title":"Desert Winds","author":"Nature Lens","authorId":"UCnature","lengthSeconds":300},
        {"videoId":"vidShort003","title":"Quick rivers shorts","author":"Nature Lens","authorId":"UCnature","lengthSeconds":45},
        {"videoId":"vidTechTour","title":"Tech Desk Tour","author":"Desk Labs","authorId":"UCdesk","lengthSeconds":500}]"""
    /**
     * Builds the video-API payload. By default it holds three healthy instances, one piped entry
     * and the catalogue above. Tests pass instance maps marked down or given delay_ms, or an empty
     * video list, to make sources fail or lag.
     */
    private fun videoApiData(instances: String = """{"invidious-1":{},"invidious-2":{},"invidious-3":{}}""", videos: String = this.videos) =
        """{"instances":$instances,"piped":["piped-1"],"videos":$videos}"""

    /**
     * Order 0 runs StandIns' setup before the order-1 rule launches MainActivity, so the app's
     * first requests go to servers that are already set up.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * AppDriver wraps the compose rule with the register, click, type, wait and view-model helpers
     * that every test uses.
     */
    private val app = AppDriver(rule)

    @After
    fun forgetSession() {
        // runCatching keeps a failed sign-out from failing the test; clearing the session keeps
        // this account from carrying into the next test.
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Sets both servers' data and registers a unique account, then switches to Discover, returning
     * only once the PlayTube list exists. Tests override the JSON to make sources empty, down or
     * slow.
     */
    private fun openDiscover(gatewayJson: String = gatewayData, videoApiJson: String = videoApiData()) {
        StandIns.playTube(gatewayJson)
        StandIns.videoApi(videoApiJson)
        app.register(app.uniqueEmail("playtube"), "secret-pass-9")
        app.waitForTag("tab_DISCOVER"); app.click("tab_DISCOVER")
        app.waitForTag("playtube_list")
    }

    /** Waits until [node] is in the lazy [list], scrolled into view (a lazy list composes only what is on screen). */
    private fun reveal(node: SemanticsMatcher, list: String = "playtube_list") =
        rule.until(15_000) { runCatching { rule.onNodeWithTag(list).performScrollToNode(node) }.isSuccess }

    /**
     * Text form of reveal; substring matching lets a title inside a longer card label still match.
     */
    private fun reveal(text: String, list: String = "playtube_list") = reveal(hasText(text, substring = true), list)

    /**
     * Waits up to 15 s until no node's text equals [text]; it proves that a chip, category or
     * search removed an item rather than only scrolling it away.
     */
    private fun gone(text: String) = rule.until(15_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * Recursively collects every CustomVideoPlayerView under root, depth first. Its ExoPlayer is
     * not in the semantics tree, so it is reached through the view hierarchy.
     */
    private fun players(root: View): List<CustomVideoPlayerView> = when (root) {
        is CustomVideoPlayerView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { players(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * URI of the first player view whose current media item has one, read on the UI thread; null
     * when no player view exists or nothing is loaded.
     */
    private fun playingUrl(): String? = rule.runOnUiThread<String?> {
        players(rule.activity.window.decorView).firstNotNullOfOrNull { it.player?.currentMediaItem?.localConfiguration?.uri?.toString() }
    }

    /**
     * Scrolls the home list to the trending card and opens its video page; most video-page tests
     * start here.
     */
    private fun openRivers() {
        reveal(hasTestTag("playtube_video_vidTrend001")); app.click("playtube_video_vidTrend001")
        app.waitForTag("playtube_video_page")
    }

    @Test
    fun homeListsTheGatewayAndTrendingVideosThatChipsFilterAndACategorySearches() {
        openDiscover()
        reveal("Gateway Picks Evening Jazz"); reveal("Mountain Rivers Documentary")
        // The Music chip keeps only the gateway's Music video, so the trending documentary must
        // disappear while the gateway pick stays.
        app.click("playtube_chip_Music")
        gone("Mountain Rivers Documentary")
        app.waitForText("Gateway Picks Evening Jazz")
        // A category brings in its own result from the video API: the Tech video appears and the
        // gateway pick goes away.
        app.click("playtube_category_Tech")
        app.waitForText("Tech Desk Tour")
        gone("Gateway Picks Evening Jazz")
    }

    @Test
    fun homeFallsBackToTheBuiltInCatalogueWhenNoSourceAnswers() {
        // The gateway lists no videos, and all three instances are down with an empty catalogue,
        // so only the built-in list is left to fill the home.
        openDiscover("""{"videos":[]}""", videoApiData("""{"invidious-1":{"down":true},"invidious-2":{"down":true},"invidious-3":{"down":true}}""", "[]"))
        app.waitForText("Big Buck Bunny Animated Movie")
    }

    @Test
    fun searchFindsVideosThroughTheVideoApi() {
        openDiscover()
        // The query matches only vidRelat002; the trending video vanishing shows the results
        // replace the home list rather than being added to it.
        app.type("playtube_search", "desert winds"); app.click("playtube_search_go")
        app.waitForText("Desert Winds")
        gone("Mountain Rivers Documentary")
    }

    @Test
    fun aVideoPlaysFromTheGatewayStreamWithItsRelatedVideosAndComments() {
        openDiscover()
        openRivers()
        // The trending video is in the gateway's streams map, so the expected URI is the gateway
        // download endpoint at format 720, not an instance URL.
        rule.until(15_000) { playingUrl() == "$gateway/api/playtube/download/stream?video_id=vidTrend001&format=720" }
        // The stream is served: the player learns its length.
        rule.until(30_000) {
            // Idling the main looper lets ExoPlayer's loading run. The lambda reads 0 when no
            // player exists, and the check needs a duration above 0, so success shows the stream
            // was actually served.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            rule.runOnUiThread<Long> { players(rule.activity.window.decorView).firstOrNull()?.player?.duration ?: 0L } > 0L
        }
        // The related video and the comment sit lower on the page, so both are scrolled into view
        // within the page's own lazy list.
        reveal("Desert Winds", "playtube_video_page"); reveal("Lovely rivers", "playtube_video_page")
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp") // the whole page fits, so its player view stays composed
    fun aRelatedVideoPlaysInThePagesPlayerView() {
        openDiscover()
        openRivers()
        // The related card is clicked on the same page, and the expected URI switches to the
        // related video's gateway stream.
        reveal(hasTestTag("playtube_video_vidRelat002"), "playtube_video_page"); app.click("playtube_video_vidRelat002")
        rule.until(15_000) { playingUrl() == "$gateway/api/playtube/download/stream?video_id=vidRelat002&format=720" }
    }

    @Test
    fun aNotificationsVideoIdOpensThatVideo() {
        openDiscover()
        reveal("Mountain Rivers Documentary")
        app.click("tab_HOME")
        // PLAY_TUBE_VIDEO_ID is delivered through onNewIntent while the Home tab is shown; the
        // video page and its comment must then appear.
        val intent = Intent(rule.activity, MainActivity::class.java).putExtra("PLAY_TUBE_VIDEO_ID", "vidTrend001")
        rule.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, intent) }
        app.waitForTag("playtube_video_page")
        reveal("Lovely rivers", "playtube_video_page")
    }

    @Test
    fun theChannelPageShowsTheCreatorsVideosAndShorts() {
        openDiscover()
        openRivers()
        app.click("playtube_channel_link")
        app.waitForTag("playtube_channel_page")
        reveal("Desert Winds", "playtube_channel_page")
        // The shorts are near the top of the channel page, so after scrolling down to Desert Winds
        // the list goes back to index 0 before looking for the short.
        rule.onNodeWithTag("playtube_channel_page").performScrollToIndex(0)
        app.waitForTag("playtube_short_vidShort003")
        app.click("playtube_short_vidShort003")
        app.waitForTag("playtube_video_page")
        app.waitForText("Quick rivers shorts")
    }

    @Test
    fun playingStartsTheBackgroundServiceWhoseNotificationActionsPauseSkipAndStop() {
        openDiscover()
        openRivers()
        // Robolectric records started services instead of running them; nextStartedService takes
        // them from that record one intent at a time.
        val shadowApp = shadowOf(rule.activity.application)
        rule.until(15_000) {
            // generateSequence stops at the first null, so each poll drains every queued start and
            // looks for the notification start that carries vidTrend001.
            generateSequence { shadowApp.nextStartedService }.any { it.action == "START_PLAYER_NOTIFICATION" && it.getStringExtra("VIDEO_ID") == "vidTrend001" }
        }
        reveal("Desert Winds", "playtube_video_page")
        fun notificationAction(action: String) = rule.runOnUiThread {
            // Builds the service and runs it with the action intent, as a notification button
            // would deliver it; startCommand(0, 1) passes flags 0 and start id 1.
            Robolectric.buildService(PlayTubeBackgroundService::class.java, Intent(action)).create().startCommand(0, 1)
        }
        notificationAction("PAUSE_ACTION")
        rule.until(15_000) { !app.vm.playTubeIsPlaying.value }
        notificationAction("NEXT_ACTION")
        // NEXT moves to the first related video, vidRelat002, and playback is on again even though
        // PAUSE came first.
        rule.until(15_000) { app.vm.playTubeCurrentVideo.value?.id == "vidRelat002" && app.vm.playTubeIsPlaying.value }
        notificationAction("STOP_ACTION")
        // STOP closes the video page, so the PlayTube list is shown again.
        app.waitForTag("playtube_list")
    }

    @Test
    fun leavingTheAppWhileAVideoPlaysEntersPictureInPicture() {
        openDiscover()
        openRivers()
        rule.until(15_000) { app.vm.playTubeIsPlaying.value }
        // callActivityOnUserLeaving calls onUserLeaveHint while the video plays; the activity must
        // then report picture-in-picture mode.
        rule.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(rule.activity) }
        org.junit.Assert.assertTrue(rule.activity.isInPictureInPictureMode)
        rule.runOnUiThread { rule.activity.onPictureInPictureModeChanged(true, rule.activity.resources.configuration) } // as the system reports it
        // Both view-model flags are checked only after the callback above.
        org.junit.Assert.assertTrue(app.vm.isSystemPipMode.value && app.vm.isPlayTubePipMode.value)
    }

    /**
     * Same tree walk as players, for the WebView that hosts the web player.
     */
    private fun webViews(root: View): List<WebView> = when (root) {
        is WebView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { webViews(root.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theWebPlayersBridgeReportsProgressAndPlaysTheNextVideoAtTheEnd() {
        openDiscover()
        openRivers()
        reveal("Desert Winds", "playtube_video_page")
        // The web player toggle is at the top of the page, so the list is scrolled back after
        // revealing the related video.
        rule.onNodeWithTag("playtube_video_page").performScrollToIndex(0)
        app.click("playtube_web_player")
        var bridge: PlayTubeJsBridge? = null
        rule.until(15_000) {
            // ShadowWebView keeps objects added with addJavascriptInterface, so the bridge
            // registered under PlayTubeBridge can be fetched and called from the test in place of
            // page JavaScript.
            bridge = rule.runOnUiThread<PlayTubeJsBridge?> { webViews(rule.activity.window.decorView).firstOrNull()?.let { shadowOf(it).getJavascriptInterface("PlayTubeBridge") as PlayTubeJsBridge? } }
            bridge != null
        }
        // 75.6 s drops its fraction and shows as 1:15, that is 1 minute and 15 seconds.
        bridge!!.onTimeUpdate(75.6f)
        app.waitForText("1:15")
        // onEnded advances to the first related video, vidRelat002.
        bridge!!.onEnded()
        rule.until(15_000) { app.vm.playTubeCurrentVideo.value?.id == "vidRelat002" }
    }

    @Test
    fun theFastestHealthyInstanceFromTheGatewayListBecomesPreferred() {
        // Quotes and comma-joins three instance URLs on the video-API server for a JSON array.
        val instances = listOf(1, 2, 3).joinToString(",") { "\"$videoApi/invidious-$it\"" }
        // The config block is spliced in before "streams" so the gateway JSON stays valid; it
        // names invidious-1 as preferred.
        val config = """"config":{"preferred_invidious":"$videoApi/invidious-1","invidious_instances":[$instances]},"""
        openDiscover(gatewayData.replace("\"streams\"", config + "\"streams\""),
            videoApiData("""{"invidious-1":{"delay_ms":700},"invidious-2":{},"invidious-3":{"down":true}}"""))
        app.click("playtube_fastest")
        // The instance list fills once probing finishes; only then is the server label checked.
        rule.until(20_000) { app.vm.playTubeInstances.value.isNotEmpty() }
        app.waitForText("Server: $videoApi/invidious-2")
    }

    @Test
    fun aPlaylistIsCreatedFilledPlayedRenamedAndEmptiedInSupabase() {
        openDiscover("""{"videos":[]}""", videoApiData("""{"invidious-1":{"down":true},"invidious-2":{"down":true},"invidious-3":{"down":true}}""", "[]"))
        // The page's own first load could land after the new playlist or the added video and drop it: wait until it has landed.
        rule.runOnUiThread { app.vm._playlistItemsByPlaylistId.value = mapOf("not loaded" to emptyList()) }
        app.click("playtube_library"); app.waitForTag("playtube_library_page")
        // The sentinel map set above is replaced only when the library's own load lands. An empty
        // map means that load is done and can no longer overwrite the playlist or the added video.
        rule.until(15_000) { app.vm._playlistItemsByPlaylistId.value.isEmpty() }
        app.type("playtube_playlist_name", "Road Trip"); app.click("playtube_playlist_create")
        // The number in parentheses is the playlist's video count.
        app.waitForText("Road Trip (0)")
        app.click("playtube_library_back")
        // With every source down, this video is on the built-in list; playing the playlist later
        // shows it as Big Buck Bunny.
        reveal(hasTestTag("playtube_video_YE7VzlLtp-4")); app.click("playtube_video_YE7VzlLtp-4")
        app.waitForTag("playtube_add_to_Road Trip"); app.click("playtube_add_to_Road Trip")
        rule.until(15_000) { app.vm.playTubePlaylists.value.singleOrNull()?.videoIds == listOf("YE7VzlLtp-4") }
        app.click("playtube_close"); app.click("playtube_library")
        // Index 0 is the only playlist; playing it opens the video page of its single video.
        app.click("playtube_playlist_play_0")
        app.waitForTag("playtube_video_page"); app.waitForText("Big Buck Bunny Animated Movie")
        app.click("playtube_close"); app.waitForTag("playtube_library_page")
        // Rename takes the new name from the same field used to create playlists.
        app.type("playtube_playlist_name", "Night Drive"); app.click("playtube_playlist_rename_0")
        app.waitForText("Night Drive (1)")
        // The playlist's id; stored looks up rows whose given column holds it, in playlists by id
        // and in playlist_items by playlist_id.
        val id = app.vm.playTubePlaylists.value.single().id
        fun stored(table: String, column: String) = rows(table, column, id)
        // The expected value keeps its quotes because the name is compared through the row value's
        // toString.
        assertEquals("\"Night Drive\"", stored("playlists", "id").single()["name"].toString())
        assertEquals(1, stored("playlist_items", "playlist_id").size)
        app.click("playtube_playlist_remove_YE7VzlLtp-4")
        app.waitForText("Night Drive (0)")
        // Removing the video must also delete its playlist_items row, not only hide it on screen.
        assertEquals(0, stored("playlist_items", "playlist_id").size)
        app.click("playtube_playlist_delete_0")
        rule.until(15_000) { app.vm.playTubePlaylists.value.isEmpty() }
        // Deleting the playlist removes its playlists row as well.
        assertEquals(0, stored("playlists", "id").size)
    }

    /**
     * Reaches the offline page through Profile settings, Downloads and the hub's offline entry.
     */
    private fun openOfflinePage() {
        app.click("tab_PROFILE_SETTINGS")
        app.waitForTag("settings_downloads"); app.click("settings_downloads")
        app.waitForTag("hub_open_offline"); app.click("hub_open_offline")
        app.waitForTag("playtube_downloads")
    }

    @Test
    fun theStartDownloadSheetDownloadsTheAudioWhoseRowShowsOffline() {
        // Gives the downloads server an entry for vidTrend001 before the app starts.
        StandIns.downloads("""{"videos": {"vidTrend001": {"seconds": 1}}}""")
        openDiscover()
        openRivers()
        app.click("playtube_download"); app.waitForTag("playtube_download_audio")
        app.click("playtube_download_audio"); app.click("playtube_download_start")
        // The download counts as finished only when an audio-only, Completed entry for vidTrend001
        // is in the view model.
        rule.until(15_000) { app.vm.playTubeDownloads.value.any { it.videoId == "vidTrend001" && it.isAudioOnly && it.status == "Completed" } }
        openOfflinePage()
        app.waitForTag("download_row_vidTrend001")
    }

    @Test
    fun bookmarkedVideosAndSavedPlaylistsListOfflineUntilRemoved() {
        openDiscover()
        // The playlist is stored before the library opens: its own load is then the one that lists it.
        runBlocking {
            supabase.postgrest.from("playlists").insert(buildJsonObject {
                // The row belongs to the signed-in user, so the library lists it with 0 videos.
                put("profile_id", supabase.auth.currentUserOrNull()!!.id); put("name", "Keepers"); put("description", ""); put("is_public", false)
            })
        }
        app.click("playtube_library"); app.waitForTag("playtube_library_page")
        app.waitForText("Keepers (0)")
        // Saving offline shows Saved offline here; the playlist later appears on the offline page
        // as saved_playlist_Keepers.
        app.click("playtube_playlist_save_0"); app.waitForText("Saved offline")
        app.click("playtube_library_back")
        openRivers()
        app.click("playtube_bookmark"); app.waitForText("Bookmarked")
        openOfflinePage()
        app.waitForTag("bookmark_vidTrend001"); app.waitForTag("saved_playlist_Keepers")
        app.click("bookmark_remove_vidTrend001")
        // Each removal is checked twice: the row must vanish, and then the latest toast must match
        // exactly.
        rule.until(15_000) { rule.onAllNodes(hasTestTag("bookmark_vidTrend001")).fetchSemanticsNodes().isEmpty() }
        assertEquals("Removed bookmark", ShadowToast.getTextOfLatestToast())
        app.click("saved_playlist_remove_Keepers")
        rule.until(15_000) { rule.onAllNodes(hasTestTag("saved_playlist_Keepers")).fetchSemanticsNodes().isEmpty() }
        assertEquals("Removed playlist from saved offline", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun curatedSourcesGiveTheirKeyAndTheirPlaylistsLeadTheHome() {
        // Rows are inserted before sign-up so the first load finds them; their fixed ids let the
        // finally block delete them again.
        runBlocking {
            supabase.postgrest.from("youtube_sources").insert(buildJsonObject {
                put("id", "src-staff"); put("title", "Staff picks"); put("playlist_id", "PLstaff"); put("api_key", "curated-key"); put("is_primary", true)
            })
            supabase.postgrest.from("youtube_playlists").insert(buildJsonObject {
                put("id", "ypl-staff"); put("playlist_id", "PLstaff"); put("video_id", "vidStaff01"); put("title", "Staff Pick Sunrise"); put("position", 0)
            })
        }
        try {
            StandIns.playTube("""{"videos":[]}""")
            // Only the Data API answers, and only to the curated key.
            StandIns.videoApi("""{"instances":{"invidious-1":{"down":true}},"api_key":"curated-key",
                "videos":[{"videoId":"vidKeyed01","title":"Harbour Lights","author":"Port","authorId":"UCport","trending":true,"lengthSeconds":200}]}""")
            app.register(app.uniqueEmail("curated"), "secret-pass-9")
            // InvidiousService.dynamicApiKey is shared static state, so the test waits until the
            // curated key is adopted and the curated playlists are loaded before opening Discover.
            rule.until(15_000) { InvidiousService.dynamicApiKey == "curated-key" && app.vm.youtubePlaylists.value.isNotEmpty() }
            app.click("tab_DISCOVER"); app.waitForTag("playtube_list")
            // Both the curated playlist's video and the video the server gives only for that key
            // must reach the home list.
            reveal("Staff Pick Sunrise"); reveal("Harbour Lights")
        } finally {
            runBlocking {
                // Runs even when an assertion failed, so other tests do not load these curated
                // rows.
                supabase.postgrest.from("youtube_sources").delete { filter { eq("id", "src-staff") } }
                supabase.postgrest.from("youtube_playlists").delete { filter { eq("id", "ypl-staff") } }
            }
        }
    }
}
