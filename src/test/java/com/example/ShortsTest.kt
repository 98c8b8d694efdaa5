/*
 * Registers an account, opens Shorts from the Home tab, and checks the category grid, the shorts
 * pager and the mini-drama feed of a stored series. The gateway list is set through StandIns
 * before launch, and some tests replace it mid-run to check refreshes and fallbacks. The series
 * row is inserted into short_series by a rule ordered after StandIns and before the activity rule.
 * Playback is checked by walking the view tree for PlayerView instances and reading each player's
 * current media item. Preloading is checked by reading ShortsPreloadManager's cache.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.media3.ui.PlayerView
import com.example.data.MainTab
import com.example.data.PREFS_NAME
import com.example.data.ShortEpisode
import com.example.data.ShortSeries
import com.example.data.ShortsPreloadManager
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Shorts from Home: the grid by category, the shorts pager, and the mini-dramas (catalogue, feed, like, save, share). */
@RunWith(RobolectricTestRunner::class)
class ShortsTest {
    /**
     * Host prefix expected in front of each episode's relative media path.
     */
    private val gateway = "http://127.0.0.1:24340"
    /**
     * Two shorts in different categories, plus a clips map that gives a length to each episode
     * file. longClips raises every 0.5 to 20.
     */
    private val shorts = """{"shorts":[
        {"id":"v1","title":"Cat Falls Over","channel_name":"Pet Lab","channel_id":"c-pets","category":"Comedy"},
        {"id":"v2","title":"Drum Solo","channel_name":"Beat Room","channel_id":"c-beat","category":"Music"}],
        "clips":{"n1.wav":0.5,"n2.wav":0.5,"n3.wav":0.5}}"""

    // Episodes stored out of order: the catalogue hands them out by their order field.
    private val series = ShortSeries("s-night", "Night Shift", "A nurse works nights.", "", "Drama", 3, isHot = true, episodes = listOf(
        ShortEpisode("e2", "s-night", "Night Shift", 2, "Ep 2: The Storm", "/media/shorts/n2.wav", "", order = 2),
        ShortEpisode("e1", "s-night", "Night Shift", 1, "Ep 1: The Call", "/media/shorts/n1.wav", "", order = 1),
        ShortEpisode("e3", "s-night", "Night Shift", 3, "Ep 3: Dawn", "/media/shorts/n3.wav", "", order = 3)))

    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    /** The short-series catalogue is in Supabase before the app starts, as MainActivity loads it at start. */
    @get:Rule(order = 1)
    val catalogue = object : ExternalResource() {
        // Inserts the series only when no row with its id exists, so shared data never gets a
        // duplicate row.
        override fun before() = runBlocking {
            StandIns.gateway(shorts = shorts)
            val table = supabase.postgrest.from("short_series")
            if (table.select { filter { eq("id", series.id) } }.decodeList<JsonObject>().isEmpty()) table.insert(series)
        }
    }

    /**
     * Order 2 makes the activity launch after the series is stored.
     */
    @get:Rule(order = 2)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * onNodeWithTag fails unless exactly one node carries the tag.
     */
    private fun tap(tag: String) = rule.onNodeWithTag(tag).performClick()

    /** Clicks as the semantics' click action, since a card or side control may lie past the small test screen's edge. */
    private fun press(text: String) = rule.onAllNodes(hasText(text))[0].performSemanticsAction(SemanticsActions.OnClick)

    /**
     * signedIn runs after registration but before Home is selected, so a test can write rows into
     * Supabase first.
     */
    private fun openShorts(signedIn: () -> Unit = {}) {
        app.register(app.uniqueEmail("shorts"), "secret-pass-9")
        signedIn()
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_shorts"); tap("home_shorts")
        app.waitForTag("shorts_screen")
    }

    /**
     * Opens the mini-dramas, activates the series card through its semantics action, and waits for
     * the first episode's title. That proves e1 comes first even though it is stored second.
     */
    private fun openNightShift() {
        openShorts()
        tap("shorts_mini_dramas")
        app.waitForTag("mini_drama_s-night")
        rule.onNodeWithTag("mini_drama_s-night").performSemanticsAction(SemanticsActions.OnClick)
        app.waitForTag("shorts_feed")
        app.waitForText("The Call")
    }

