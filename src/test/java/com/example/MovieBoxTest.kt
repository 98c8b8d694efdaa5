/*
 * Exercises the MovieBox screen opened from Home under Robolectric. openMovieBox seeds a two-title
 * catalogue through StandIns.gateway: a movie with 720p and 1080p downloads plus one caption, and
 * a series with two seasons. It then registers, switches to Home and optionally connects to the
 * gateway. Tests move through lazy lists with reveal, which keeps scrolling until a matching node
 * is composed. Player checks find the first CustomVideoPlayerView in the window and read its
 * Media3 player's current item. The StandIns rule is set up before MainActivity launches, and the
 * Supabase session is cleared after each test.
 */
package com.example

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.example.data.MainTab
import com.example.ui.screens.CustomVideoPlayerView
import io.github.jan.supabase.auth.auth
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MovieBox from Home: the typed gateway, home sections, search, details, streams, captions, resuming, web player, download, upload, catalogue API. */
@RunWith(RobolectricTestRunner::class)
class MovieBoxTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    private val gateway = "http://127.0.0.1:24340"

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * With connect false it stops at the gateway URL field so a test can type its own address.
     * Otherwise it waits until the catalogue's first title is composed. Only the 720p download
     * carries seconds (30), and the resume test depends on that length.
     */
    private fun openMovieBox(connect: Boolean = true) {
        StandIns.gateway(catalogue = """{"titles":[
            {"subject_id":"5000001","name":"River of Stars","plot":"A boat crosses the night.","year":"2024","rating":"7.9","category":"movie",
             "genres":["Drama"],"cast":[{"name":"Ada Lane","character":"Captain"}],"downloads":[{"resolution":"720p","seconds":30},{"resolution":"1080p"}],
             "captions":[{"url":"$gateway/files/captions/en.vtt"}]},
            {"subject_id":"5000002","name":"Harbor Days","plot":"Two seasons at the harbor.","year":"2023","category":"series","genres":["Comedy"],
             "seasons":[{"se":1,"max_ep":2},{"se":2,"max_ep":3}],"cast":[{"name":"Ben Ortiz","character":"Mayor"}],"downloads":[{"resolution":"480p"}]}],
            "sections":[{"section":"Trending","items":["5000001"]},{"section":"Series","items":["5000002"]}]}""")
        app.register(app.uniqueEmail("moviebox"), "secret-pass-9")
        // selectTab runs on the UI thread so the tab state is changed where Compose reads it.
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_moviebox"); app.click("home_moviebox")
        app.waitForTag("moviebox_gateway_url")
        if (connect) {
            app.click("moviebox_connect")
            reveal(hasText("River of Stars"))
        }
    }

    /** Scrolls the lazy list [list] until a node matching [matcher] is composed, and returns the first such node. */
    private fun reveal(matcher: SemanticsMatcher, list: String = "moviebox_screen"): SemanticsNodeInteraction {
        // performScrollToNode throws while the list or the node is not there yet, and runCatching
        // turns that into another poll for up to 15 s.
        rule.until(15_000) { runCatching { rule.onNodeWithTag(list).performScrollToNode(matcher) }.isSuccess }
        return rule.onAllNodes(matcher)[0]
    }

    /**
     * Depth-first search that returns the first view of the given type in child order, or null
     * when none is in the tree.
     */
    private fun <T : View> findView(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findView(root.getChildAt(it), type) }
        else -> null
    }

    private fun player() = findView(rule.activity.window.decorView, CustomVideoPlayerView::class.java)?.player

    private fun playingItem(): MediaItem? = player()?.currentMediaItem

    /**
     * slug is the subject_id used in the item's test tag, for example "5000001".
     */
    private fun openTitleAndLoadStreams(plot: String, slug: String) {
        reveal(hasTestTag("moviebox_item_$slug")).performClick()
        reveal(hasText(plot), "moviebox_detail")
        reveal(hasTestTag("moviebox_load_streams"), "moviebox_detail").performClick()
    }

    @Test
    fun anUnreachableGatewayShowsTheErrorAndTheTypedOneLoadsTheHomeSections() {
        openMovieBox(connect = false)
        // The typed address is expected not to answer, so connecting shows the retry control.
        rule.onNodeWithTag("moviebox_gateway_url").performTextReplacement("http://127.0.0.1:9")
        app.click("moviebox_connect")
        reveal(hasTestTag("moviebox_retry"))
        // A trailing slash is typed, yet gatewayBaseUrl is asserted without it, so the app stores
        // the base without the slash.
        reveal(hasTestTag("moviebox_gateway_url")).performTextReplacement("$gateway/")
        reveal(hasTestTag("moviebox_retry")).performClick()
        reveal(hasText("River of Stars"))
        assertEquals(gateway, app.vm.gatewayBaseUrl)
        // The Series chip must show only the Series section's title.
        reveal(hasText("Series")).performClick()
        reveal(hasText("Harbor Days"))
        rule.onNodeWithText("River of Stars").assertDoesNotExist()
    }

    @Test
    fun searchAndTheFilterChipsListMatchingTitles() {
        openMovieBox()
        reveal(hasTestTag("moviebox_search_query")).performTextReplacement("harbor")
        reveal(hasTestTag("moviebox_search")).performClick()
        reveal(hasText("Harbor Days"))
        rule.onNodeWithText("River of Stars").assertDoesNotExist()
        // The Drama genre chip replaces the search result with the Drama title.
        reveal(hasText("Drama")).performClick()
        reveal(hasText("River of Stars"))
        rule.onNodeWithText("Harbor Days").assertDoesNotExist()
    }

    @Test
    fun aSeriesShowsItsSeasonsCastAndPlaysAnotherEpisodeFromThePlayer() {
        openMovieBox()
        reveal(hasTestTag("moviebox_item_5000002")).performClick()
        reveal(hasText("Two seasons at the harbor."), "moviebox_detail")
        reveal(hasText("Ben Ortiz"), "moviebox_detail")
        reveal(hasText("Season 2"), "moviebox_detail").performClick()
        // The tag names season then episode, so moviebox_episode_2_3 is S2 E3.
        reveal(hasTestTag("moviebox_episode_2_3"), "moviebox_detail").performClick()
        reveal(hasTestTag("moviebox_load_streams"), "moviebox_detail").performClick()
        reveal(hasTestTag("moviebox_stream_480p"), "moviebox_detail").performClick()
        app.waitForTag("moviebox_play_now"); app.click("moviebox_play_now")
        app.waitForText("S2 E3")
        rule.onNodeWithContentDescription("Episodes").performClick()
        app.waitForText("S1 E2 · Episode 2"); rule.onNodeWithText("S1 E2 · Episode 2").performClick()
        // Picking S1 E2 from the player's Episodes list changes currentEpisode. The stream path
        // then reads id/resolution/season/episode, here 5000002/480p/1/2.mp4.
        rule.until(10_000) { app.vm.movieBoxSeriesPlaying.value?.currentEpisode?.ep == 2 && app.vm.movieBoxSeriesPlaying.value?.currentEpisode?.se == 1 }
        assertTrue(app.vm.movieBoxSeriesPlaying.value!!.stream.url!!.contains("5000002/480p/1/2.mp4"))
    }

    @Test
    fun aMoviePlaysTheChosenResolutionWithTheChosenCaptions() {
        openMovieBox()
        openTitleAndLoadStreams("A boat crosses the night.", "5000001")
        reveal(hasTestTag("moviebox_stream_1080p"), "moviebox_detail").performClick()
        app.waitForTag("moviebox_play_now"); app.click("moviebox_play_now")
        app.waitForTag("player_screen")
        rule.until(10_000) { playingItem() != null }
        // The player starts on the chosen source; the stand-in's file is no real video, so it may already have failed over.
        assertEquals("$gateway/api/external/stream?url=" + java.net.URLEncoder.encode("$gateway/files/5000001/1080p/0/0.mp4", "UTF-8"),
            app.vm.movieBoxMoviePlaying.value!!.stream.url)
        // player_caption_0 picks the first caption, en.vtt, which must appear as the current
        // item's first subtitle configuration.
        rule.onNodeWithContentDescription("Subtitles & Audio").performClick()
        app.click("player_caption_0")
        rule.until(10_000) { playingItem()?.localConfiguration?.subtitleConfigurations?.isNotEmpty() == true }
        assertEquals("$gateway/files/captions/en.vtt", playingItem()!!.localConfiguration!!.subtitleConfigurations[0].uri.toString())
    }

    @Test
    fun aMovieLeftPartwayResumesThereOnPlayNow() {
        openMovieBox()
        openTitleAndLoadStreams("A boat crosses the night.", "5000001")
        // idleFor advances the paused main looper's clock, so the player prepares and reports a
        // duration.
        val clock = shadowOf(Looper.getMainLooper())
        fun playNow(): Player {
            reveal(hasTestTag("moviebox_stream_720p"), "moviebox_detail").performClick()
            app.waitForTag("moviebox_play_now"); app.click("moviebox_play_now")
            // The 720p file lasts 30 s, so a positive duration means the player has prepared.
            rule.until(30_000) { clock.idleFor(Duration.ofMillis(300)); (player()?.duration ?: 0) > 0 }
            return player()!!
        }
        // Pausing before the seek keeps the position at 20 s while the screen records it.
        playNow().run { pause(); seekTo(20_000) }
        rule.mainClock.advanceTimeBy(1_000) // the screen polls the position every 500 ms
        rule.activity.onBackPressedDispatcher.onBackPressed()
        // 20 000 of 30 000 ms is about 66.7 %, inside 60–70. singleOrNull also requires exactly
        // one history entry.
        rule.until(15_000) { app.vm.supabaseWatchHistory.value.singleOrNull()?.progress_percent?.let { it in 60.0..70.0 } == true }
        val again = playNow()
        rule.mainClock.advanceTimeBy(2_000)
        // The 18–24 s window allows for the saved point near 20 s plus the 2 s the clock was
        // advanced.
        assertTrue("resumed at ${again.currentPosition} ms", again.currentPosition in 18_000..24_000)
    }

    @Test
    fun webPlayerOpensTheStreamAndDownloadHandsItToTheDownloadManager() {
        openMovieBox()
        openTitleAndLoadStreams("A boat crosses the night.", "5000001")
        reveal(hasText("Web player"), "moviebox_detail").performClick()
        // Web player must start an ACTION_VIEW whose data is the gateway's external stream URL.
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("$gateway/api/external/stream?url="))
        reveal(hasText("Download"), "moviebox_detail").performClick()
        val downloads = rule.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Download must enqueue exactly one DownloadManager request.
        assertEquals(1, shadowOf(downloads).requestCount)
    }

    @Test
    fun anUploadWithThePasscodeShowsTheGatewayLinksAndAWrongOneIsRefused() {
        openMovieBox()
        // A 2048-byte temp file whose bytes run 0..255 and repeat, because toByte wraps.
        val clip = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        reveal(hasTestTag("moviebox_upload_open")).performClick()
        app.waitForTag("upload_title")
        app.type("upload_title", "My clip"); app.type("upload_passcode", "wrong")
        // upload_pick starts an activity for result, and the test answers it with RESULT_OK and
        // the clip's file URI.
        fun pick() {
            app.click("upload_pick")
            val request = shadowOf(rule.activity).nextStartedActivityForResult
            shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        }
        pick()
        // The wrong passcode is refused after the pick. Picking again with the other passcode
        // uploads and shows the links.
        app.waitForText("Wrong upload passcode")
        rule.onNodeWithTag("upload_passcode").performTextReplacement("stand-in-pass")
        pick()
        app.waitForText("Stream: $gateway/stream/")
        val surl = app.vm.gatewayUploadState.value.surl!!
        // The download link is built from the surl kept in gatewayUploadState.
        rule.onNodeWithText("Download: $gateway/download/$surl").assertExists()
    }

    @Test
    fun aTitleOnlyTheCatalogueApiListsIsFoundAndOpened() {
        // The catalogue API uses its own field names (subjectId, title, staffList) and keys
        // seasons by subject id. This title is absent from the gateway catalogue, so finding it
        // shows that search also reaches this API.
        StandIns.catalogue("""{"subjects":[{"subjectId":"7700001","title":"Quiet Orbit","description":"Only the catalogue lists it.",
            "releaseDate":"2021-05-01","imdbRatingValue":"6.5","countryName":"Chile","staffList":[{"name":"Rosa Vega","role":"Pilot"}]}],
            "seasons":{"7700001":[{"se":1,"episodes":[{"ep":1,"title":"Launch"}]}]}}""")
        openMovieBox()
        reveal(hasTestTag("moviebox_search_query")).performTextReplacement("orbit")
        reveal(hasTestTag("moviebox_search")).performClick()
        reveal(hasTestTag("moviebox_item_7700001")).performClick()
        reveal(hasText("Only the catalogue lists it."), "moviebox_detail")
        reveal(hasText("S1 E1 · Launch"), "moviebox_detail")
        reveal(hasText("Rosa Vega"), "moviebox_detail")
    }
}
