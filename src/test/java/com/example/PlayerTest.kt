/*
 * Exercises the full-screen player under Robolectric. Tests give the media server clips, captions
 * and catalogue data through StandIns and sign up. They open a title either by setting the view
 * model's selection or through the UI. They then check the ExoPlayer inside CustomVideoPlayerView,
 * the activity's orientation, the requests the server logged and the rows written through
 * Supabase. The player's loading, retries and polls run on the main looper, so waitMoving idles it
 * 300 ms per check. rule.mainClock moves Compose's own clock past the screen's position poll. Each
 * test registers a new account, and forgetSession clears the session afterwards.
 */
package com.example

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTouchInput
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.CaptionTrack
import com.example.data.CaptionsResponse
import com.example.data.MediaItem
import com.example.data.MainTab
import com.example.data.Movie
import com.example.data.MovieBoxDetail
import com.example.data.MovieBoxEpisode
import com.example.data.MovieBoxItem
import com.example.data.MovieBoxSeriesPlayback
import com.example.data.StreamSource
import com.example.data.autoPlayNextEpisode
import com.example.ui.screens.CustomVideoPlayerView
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import java.net.URLEncoder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The full-screen player, opened from a title's page, a series' episodes and the Sports Center, against the player stand-in's media. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Order 0 makes StandIns' setup run before the order-1 rule launches MainActivity.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    /**
     * Base URL of the media server; expected URIs are built from it, and StandIns.playerRequests
     * reports the paths it received.
     */
    private val media = "http://127.0.0.1:24420"

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Depth-first search for the first CustomVideoPlayerView and returns its ExoPlayer; null when
     * no such view is attached or it has no player.
     */
    private fun player(root: View = rule.activity.window.decorView): ExoPlayer? = when (root) {
        is CustomVideoPlayerView -> root.player
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { player(root.getChildAt(it)) }
        else -> null
    }

    /**
     * Read on the UI thread, the thread the ExoPlayer is used from; null when no player or media
     * item is present.
     */
    private fun playingUrl(): String? = rule.runOnUiThread<String?> { player()?.currentMediaItem?.localConfiguration?.uri?.toString() }

    /** Waits for [done] while the clock moves on, so the player's retries and polls come due. */
    private fun waitMoving(timeout: Long = 60_000, done: () -> Boolean) =
        rule.until(timeout) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); done() }

    /**
     * On timeout the error names what is playing and every request the server saw, so a failure
     * shows how far the fallback chain got.
     */
    private fun waitForUrl(url: String) = runCatching { waitMoving { playingUrl() == url } }
        .onFailure { throw AssertionError("playing ${playingUrl()}, asked ${StandIns.playerRequests()}", it) }

    /**
     * Fixed movie mov_harbor; tests vary only the stream URL, the trailer URL and the saved
     * progress.
     */
    private fun movie(streamUrl: String, trailerUrl: String = "", progress: Float = 0f) = Movie(
        id = "mov_harbor", title = "Harbor Lights", colorAccent = Color.Red, category = "Drama", rating = 4f, duration = "1h",
        releaseYear = 2024, synopsis = "Lights over the harbor.", cast = emptyList(), progress = progress, trailerUrl = trailerUrl, streamUrl = streamUrl)

    /** Signs up and opens [movie]'s page from Home, as a title tile does (the view model's selected movie). */
    private fun openMoviePage(movie: Movie, data: String = """{"clips":{"film.wav":30}}""") {
        // Server data goes in before sign-up; by default it serves film.wav, the clip the film
        // tests play.
        StandIns.playerMedia(data)
        app.register(app.uniqueEmail("player"), "secret-pass-9")
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME); app.vm.selectMovie(movie) }
        app.waitForTag("movie_page")
    }

    @Test
    fun resumeVodPlaysTheMovieInLandscapeAndExitPlayerRestoresTheOrientationAndReleasesIt() {
        // A saved progress of 0.5 is what this test pairs with the Resume VOD button.
        openMoviePage(movie("$media/media/film.wav", progress = 0.5f))
        rule.onNodeWithText("Resume VOD").performClick()
        waitForUrl("$media/media/film.wav")
        // Playback asks for sensor landscape; leaving must return to UNSPECIFIED and release this
        // ExoPlayer.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, rule.activity.requestedOrientation)
        // Waits until the server itself received the clip request, not only until the player took
        // the URI.
        rule.until(30_000) { StandIns.playerRequests().contains("/media/film.wav") }
        // Kept in a variable so isReleased can still be checked after the view is gone.
        val exo = player()!!
        rule.onNodeWithContentDescription("Exit Player").performClick()
        rule.until(10_000) { app.vm.selectedMovie.value == null }
        // Lets the exit's effects finish before the orientation is read.
        rule.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, rule.activity.requestedOrientation)
        assertTrue(rule.runOnUiThread<Boolean> { exo.isReleased })
    }

    @Test
    fun aFailingMasterPlaylistFallsBackToTheGateways360pStreamThenShowsRetry() {
        // The master playlist sits on the gateway's port; the test expects its failure to step
        // down to the 360 variant on the same path.
        val gateway = "http://127.0.0.1:24340"
        openMoviePage(movie("$gateway/stream/abc/master.m3u8"))
        rule.onNodeWithText("Start Over").performClick()
        // waitMoving lets the player's retry timers come due; the retry prompt appears only after
        // the fallback stream fails too.
        runCatching { waitMoving { rule.onAllNodes(hasText("Tap to retry.", substring = true)).fetchSemanticsNodes().isNotEmpty() } }
            .onFailure { throw AssertionError("playing ${playingUrl()}", it) }
        // The last URI tried is 360.m3u8 beside master.m3u8.
        assertEquals("$gateway/stream/abc/360.m3u8", playingUrl())
        rule.onNodeWithText("Retry").assertExists()
    }

    @Test
    fun aTrailerThatCannotPlayIsReplayedThroughTheMediaProxyThenFoundByTitle() {
        // The trailer is a watch-page URL, so playing it goes through the proxy and then the title
        // lookup.
        val page = "$media/watch?v=AAAAAAAAAAA"
        val found = "$media/watch?v=BBBBBBBBBBB"
        openMoviePage(movie("$media/media/film.wav", trailerUrl = page),
            """{"clips":{"trailer.wav":5},"trailers":{"Harbor Lights":"$found"},"videos":{"BBBBBBBBBBB":"trailer.wav"}}""")
        rule.onNodeWithText("Preview Trailer").performClick()
        // URLEncoder encodes the page URL as a query value; the final URI is the proxy stream for
        // the page found by title.
        waitForUrl("$media/api/external/stream?url=" + URLEncoder.encode(found, "UTF-8"))
        val asked = StandIns.playerRequests()
        // The request log shows the order of attempts: first the original page through the proxy,
        // then the title lookup, with the space encoded as +.
        assertTrue(asked, asked.contains("/api/external/stream?url=" + URLEncoder.encode(page, "UTF-8")))
        assertTrue(asked, asked.contains("/api/trailers/resolve?title=Harbor+Lights"))
    }

    @Test
    fun aLiveMatchWhoseFirstServerFailsPlaysTheNextOne() {
        StandIns.playerMedia("""{"clips":{"alive.wav":30}}""")
        // One LIVE match with two channels. dead.wav is not among the clips, so the first feed
        // fails and the player must move on to alive.wav.
        StandIns.gateway("""{"live_now":[],"recent":[{"id":"m1","competition_id":"c1","competition_name":"Stand-in Cup","round_name":"R1","title":"Tigers vs Lions",
            "sport_type":"cricket","venue":"Ground","start_time":"2026-12-20T14:00:00Z","status":"LIVE","home_team_name":"Tigers",
            "away_team_name":"Lions","home_team_logo":"","away_team_logo":"","channels":[
            {"channel_id":"a","name":"Dead Feed","stream_url":"$media/media/dead.wav"},{"channel_id":"b","name":"Live Feed","stream_url":"$media/media/alive.wav"}]}],
            "upcoming":[],"highlights":[]}""")
        app.register(app.uniqueEmail("player"), "secret-pass-9")
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_sports"); app.click("home_sports")
        app.waitForText("Watch Live"); rule.onNodeWithText("Watch Live").performClick()
        waitForUrl("$media/media/alive.wav")
        // The switch is also marked on screen with (Instant Fallback).
        waitMoving { rule.onAllNodes(hasText("(Instant Fallback)", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Puts a content_items series (Bay Watchers) with one season of three episodes on the player stand-in in the catalogue,
     * signs up and waits on Home until the series is loaded; its local id.
     */
    private fun signUpWithASeries(): String {
        // nanoTime makes the local id unique per run, so the inserted rows do not clash with rows
        // left by earlier tests.
        val id = "ser_bay_${System.nanoTime()}"
        // nameUUIDFromBytes gives the same UUID for the same bytes, so the watch-history test can
        // recompute this content_id from the local id.
        val contentId = java.util.UUID.nameUUIDFromBytes(id.toByteArray()).toString()
        StandIns.playerMedia("""{"clips":{"e1.wav":30,"e2.wav":30,"e3.wav":30}}""")
        runBlocking {
            supabase.postgrest.from("content_items").insert(buildJsonObject {
                put("id", contentId); put("local_id", id); put("kind", "series"); put("title", "Bay Watchers"); put("description", "Two nights at the bay.")
            })
            // Season and episode ids extend the local id ($id-s1, $id-e1 to $id-e3), and each
            // episode streams its own clip.
            supabase.postgrest.from("content_seasons").insert(buildJsonObject { put("id", "$id-s1"); put("content_id", contentId); put("season_number", 1) })
            (1..3).forEach { n ->
                supabase.postgrest.from("content_episodes").insert(buildJsonObject {
                    put("id", "$id-e$n"); put("season_id", "$id-s1"); put("content_id", contentId); put("episode_number", n); put("title", "Night $n")
                    put("stream_url", "$media/media/e$n.wav")
                })
            }
        }
        app.register(app.uniqueEmail("player"), "secret-pass-9")
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        // Returns only once the series is in the view model's list, which the callers select from.
        rule.until(15_000) { app.vm.seriesList.value.any { it.id == id } }
        return id
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // a narrow phone: the episode's title, Review and the next episode keep their room
    fun aCatalogueSeriesFromMyListPlaysItsEpisodesNextAndFromTheEpisodesGrid() {
        val id = signUpWithASeries()
        // Adds the series to the watchlist directly through the view model so My List has an entry
        // to open.
        rule.runOnUiThread { app.vm.toggleWatchlistItem(MediaItem(id, "Bay Watchers", null, kind = "series")) }
        app.click("home_my_list"); app.waitForTag("my_list_dialog")
        rule.onNodeWithText("Bay Watchers").performClick()
        app.waitForTag("series_page")
        rule.onNodeWithText("Season 1").assertExists()
        // Episode tiles are labelled with two-digit numbers; 01 plays episode 1.
        rule.onNodeWithText("01").performClick()
        waitForUrl("$media/media/e1.wav")
        val title = rule.onNodeWithText("Bay Watchers S1 E1").fetchSemanticsNode()
        // Width is converted to dp: on the 320 dp screen the episode title must still get at least
        // 150 dp.
        assertTrue("title ${title.size.width} px wide", with(rule.density) { title.size.width.toDp() } >= 150.dp)
        rule.onNodeWithContentDescription("Review").assertIsDisplayed()
        rule.onNodeWithText("Stream Next Episode Now").assertIsDisplayed().performClick()
        waitForUrl("$media/media/e2.wav")
        rule.onNodeWithContentDescription("Episodes").performClick()
        app.waitForTag("player_episodes")
        rule.onNodeWithText("03").performClick()
        waitForUrl("$media/media/e3.wav")
        // The grid closes after a pick, and since episode 3 is the last one, no next-episode
        // button remains.
        rule.onNodeWithTag("player_episodes").assertDoesNotExist()
        assertTrue(rule.onAllNodes(hasText("Stream Next Episode Now")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun anEpisodeLeftPartWayIsKeptUnderItsSeriesWhoseContinueWatchingCardReopensItsPage() {
        val id = signUpWithASeries()
        rule.runOnUiThread { app.vm.selectSeries(app.vm.seriesList.value.first { it.id == id }) }
        app.waitForTag("series_page")
        rule.onNodeWithText("02").performClick()
        waitForUrl("$media/media/e2.wav")
        val exo = player()!!
        // Waits for a known duration before the seek and the pause.
        waitMoving { rule.runOnUiThread<Boolean> { exo.duration > 0 } }
        // Stops at 15 s into e2.
        rule.runOnUiThread { exo.pause(); exo.seekTo(15_000) }
        rule.mainClock.advanceTimeBy(1_000) // the screen polls the position every 500 ms
        repeat(2) { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() } // the player, then the page
        // Same name-based UUID as in signUpWithASeries, so watch_history ids can be matched with
        // the local ids.
        val uuid = { local: String -> java.util.UUID.nameUUIDFromBytes(local.toByteArray()).toString() }
        rule.until(15_000) {
            // The history row must carry the series' content_id and the episode's own id.
            rows("watch_history", "profile_id", supabase.auth.currentUserOrNull()!!.id).any { it.str("content_id") == uuid(id) && it.str("episode_id") == uuid("$id-e2") }
        }
        rule.until(15_000) { app.vm.continueWatchingList.value.any { it.mediaId == id } }
        // The card's tag is built from the continue-watching entry's own id.
        val card = "continue_watching_card_" + app.vm.continueWatchingList.value.first { it.mediaId == id }.id
        rule.until(15_000) { runCatching { rule.onNodeWithTag("home_feed").performScrollToNode(hasTestTag(card)) }.isSuccess }
        rule.onNode(hasTestTag(card)).assert(hasText("Bay Watchers")) // the series' title, not an id
        rule.onNodeWithTag(card).performSemanticsAction(SemanticsActions.OnClick) // the row may sit under the tab bar
        app.waitForTag("series_page")
        // The card must reopen this series' page.
        assertEquals(id, app.vm.selectedSeries.value?.id)
    }

    @Test
    fun theNextMovieBoxEpisodeGetsItsNonVipStreamAndCaptionsAndIsSavedAsLastWatched() {
        val gateway = "http://127.0.0.1:24340"
        // One series with two episodes in season 1, a vip 1080p download, a 480p download without
        // vip, and one caption.
        StandIns.gateway(catalogue = """{"titles":[{"subject_id":"7000001","name":"Night Port","category":"series","seasons":[{"se":1,"max_ep":2}],
            "downloads":[{"resolution":"1080p","vip":true},{"resolution":"480p"}],"captions":[{"url":"$gateway/files/captions/en.vtt"}]}],"sections":[]}""")
        app.register(app.uniqueEmail("player"), "secret-pass-9")
        val item = MovieBoxItem("Night Port", slug = "7000001", subjectId = "7000001")
        val episodes = listOf(MovieBoxEpisode("7000001_1_1", "Episode 1", 1, 1), MovieBoxEpisode("7000001_1_2", "Episode 2", 1, 2))
        val detail = MovieBoxDetail("Night Port", "", null, "7000001", "7000001", "", "", null, null, null, 1, episodes)
        // Asks for the episode after episodes[0], passing its current 480p stream; runBlocking
        // waits for the lookups to finish.
        runBlocking { app.vm.autoPlayNextEpisode(gateway, MovieBoxSeriesPlayback(item, detail, episodes[0], StreamSource(url = "$gateway/files/7000001/480p/1/1.mp4")), episodes[1]) }
        val playing = app.vm.movieBoxSeriesPlaying.value!!
        assertEquals(episodes[1], playing.currentEpisode)
        // The vip 1080p entry is left out, so only 480p remains.
        assertEquals(listOf("480p"), playing.allStreams.map { it.resolution })
        assertEquals(1, playing.captions!!.captions.size)
        // Last watched is kept in prefs under the subject id as season:episode, here 1:2.
        assertEquals("1:2", app.vm.prefs.getString("last_watched_episode_7000001", null))
    }

    /**
     * Shared start: opens the page, plays film.wav from the beginning, waits for a known duration
     * and returns that player.
     */
    private fun startFilm(): ExoPlayer {
        openMoviePage(movie("$media/media/film.wav"))
        rule.onNodeWithText("Start Over").performClick()
        waitForUrl("$media/media/film.wav")
        val exo = player()!!
        waitMoving { rule.runOnUiThread<Boolean> { exo.duration > 0 } }
        return exo
    }

    @Test
    fun theMovieKeepsPlayingThroughTheTurnToLandscapeItAsksFor() {
        val exo = startFilm()
        // assertSame then shows that the player view kept the same ExoPlayer through this
        // configuration change instead of building a new one.
        RuntimeEnvironment.setQualifiers("+land") // the configuration change SCREEN_ORIENTATION_SENSOR_LANDSCAPE brings
        rule.waitForIdle()
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, rule.activity.resources.configuration.orientation)
        assertSame(exo, player())
    }

    @Test
    fun thePlayerCoversTheTabBarAndItsTopRightIconOpensItsSheet() {
        startFilm()
        rule.onNodeWithContentDescription("Subtitles & Audio").performClick()
        app.waitForTag("player_sheet")
        // With the player up, the tab bar's HOME tab must not be in the tree.
        rule.onNodeWithTag("tab_HOME").assertDoesNotExist()
    }

    @Test
    fun aMovieLeftHalfwayResumesNearThereFromTheWatchHistory() {
        // Home's movie list also holds mov_harbor; the test waits for it below before leaving the
        // player.
        StandIns.gateway()
        StandIns.homeMovies("""{"movies":[{"id":"mov_harbor","title":"Harbor Lights","stream_url":"$media/media/film.wav"}]}""")
        val exo = startFilm()
        rule.until(15_000) { app.vm.moviesList.value.any { it.id == "mov_harbor" } }
        // Pausing at 15 s of film.wav must leave progress near half, so the check below accepts
        // 0.45 to 0.55.
        rule.runOnUiThread { exo.pause(); exo.seekTo(15_000) }
        rule.mainClock.advanceTimeBy(1_000) // the screen polls the position every 500 ms
        repeat(2) { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() } // the player, then the movie page
        rule.until(15_000) { app.vm.continueWatchingList.value.singleOrNull()?.progress?.let { it in 0.45f..0.55f } == true }
        val entry = "history_item_card_" + app.vm.continueWatchingList.value.single().id
        app.click("home_watch_history")
        app.waitForTag(entry); app.click(entry)
        app.waitForText("Resume VOD"); rule.onNodeWithText("Resume VOD").performClick()
        // A different ExoPlayer with a known duration shows that playback was rebuilt for the
        // resume.
        waitMoving { rule.runOnUiThread<Boolean> { player()?.let { it != exo && it.duration > 0 } == true } }
        rule.mainClock.advanceTimeBy(2_000)
        val at = rule.runOnUiThread<Long> { player()!!.currentPosition }
        // 14,000 to 20,000 ms around the 15,000 ms left point lets the resume land with some drift
        // either way.
        assertTrue("resumed at $at ms", at in 14_000..20_000)
    }

    @Test
    fun doubleTapsSeekTenSecondsAndTheLockIgnoresThemUntilItsBannerIsTapped() {
        val exo = startFilm()
        val screen = rule.onNodeWithTag("player_screen")
        // Reads the position on the UI thread at each call.
        val at = { rule.runOnUiThread<Long> { exo.currentPosition } }
        // A forward seek is capped at the duration the screen polls every 500 ms (0 until the first poll): tap until one lands.
        rule.until(30_000) { screen.performTouchInput { doubleClick(centerRight) }; at() >= 10_000 }
        // The position after the forward seek that landed; a left double tap must drop it by at
        // least 9 s.
        val forward = at()
        screen.performTouchInput { doubleClick(centerLeft) }
        rule.until(5_000) { at() <= forward - 9_000 }
        rule.onNodeWithContentDescription("Lock").performClick()
        app.waitForText("Screen Locked")
        // While locked, a right double tap must not seek, so the position stays below forward.
        screen.performTouchInput { doubleClick(centerRight) }
        assertTrue(at() < forward)
        // Tapping the banner unlocks the screen, and the Lock control is back.
        rule.onNodeWithText("Screen Locked", substring = true).performClick()
        rule.onNodeWithContentDescription("Lock").assertExists()
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // a narrow phone: the last speed chip still shows
    fun thePlaybackSpeedSheetAppliesTheChosenSpeed() {
        val exo = startFilm()
        rule.onNodeWithContentDescription("Playback Speed").performClick()
        // useUnmergedTree reaches the chip's own text node; assertIsDisplayed checks the last chip
        // fits on the narrow screen.
        rule.onNodeWithText("2.0x", useUnmergedTree = true).assertIsDisplayed().performClick()
        // The speed is read back from ExoPlayer's playbackParameters.
        rule.until(5_000) { rule.runOnUiThread<Float> { exo.playbackParameters.speed } == 2f }
    }

    @Test
    fun aReviewSubmittedFromThePlayerIsStoredAsTheViewersReviewedActivity() {
        startFilm()
        rule.onNodeWithContentDescription("Review").performClick()
        app.type("player_review_text", "Calm and bright")
        rule.onNodeWithText("Submit Review").performClick()
        val me = supabase.auth.currentUserOrNull()!!.id
        rule.until(15_000) {
            // Looks for this user's reviewed activity carrying the movie id and the exact review
            // text.
            rows("social_activities", "profile_id", me).any { it.str("activity_type") == "reviewed" && it.str("content_id") == "mov_harbor" && it.str("message") == "Calm and bright" }
        }
    }

    @Test
    fun theSponsorOfferLogsItsViewAndVisitSponsorOfferOpensItsLinkAndLogsTheClick() {
        runBlocking {
            supabase.postgrest.from("ad_banners").insert(buildJsonObject {
                // nanoTime keeps the banner id unique; the target URL is what the click must open.
                put("id", "ad-player-${System.nanoTime()}"); put("title", "Harbor Deals"); put("image_url", ""); put("target_url", "https://sponsor.example/harbor")
            })
        }
        startFilm()
        rule.until(15_000) { app.vm.adBanners.value.isNotEmpty() }
        val ad = app.vm.adBanners.value.first()
        val me = supabase.auth.currentUserOrNull()!!.id
        // Compares clicked as a string with "true", which tells a click row from a view row.
        fun logged(clicked: Boolean) = rows("ad_impressions", "profile_id", me).any { it.str("ad_id") == ad.id && (it.str("clicked") == "true") == clicked }
        // A view impression must be logged while the offer shows in the player.
        rule.until(15_000) { logged(false) }
        rule.onNodeWithText("Visit Sponsor Offer", substring = true).performClick()
        // Robolectric records started activities; the next one must carry the banner's target_url
        // as its data.
        assertEquals(ad.target_url, shadowOf(rule.activity).nextStartedActivity.dataString)
        rule.until(15_000) { logged(true) }
        // After the click the sponsor offer is gone from the player.
        rule.onNodeWithTag("player_sponsor").assertDoesNotExist()
    }

    @Test
    fun aMovieBoxCaptionPickedInTheSubtitlesSheetShowsItsCuesAndTurningSubtitlesOffHidesThem() {
        // The en.vtt caption carries one cue with the text the test looks for.
        StandIns.playerMedia("""{"clips":{"film.wav":120},"captions":{"en.vtt":[[0,120,"Lights over the harbor"]]}}""")
        app.register(app.uniqueEmail("player"), "secret-pass-9")
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        // Opens the MovieBox screen, then sets the caption list and the movie on the view model
        // directly.
        app.waitForTag("home_moviebox"); app.click("home_moviebox")
        val detail = MovieBoxDetail("Harbor Lights", "", null, "5100001", "5100001", "", "", null, null, null, 1)
        rule.runOnUiThread {
            // A caption track on the media server; it is the first entry in the sheet,
            // player_caption_0.
            app.vm.setMovieBoxCaptions(CaptionsResponse(captions = listOf(CaptionTrack(lan = "en", urlJson = "$media/captions/en.vtt", formatJson = "vtt"))))
            app.vm.playMovieBoxMovie(MovieBoxItem("Harbor Lights", slug = "5100001", subjectId = "5100001"), detail, StreamSource(url = "$media/media/film.wav"), emptyList())
        }
        waitForUrl("$media/media/film.wav")
        val exo = player()!!
        waitMoving { rule.runOnUiThread<Boolean> { exo.duration > 0 } }
        rule.onNodeWithContentDescription("Subtitles & Audio").performClick()
        app.waitForText("Audio Track 1")
        // Picking the caption must make its cue text appear on screen.
        app.click("player_caption_0")
        waitMoving { rule.onAllNodes(hasText("Lights over the harbor")).fetchSemanticsNodes().isNotEmpty() }
        app.click("player_subtitles_switch")
        rule.onNodeWithText("Apply Settings").performClick()
        rule.until(10_000) { rule.onAllNodes(hasText("Lights over the harbor")).fetchSemanticsNodes().isEmpty() }
        // Turning subtitles off must disable ExoPlayer's text track type, not only hide the cue.
        assertTrue(rule.runOnUiThread<Boolean> { C.TRACK_TYPE_TEXT in exo.trackSelectionParameters.disabledTrackTypes })
    }
}
