/*
 * Drives the watch-history page under Robolectric. Each test registers an account with
 * app.register and inserts watch_history rows for that user directly through the postgrest client.
 * It then reloads history in the view model and opens the page from the home_watch_history tag.
 * The first test checks that a swipe deletes one row in the table and that tapping a remaining
 * entry opens its movie details while the tab stays HOME. The second checks the Today grouping,
 * the progress label, and that Clear All empties both the table and fullWatchHistoryList.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.example.data.MainTab
import androidx.compose.ui.test.performClick
import com.example.data.SupabaseWatchHistory
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.util.UUID
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The watch history page from Home: the user's watch_history rows show under Today and "Clear All" deletes them. */
@RunWith(RobolectricTestRunner::class)
class WatchHistoryTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the activity rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    /**
     * The per-instance suffix keeps row ids and titles apart between runs that share the
     * watch_history table; the second test uses the fixed id wh-1 instead.
     */
    private val tag = System.nanoTime().toString()

    @After
    fun forgetSession() {
        // runCatching keeps a failed or needless sign-out from turning teardown into an error.
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Reads this profile's rows straight from the table rather than from the view model, so the
     * polls below see what was actually deleted.
     */
    private fun rows(userId: String) = runBlocking {
        supabase.postgrest.from("watch_history").select { filter { eq("profile_id", userId) } }.decodeList<SupabaseWatchHistory>()
    }

    @Test
    fun aMovieEntryResumesOnHomeAndASwipeRemovesAnEntry() {
        StandIns.gateway()
        StandIns.homeMovies("""{"movies":[{"id":"mov_wh-$tag","title":"Again $tag"}]}""")
        app.register(app.uniqueEmail("hist"), "secret-pass-9")
        val userId = supabase.auth.currentUserOrNull()!!.id
        runBlocking {
            supabase.postgrest.from("watch_history").insert(buildJsonObject {
                // content_id is UUID.nameUUIDFromBytes of the movie id (a name-based UUID), which
                // the assertions below expect to resolve to the "Again" movie; the second row's
                // content_id is plain text and is waited for as shown text.
                put("id", "wh-a-$tag"); put("profile_id", userId); put("content_id", UUID.nameUUIDFromBytes("mov_wh-$tag".toByteArray()).toString())
            })
            supabase.postgrest.from("watch_history").insert(buildJsonObject { put("id", "wh-b-$tag"); put("profile_id", userId); put("content_id", "Gone $tag") })
        }
        // Waits for the movie to be in moviesList before history loads, so the first entry can
        // later open it.
        rule.until(15_000) { app.vm.moviesList.value.any { it.id == "mov_wh-$tag" } }
        // The rows were inserted outside the app, so history is reloaded explicitly, on the UI
        // thread.
        rule.runOnUiThread { app.vm.loadWatchHistoryFromSupabase() }
        app.waitForTag("home_watch_history"); app.click("home_watch_history")
        app.waitForText("Gone $tag")
        // Swiping the Gone card left should delete only wh-b; the poll waits up to 15 seconds
        // until just wh-a remains for this user.
        rule.onNodeWithTag("history_item_card_wh-b-$tag").performTouchInput { swipeLeft() }
        rule.until(15_000) { rows(userId).map { it.id } == listOf("wh-a-$tag") }
        app.click("history_item_card_wh-a-$tag")
        app.waitForTag("movie_details")
        assertEquals("Again $tag", app.vm.selectedMovie.value?.title)
        // Opening details from a history entry must not switch away from the Home tab.
        assertEquals(MainTab.HOME, app.vm.currentTab.value)
    }

    @Test
    fun historyRowShowsUnderTodayAndClearAllDeletesIt() {
        app.register(app.uniqueEmail("hist"), "secret-pass-9")
        val userId = supabase.auth.currentUserOrNull()!!.id
        runBlocking {
            supabase.postgrest.from("watch_history").insert(buildJsonObject {
                // progress_percent 40.0 is what the "40% watched" label below must reflect.
                put("id", "wh-1"); put("profile_id", userId); put("content_id", "Night Heist"); put("progress_percent", 40.0)
            })
        }
        rule.runOnUiThread { app.vm.loadWatchHistoryFromSupabase() }
        app.waitForTag("home_watch_history"); app.click("home_watch_history")
        app.waitForText("Night Heist")
        app.waitForText("Today"); app.waitForText("40% watched")

        app.click("clear_history_button")
        app.waitForText("Clear History?")
        rule.until(10_000) { app.vm.isImmersiveActive.value } // the prompt is a full-screen page, immersive while it shows
        rule.onNodeWithText("Clear").performClick()
        // Order matters: first the row leaves the table, then the prompt closes and immersive mode
        // ends, then the empty-state text shows.
        rule.until(10_000) { rows(userId).isEmpty() }
        rule.until(10_000) { !app.vm.isImmersiveActive.value }
        app.waitForText("No watch history found!")
        assertTrue(app.vm.fullWatchHistoryList.value.isEmpty())
    }
}
