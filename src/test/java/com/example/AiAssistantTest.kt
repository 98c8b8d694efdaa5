/*
 * Exercises the AI assistant opened from Home under Robolectric. The tests cover chat replies from
 * the server set up by StandIns.aiChat, the local reply used when that server refuses,
 * conversation storage, movie and channel cards, the movie locker, routine reminders, feedback and
 * title requests. Each test resets the engine singleton, registers a new user, opens the assistant
 * and asks through the input field; reveal finds replies by scrolling the message list. Results
 * are checked on screen, in the assistant's preferences, in what the servers received, in Supabase
 * tables, and in Robolectric's shadows of the alarm and notification services.
 */
package com.example

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewModelScope
import com.example.data.AiUserContext
import com.example.data.AppDestination
import com.example.data.LiveChannel
import com.example.data.MainTab
import com.example.data.OfflineNotificationReceiver
import com.example.data.OfflineNotificationScheduler
import com.example.data.SupabaseRoutinePlan
import com.example.data.SwapnoAiEngine
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The AI assistant from Home: chat against the chat stand-in and its local fallback, conversations, cards, locker, reminders, feedback. */
@RunWith(RobolectricTestRunner::class)
class AiAssistantTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    /**
     * A catalogue of one title, m-77, that the chat server answers with. The refusing setting
     * below instead makes the chat completions path refuse, so the assistant falls back to its
     * local reply.
     */
    private val catalogue = """{"titles":[{"id":"m-77","title":"River of Stars","genre":"Drama","rating":"7.9"}]}"""
    private val refusing = """{"refuse":["/v1/chat/completions"]}"""
    /**
     * The assistant's own preferences file, where the tests find sessions, messages, the language
     * and the locker ids.
     */
    private val prefs get() = rule.activity.getSharedPreferences("swapnoflix_ai_prefs", Context.MODE_PRIVATE)

    @Before
    fun freshEngine() {
        // The engine is one per process; each test's app gets its own.
        SwapnoAiEngine::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Sets up the chat server before the app is used, then selects the Home tab on the UI thread
     * before tapping its AI button.
     */
    private fun openAssistant(data: String = catalogue) {
        StandIns.aiChat(data)
        app.register(app.uniqueEmail("ai"), "secret-pass-9")
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_ai"); app.click("home_ai")
        app.waitForTag("ai_input")
    }

    /**
     * performTextReplacement replaces any earlier text. The display checks fail the test if the
     * input or Send is off screen, which matters on the narrow screen below.
     */
    private fun ask(prompt: String) {
        rule.onNodeWithTag("ai_input").assertIsDisplayed().performTextReplacement(prompt)
        rule.onNodeWithTag("ai_send").assertIsDisplayed()
        app.click("ai_send")
    }

    private fun reveal(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // Scrolls the list until a matching node exists, retrying for up to 15 seconds while the
        // reply arrives, and returns the first of possibly several matches.
        rule.until(15_000) { runCatching { rule.onNodeWithTag("ai_messages").performScrollToNode(matcher) }.isSuccess }
        return rule.onAllNodes(matcher)[0]
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // a narrow phone: the header's buttons leave the input and Send their room
    fun theReplyNamesTheCatalogueTitleWithTheRankedChannelsAndIsKept() {
        openAssistant()
        // Seeds one channel straight into the view model's list, so the prompt can carry it.
        rule.runOnUiThread { app.vm._channelsList.value = listOf(LiveChannel("star-1", "Star Sports", Color.Red, "Sports", "BD", "Bangla", "", "", "", 0f)) }
        ask("Is River of Stars on? Then star sports")
        reveal(hasTestTag("ai_play_m-77"))
        reveal(hasText("• River of Stars", substring = true)) // shown bold, without its ** marks
        // No raw '**' may remain anywhere on screen.
        assertTrue(rule.onAllNodes(hasText("**", substring = true)).fetchSemanticsNodes().isEmpty())
        val sent = StandIns.aiChatPosts("/v1/chat/completions")
        // The request body must name the model and list the channel by id, name and category.
        assertTrue(sent.contains("swapnoflix-smart-ai") && sent.contains("LIVETV: star-1 | Star Sports | Sports"))
        val session = prefs.getString("ai_active_session_id", null)
        // Messages are kept per session under ai_msgs_ plus the active session id. The stored text
        // keeps the raw MOVIE tag that the screen renders as a card.
        assertTrue(prefs.getString("ai_msgs_$session", "")!!.contains("[MOVIE: m-77 | River of Stars"))
    }

    @Test
    fun aReplyArrivingAfterANewChatStaysInItsOwnConversation() {
        openAssistant()
        val engine = SwapnoAiEngine.getInstance(rule.activity, app.vm.viewModelScope) // the screen's engine
        lateinit var first: String
        rule.runOnUiThread {
            // The first session is the active one, or a new one if none is active; its id is kept
            // so its stored messages can be read later.
            first = (engine.activeSession.value ?: engine.createNewSession()).id
            engine.sendMessage("Is River of Stars on?", AiUserContext())
            // Sending and opening a new chat in one UI-thread block makes the reply arrive after
            // the switch.
            engine.createNewSession()
        }
        rule.until(15_000) { !engine.isGenerating.value }
        val kept = prefs.getString("ai_msgs_$first", "")!!
        assertTrue(kept.contains("Is River of Stars on?") && kept.contains("[MOVIE: m-77"))
        // The reply must be stored in the first conversation and must not appear in the newly
        // active one.
        assertTrue(engine.activeMessages.value.none { it.content.contains("[MOVIE: m-77") })
    }

    @Test
    fun aRefusedChatGetsTheLocalReplyWhoseVipButtonOpensThePlans() {
        openAssistant(refusing)
        ask("what does vip cost")
        reveal(hasText("Super VIP Perks", substring = true))
        // The button label in the local reply carries the price; tapping it must open the plan
        // list.
        reveal(hasText("Upgrade to Super VIP (99 BDT/mo)")).performClick()
        rule.until(5_000) { app.vm.currentDestination.value == AppDestination.SUBSCRIPTION_PLANS }
    }

    @Test
    fun aLiveTvCardOpensTheLiveTvTab() {
        openAssistant(refusing)
        ask("live cricket now")
        // The first Watch button belongs to a live TV card in the local reply, and tapping it
        // switches the main tab.
        reveal(hasText("Watch")).performClick()
        rule.until(5_000) { app.vm.currentTab.value == MainTab.LIVE_TV }
    }

    @Test
    fun conversationsAreCreatedRenamedDeletedAndTheLanguageIsKept() {
        openAssistant()
        app.click("ai_new_chat")
        // Choosing English must be saved under ai_preferred_language.
        reveal(hasTestTag("ai_lang_English")).performClick()
        rule.until(5_000) { prefs.getString("ai_preferred_language", null) == "English" }
        ask("Anything like River of Stars")
        reveal(hasTestTag("ai_play_m-77"))
        app.click("ai_history")
        app.waitForText("Anything like River of Stars")
        rule.onNodeWithContentDescription("Rename").performClick()
        rule.onNodeWithTag("ai_rename_field").performTextReplacement("Movie night")
        app.click("ai_rename_save")
        // Renaming rewrites the sessions JSON; deleting the first listed conversation must then
        // remove the new name from it.
        rule.until(5_000) { prefs.getString("ai_sessions_json", "")!!.contains("Movie night") }
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        rule.until(5_000) { !prefs.getString("ai_sessions_json", "")!!.contains("Movie night") }
        app.waitForText("Movie & Series Companion")
    }

    @Test
    fun aLockedMoviePlaysOnlyAfterTheLockerPin() {
        openAssistant()
        ask("River of Stars please")
        // Locking asks for the PIN: '12' is refused with an error, and '2468' is accepted and puts
        // m-77 in the locker set.
        reveal(hasTestTag("ai_lock_m-77")).performClick()
        app.waitForTag("ai_pin_field")
        rule.onNodeWithTag("ai_pin_field").performTextReplacement("12")
        app.click("ai_pin_ok"); app.waitForTag("ai_pin_error")
        rule.onNodeWithTag("ai_pin_field").performTextReplacement("2468")
        app.click("ai_pin_ok")
        rule.until(5_000) { prefs.getStringSet("ai_movies_locker_ids", emptySet())!!.contains("m-77") }
        // Playing a locked movie asks for the PIN again. A wrong PIN shows the error, and the
        // right one opens the player on m-77.
        reveal(hasTestTag("ai_play_m-77")).performClick()
        rule.onNodeWithTag("ai_pin_field").performTextReplacement("1111")
        app.click("ai_pin_ok"); app.waitForTag("ai_pin_error")
        rule.onNodeWithTag("ai_pin_field").performTextReplacement("2468")
        app.click("ai_pin_ok")
        app.waitForTag("player_screen")
        assertEquals("m-77", app.vm.selectedMovie.value?.id)
    }

    @Test
    fun aStudyReminderSetsTheAlarmAndSavesTheRoutinePlan() {
        openAssistant(refusing)
        val userId = supabase.auth.currentUserOrNull()!!.id
        ask("plan my routine")
        // The local routine reply lists this reminder, and its Set button then reads 'Set ✓'.
        reveal(hasText("Morning Study Sprint (20m) · 8:00 AM"))
        reveal(hasTestTag("ai_reminder_set")).performClick()
        reveal(hasText("Set ✓"))
        val alarms = shadowOf(rule.activity.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // An alarm must be scheduled whose pending intent carries the reminder's title.
        assertTrue(alarms.any { shadowOf(it.operation).savedIntent.getStringExtra("REMINDER_TITLE") == "Morning Study Sprint (20m)" })
        // The plan must also reach routine_plans under the user's profile id, which was read
        // before asking.
        rule.until(10_000) {
            runBlocking {
                supabase.postgrest.from("routine_plans").select { filter { eq("profile_id", userId) } }.decodeList<SupabaseRoutinePlan>()
            }.any { it.title == "Morning Study Sprint (20m)" }
        }
    }

    @Test
    fun aRoutineReminderNotificationOpensTheAssistant() {
        StandIns.aiChat(catalogue)
        app.register(app.uniqueEmail("ai"), "secret-pass-9")
        // Calls the receiver directly with the action and extras an alarm would deliver.
        OfflineNotificationReceiver().onReceive(rule.activity, Intent(OfflineNotificationScheduler.ACTION_OFFLINE_NOTIFICATION)
            .putExtra("REMINDER_TITLE", "Evening walk").putExtra("REMINDER_TIME", "7:00 PM"))
        val posted = shadowOf(rule.activity.getSystemService(NotificationManager::class.java)).allNotifications
            .last { it.extras.getString(Notification.EXTRA_TITLE).orEmpty().endsWith("Evening walk") }
        val open = shadowOf(posted.contentIntent).savedIntent
        // onNewIntent is protected in Activity, so it is called by reflection with the
        // notification's content intent, as a tap would deliver it. The assistant input must then
        // show.
        rule.runOnUiThread { MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(rule.activity, open) }
        app.waitForTag("ai_input")
    }

    @Test
    fun feedbackIsSentAndARefusingServerLeavesItNotedLocally() {
        openAssistant()
        app.click("ai_feedback")
        // The first feedback reaches the server with its text. The feedback path is then made to
        // refuse, so the second note is kept locally.
        app.click("ai_rating_4")
        rule.onNodeWithTag("ai_feedback_text").performTextReplacement("Great picks today")
        app.click("ai_feedback_submit")
        app.waitForText("Feedback sent directly to SwapnoFlix Admin!")
        assertTrue(StandIns.aiChatPosts("/api/feedback").contains("Great picks today"))
        StandIns.aiChat("""{"refuse":["/api/feedback"]}""")
        app.click("ai_feedback")
        rule.onNodeWithTag("ai_feedback_text").performTextReplacement("Second note")
        app.click("ai_feedback_submit")
        app.waitForText("Feedback noted locally (will sync when online).")
    }

    @Test
    fun aTitleNotInTheCatalogueIsRequested() {
        openAssistant()
        ask("find Moon Harbor")
        reveal(hasText("Sorry, Moon Harbor is not in the catalogue yet."))
        // The missing title must also be posted as a movie request that names the assistant as its
        // source.
        rule.until(10_000) { StandIns.aiChatPosts("/api/movie-requests").let { it.contains("Moon Harbor") && it.contains("ai_assistant") } }
    }

    @Test
    fun aSeriesCardOpensTheCatalogueSeriesPageWhoseEpisodePlaysAndBackReturnsToTheChat() {
        // Serves the audio clip that the episode's stream URL points at.
        StandIns.playerMedia("""{"clips":{"dark1.wav":30}}""")
        // A name-based UUID from 'ser_dark' gives the same row id on every run. The app identifies
        // the series by local_id, as the wait below checks.
        val contentId = java.util.UUID.nameUUIDFromBytes("ser_dark".toByteArray()).toString()
        runBlocking {
            // Only this series: other tests' rows in the stand-in would stand beside it in the catalogue.
            supabase.postgrest.from("content_items").delete { filter { eq("kind", "series") } }
            supabase.postgrest.from("content_items").upsert(buildJsonObject {
                put("id", contentId); put("local_id", "ser_dark")
                put("kind", "series"); put("title", "Dark"); put("slug", "dark-ai")
            })
            // The season and episode are linked by content_id and season_id, and the episode
            // streams the clip served above.
            supabase.postgrest.from("content_seasons").upsert(buildJsonObject { put("id", "ser_dark-s1"); put("content_id", contentId); put("season_number", 1) })
            supabase.postgrest.from("content_episodes").upsert(buildJsonObject {
                put("id", "ser_dark-e1"); put("season_id", "ser_dark-s1"); put("content_id", contentId); put("episode_number", 1); put("title", "Secrets")
                put("stream_url", "http://127.0.0.1:24420/media/dark1.wav")
            })
        }
        openAssistant(refusing)
        // The card is matched against the series catalogue the assistant loads as it opens.
        rule.until(15_000) { app.vm.seriesList.value.any { it.id == "ser_dark" } }
        ask("recommend a series")
        reveal(hasText("Watch Series")).performClick()
        app.waitForTag("series_page")
        rule.onNodeWithText("Season 1").assertExists()
        // Tapping episode 01 starts playback, confirmed once the player has requested the clip.
        rule.onNodeWithText("01").performClick()
        rule.until(30_000) { StandIns.playerRequests().contains("/media/dark1.wav") }
        repeat(2) { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() } // the player, then the page
        // After returning, the chat and its series card must still be there.
        app.waitForTag("ai_messages")
        reveal(hasText("Watch Series"))
        assertEquals(null, app.vm.selectedSeries.value) // Home does not open the series behind the chat
    }
}
