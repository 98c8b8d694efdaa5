package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.SupabaseWatchHistory
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The watch history page from Home: the user's watch_history rows show under Today and "Clear All" deletes them. */
@RunWith(RobolectricTestRunner::class)
class WatchHistoryTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    private fun rows(userId: String) = runBlocking {
        supabase.postgrest.from("watch_history").select { filter { eq("profile_id", userId) } }.decodeList<SupabaseWatchHistory>()
    }

    @Test
    fun historyRowShowsUnderTodayAndClearAllDeletesIt() {
        app.register(app.uniqueEmail("hist"), "secret-pass-9")
        val userId = supabase.auth.currentUserOrNull()!!.id
        runBlocking {
            supabase.postgrest.from("watch_history").insert(buildJsonObject {
                put("id", "wh-1"); put("profile_id", userId); put("content_id", "Night Heist"); put("progress_percent", 40.0)
            })
        }
        rule.runOnUiThread { app.vm.loadWatchHistoryFromSupabase() }
        app.waitForTag("home_watch_history"); app.click("home_watch_history")
        app.waitForText("Night Heist")
        app.waitForText("Today"); app.waitForText("40% watched")

        app.click("clear_history_button")
        app.waitForText("Clear History?")
        rule.onNodeWithText("Clear").performClick()
        rule.until(10_000) { rows(userId).isEmpty() }
        app.waitForText("No watch history found!")
        assertTrue(app.vm.fullWatchHistoryList.value.isEmpty())
    }
}
