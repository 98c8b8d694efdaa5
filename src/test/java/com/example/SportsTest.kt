/*
 * Drives the Sports Center from Home against a gateway that serves the sports JSON each test
 * writes with StandIns.gateway; the file is re-read on each request, so a later test can change it
 * after the server started. match builds one match object in which only id, sport, status and team
 * names vary. Tests cover the filter tabs, Home's live strip, highlight playback seen through the
 * player server's request log, and match comments.
 */
package com.example

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.MainTab
import io.github.jan.supabase.auth.auth
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The Sports Center from Home, fed by the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class SportsTest {
    /**
     * Order 0 starts the servers and clears singletons before the order-1 rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)

    /**
     * Clears the Supabase session so the next test starts signed out. runCatching keeps a failure
     * here from failing the test.
     */
    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Returns one match as JSON text to splice into a feed array. Every field but the five
     * parameters is fixed, so each match has home score "120/3", an empty away score and live
     * minute "15 ov".
     */
    private fun match(id: String, sport: String, status: String, home: String, away: String) =
        """{"id":"$id","competition_id":"c1","competition_name":"Stand-in Cup","round_name":"Round 1","title":"$home vs $away","sport_type":"$sport",
           "venue":"Test Ground","start_time":"2026-12-20T14:00:00Z","status":"$status","home_team_name":"$home","away_team_name":"$away",
           "home_team_logo":"","away_team_logo":"","home_score":"120/3","away_score":"","live_minute":"15 ov","channels":[]}"""

    @Test
    fun homeOpensSportsCenterWithTheGatewayFeedAndTheSportTabFilters() {
        // One live cricket match and one upcoming football match.
        StandIns.gateway("""{"live_now":[${match("m1", "cricket", "LIVE", "Tigers", "Lions")}],
            "upcoming":[${match("m2", "football", "UPCOMING", "Rovers", "United")}],"recent":[],"highlights":[]}""")
        app.register(app.uniqueEmail("sports"), "secret-pass-9")
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_sports"); app.click("home_sports")
        app.waitForText("Sports Center")
        app.waitForText("Tigers")
        // The live match gets a Watch Live button.
        rule.onNodeWithText("Watch Live").assertExists()
        // The label counts the upcoming list, which holds one match here.
        rule.onNodeWithText("Upcoming (1)").performClick()
        // Under Upcoming, the live match must disappear.
        rule.until(10_000) { rule.onAllNodes(hasText("Tigers")).fetchSemanticsNodes().isEmpty() }
        app.waitForText("Rovers")
        // The only upcoming match is football, so the Cricket filter leaves nothing and the empty
        // message shows.
        rule.onNodeWithText("Cricket").performClick()
        app.waitForText("No matches available in this filter")
    }

    @Test
    fun homeShowsTheMatchesLiveNowButNotTheEndedOnesAndATapOpensTheSportsCenter() {
        // Both matches sit in live_now, but the second has status "FT". The Home strip must filter
        // by status, not by the list a match came in.
        StandIns.gateway("""{"live_now":[${match("m1", "cricket", "LIVE", "Tigers", "Lions")},${match("m3", "football", "FT", "Rovers", "United")}],
            "upcoming":[],"recent":[],"highlights":[]}""")
        app.register(app.uniqueEmail("sports"), "secret-pass-9")
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        // The card text is the home team, a space and its score: "Tigers" + " " + "120/3".
        app.waitForText("Tigers 120/3")
        // The FT match's team must not appear anywhere on Home.
        assertTrue(rule.onAllNodes(hasText("Rovers", substring = true)).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Tigers 120/3").performClick()
        app.waitForText("Sports Center")
    }

    /**
     * The feed is written before registering, so the first sports load already reads it.
     */
    private fun openSportsCenter(feed: String) {
        StandIns.gateway(feed)
        app.register(app.uniqueEmail("sports"), "secret-pass-9")
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_sports"); app.click("home_sports")
        app.waitForText("Sports Center")
    }

    @Test
    fun aHighlightPlaysTheStreamTheGatewayResolvesItsVideoTo() {
        // The player server gets its data before the gateway feed names a stream on it.
        StandIns.playerMedia("""{"clips":{"hl.wav":30}}""")
        // One highlight with id 42. The videos entry is keyed by a prefix plus that id and holds
        // one 720p stream.
        openSportsCenter("""{"live_now":[],"upcoming":[],"recent":[],"highlights":[{"id":"42","title":"Tigers vs Lions"}],
            "videos":{"toffee_hl_42":{"streams":[{"url":"http://127.0.0.1:24420/media/hl.wav","format":"MP4","resolution":"720p"}]}}}""")
        app.waitForText("Tigers")
        rule.onNodeWithText("Tigers").performClick()
        // The first server option is the (resolution, url) pair of the stream resolved for id 42.
        rule.until(15_000) { app.vm.sportsServerOptions.value.firstOrNull() == ("720p" to "http://127.0.0.1:24420/media/hl.wav") }
        // The second option is the gateway's stream route built from the same id, 42.
        assertEquals("http://127.0.0.1:24340/api/toffee/stream/42", app.vm.sportsServerOptions.value[1].second)
        // Each poll idles the main looper for 300 ms so playback can advance under Robolectric.
        // The poll ends once the player server has logged a request for the clip path.
        rule.until(30_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); StandIns.playerRequests().contains("/media/hl.wav") }
        app.waitForTag("sports_comments")
    }

    @Test
    fun aMatchShowsItsCommentsUnderThePlayerAndAPostedOneJoinsThem() {
        openSportsCenter("""{"live_now":[${match("m1", "cricket", "LIVE", "Tigers", "Lions")}],"upcoming":[],"recent":[],"highlights":[]}""")
        // Posts a comment as another user before the match opens. The path's match id is "sports_"
        // plus the feed id "m1".
        StandIns.gatewayPost("/api/sports/matches/sports_m1/comments", """{"userName":"Sami","userBadge":"Fan","content":"Great over!"}""")
        app.waitForText("Tigers")
        rule.onNodeWithText("Tigers").performClick()
        // A comment renders as "name (badge): content".
        app.waitForText("Sami (Fan): Great over!")
        app.type("sports_comment_text", "What a catch")
        app.click("sports_comment_post")
        // Only the suffix is matched, because the poster's name and badge come from the freshly
        // registered account.
        app.waitForText("): What a catch")
    }
}