    /**
     * Depth-first search of the view tree that collects every view of the given class. It stops at
     * a match and does not look inside it.
     */
    private fun <T : View> findViews(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { findViews(root.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    fun theShortsGridShowsTheChosenCategory() {
        openShorts()
        app.waitForText("Cat Falls Over"); app.waitForText("Drum Solo")
        // Choosing Music removes the Comedy short from the grid, and choosing All brings it back.
        rule.onNodeWithText("Music").performClick()
        rule.until(15_000) { rule.onAllNodes(hasText("Cat Falls Over")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Drum Solo").assertIsDisplayed()
        rule.onNodeWithText("All").performClick()
        app.waitForText("Cat Falls Over")
    }

    @Test
    fun anEmptyGatewayListFallsBackToTheSupabaseShorts() {
        // Replaces the gateway list with an empty one. The app must then show the row inserted
        // into youtube_shorts.
        StandIns.gateway(shorts = """{"shorts":[]}""")
        // nanoTime keeps the row id unique, since short rows are not cleared between tests.
        openShorts { runBlocking { supabase.postgrest.from("youtube_shorts").insert(mapOf("id" to "db-${System.nanoTime()}", "title" to "Stored Short", "category" to "Comedy")) } }
        app.waitForText("Stored Short")
    }

    @Test
    fun theShortsPagerFollowsACreatorRefreshesAndWrapsToTheFirst() {
        openShorts()
        app.waitForText("Drum Solo")
        // Opening the first short starts the pager at index 0.
        tap("short_v1")
        app.waitForTag("shorts_pager")
        // Follows the first short's creator, and the button's text must change to + Following.
        tap("short_follow_0")
        app.waitForText("+ Following")
        // Next moves to the second short. Next again wraps back to the first, since only two
        // shorts exist.
        tap("shorts_next")
        rule.until(5_000) { runCatching { rule.onNodeWithText("Drum Solo").assertIsDisplayed() }.isSuccess }
        tap("shorts_next")
        rule.until(5_000) { runCatching { rule.onNodeWithText("Cat Falls Over").assertIsDisplayed() }.isSuccess }
        // Puts a third short at the front of the gateway list. Refresh must reload the list, so
        // the view model ends up holding three shorts.
        StandIns.gateway(shorts = shorts.replace("\"shorts\":[", "\"shorts\":[{\"id\":\"v3\",\"title\":\"New Trick\",\"category\":\"Comedy\"},"))
        tap("shorts_refresh")
        rule.until(15_000) { app.vm.youtubeShorts.value.size == 3 }
    }

    @Test
    fun aMiniDramaPlaysItsFirstEpisodeFromTheMediaHostAndPreloadsTheNextOnes() {
        openNightShift()
        // Some PlayerView in the window must be playing the first episode, with its relative path
        // joined to the host.
        rule.until(15_000) {
            findViews(rule.activity.window.decorView, PlayerView::class.java).mapNotNull { it.player }
                .any { it.currentMediaItem?.localConfiguration?.uri.toString() == "$gateway/media/shorts/n1.wav" }
        }
        // The second episode must be preloaded into the cache under its full address.
        rule.until(15_000) { "$gateway/media/shorts/n2.wav" in ShortsPreloadManager.getCache(rule.activity).keys }
    }

    @Test
    fun likeAndSaveFlipAndStayStored() {
        openNightShift()
        // Like applies to the current episode, e1, and Save applies to the whole series. Both sets
        // are written to SharedPreferences.
        press("Like")
        press("Save")
        app.waitForText("Saved")
        assertEquals(setOf("e1"), app.vm.likedShortEpisodeIds.value)
        val prefs = rule.activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        assertEquals(setOf("e1"), prefs.getStringSet("liked_short_episode_ids", null))
        assertEquals(setOf("s-night"), prefs.getStringSet("saved_short_series_ids", null))
        // Saved toggles the save off. The preference must become an empty set, not be removed,
        // since a removed key would give the null default.
        press("Saved")
        rule.until(5_000) { app.vm.savedShortSeriesIds.value.isEmpty() }
        assertEquals(emptySet<String>(), prefs.getStringSet("saved_short_series_ids", null))
    }

    @Test
    fun shareSendsTheSeriesAndEpisodeTitle() {
        openNightShift()
        press("Share")
        // Share starts a chooser that wraps the send intent. The sent text is the series title, a
        // dash, and the episode title without its "Ep 1:" prefix.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Night Shift - The Call", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * True only when exactly one node has the text and it is displayed. Any failure counts as not
     * shown.
     */
    private fun shown(text: String) = runCatching { rule.onNodeWithText(text).assertIsDisplayed() }.isSuccess

    /** Clips long enough that no episode ends while the test looks at it. */
    private fun longClips() = StandIns.gateway(shorts = shorts.replace(":0.5", ":20"))

    @Test
    fun theEpisodeSheetJumpsToTheChosenEpisode() {
        // Set before opening the feed so that no episode ends and moves on during the check.
        longClips()
        openNightShift()
        press("Watch Full")
        app.waitForTag("shorts_episode_sheet")
        // Choosing Episode 3 in the sheet closes the sheet and jumps straight to Dawn.
        rule.onNodeWithText("Episode 3").performClick()
        rule.until(5_000) { rule.onAllNodes(hasTestTag("shorts_episode_sheet")).fetchSemanticsNodes().isEmpty() }
        rule.until(10_000) { shown("Dawn") }
    }

    @Test
    fun anEndedEpisodeAdvancesToTheNextAndTheLastWrapsToTheFirst() {
        // With the short 0.5 clips each episode ends quickly: The Storm, then Dawn, then back to
        // The Call after the last episode.
        openNightShift()
        rule.until(30_000) { shown("The Storm") }
        rule.until(30_000) { shown("Dawn") }
        rule.until(30_000) { shown("The Call") }
    }
}
