/*
 * Drives the support screens of the running MainActivity under Robolectric and checks both what
 * the Compose UI shows and what is stored in Supabase tables. Every test first registers a new
 * account through openFromSettings, which also returns the user id used to filter table rows.
 * Screenshot attachments go through pickImage, which answers the attach button's
 * activity-for-result with a content URI backed by the given bytes. Tickets and staff messages are
 * written straight to Supabase, after which the view model is told to reload them. The auth
 * session is cleared after each test so the next one starts signed out.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.example.data.SupabaseSupportMessage
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Support tickets, the ticket conversation, live chat and feedback, reached from the settings list. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {
    /**
     * Order 0 makes StandIns the outer rule, so it is in place before the order-1 rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)

    @After
    fun forgetSession() {
        // runCatching keeps a failing sign-out from failing a test whose assertions have already
        // passed.
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    private fun until(condition: () -> Boolean) = rule.until(15_000, condition)

    /** Registers, opens the settings list and follows [link]; gives the user id. */
    private fun openFromSettings(link: String): String {
        app.register(app.uniqueEmail("support"), "secret-pass-9")
        app.click("tab_PROFILE_SETTINGS")
        app.waitForTag(link); app.click(link)
        // The non-null assertion relies on register having left a signed-in session.
        return supabase.auth.currentUserOrNull()!!.id
    }

    /** Picks [bytes] as the screenshot in the image picker the attach button opens. */
    private fun pickImage(bytes: ByteArray) {
        // nanoTime gives each pick its own URI, so a second pick in one test does not reuse an
        // earlier registration.
        val uri = Uri.parse("content://stand-in.pictures/shot-${System.nanoTime()}.png")
        // Robolectric's content resolver answers reads of this URI with these bytes; an empty
        // array yields an empty image.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, bytes.inputStream())
        app.click("support_attach")
        // The attach click must have started an activity for result, otherwise
        // nextStartedActivityForResult has nothing to return.
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        // Replies RESULT_OK with the URI as the intent's data, as an image picker would.
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun insertTicket(userId: String, subject: String): String = runBlocking {
        // select() makes the insert return the stored row, whose generated id is the one the UI
        // shows after #. Billing and OPEN are the category and status that
        // myTicketsListWithCategoryStatusAndDate expects.
        supabase.postgrest.from("support_tickets").insert(mapOf("profile_id" to userId, "subject" to subject, "category" to "Billing", "description" to "Charged twice", "status" to "OPEN")) { select() }
            .decodeSingle<JsonObject>()["id"]!!.jsonPrimitive.content
    }

    @Test
    fun ticketWithScreenshotIsUploadedCreatedOnTheGatewayAndInSupabase() {
        val userId = openFromSettings("settings_support")
        app.waitForTag("support_new"); app.click("support_new")
        app.type("support_subject", "Playback stops"); app.type("support_message", "The player stops after a minute")
        pickImage(byteArrayOf(1, 2, 3, 4))
        // Waits until an uploaded URL is on screen, so the ticket is submitted with the attachment
        // in place.
        until { rule.onAllNodes(androidx.compose.ui.test.hasText("/uploads/", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        app.click("support_submit")
        app.waitForText("#TCK-")
        app.waitForText("Playback stops")
        until { rows("support_tickets", "profile_id", userId).isNotEmpty() }
        // The stored description carries the attachment's upload URL.
        assertTrue(rows("support_tickets", "profile_id", userId)[0]["description"]!!.jsonPrimitive.content.contains("[Attachment: http://127.0.0.1:24340/uploads/"))
        // Creating a ticket also records an analytics event for the same profile.
        until { rows("analytics_events", "profile_id", userId).any { it["event_name"]!!.jsonPrimitive.content == "support_ticket_created" } }
    }

    @Test
    fun anEmptyScreenshotGetsTheUploadMessageAndABlankSubjectCannotBeSent() {
        openFromSettings("settings_support")
        app.waitForTag("support_new"); app.click("support_new")
        app.type("support_message", "No subject")
        // Only a message is typed, so the blank subject must keep submit disabled.
        rule.onNodeWithTag("support_submit").assertIsNotEnabled()
        pickImage(ByteArray(0))
        app.waitForText("Selected image is empty")
    }

    @Test
    fun myTicketsListWithCategoryStatusAndDate() {
        val userId = openFromSettings("settings_support")
        val id = insertTicket(userId, "Refund please")
        rule.runOnUiThread { app.vm.loadSupportTickets() }
        app.waitForText("Refund please")
        // Expects id, category and status joined by " · ", followed by the first characters of the
        // date, so the exact date is not fixed.
        app.waitForText("#$id · Billing · OPEN · 20")
    }

    @Test
    fun followUpInATicketShowsStaffRepliesAndStoresMine() {
        val userId = openFromSettings("settings_support")
        val id = insertTicket(userId, "Login loop")
        // is_staff true marks the message as coming from support; the screen prefixes such
        // messages with "Support · " and the user's own with "You · ".
        runBlocking { supabase.postgrest.from("support_messages").insert(SupabaseSupportMessage(ticket_id = id, message = "Please clear the cache", is_staff = true)) }
        // Rows written outside the app appear only after a reload on the UI thread.
        rule.runOnUiThread { app.vm.loadSupportTickets() }
        app.waitForTag("support_ticket_$id"); app.click("support_ticket_$id")
        app.waitForText("Support · ")
        app.waitForText("Please clear the cache")
        app.type("ticket_reply", "Done, it works"); app.click("ticket_send")
        app.waitForText("You · ")
        val mine = rows("support_messages", "ticket_id", id).first { it["message"]!!.jsonPrimitive.content == "Done, it works" }
        // The reply is stored with the signed-in user's id as sender_id.
        assertEquals(userId, mine["sender_id"]!!.jsonPrimitive.content)
    }

    @Test
    fun liveChatAnswersAutomatically() {
        openFromSettings("settings_live_chat")
        app.waitForTag("chat_input"); app.type("chat_input", "Hello?"); app.click("chat_send")
        app.waitForText("Hello?")
        app.waitForText("An agent will answer here")
        // Exactly two messages: the user's, then the automatic answer.
        assertEquals(listOf(true, false), app.vm.chatMessages.value.map { it.isSenderUser })
    }

    @Test
    fun feedbackFormStoresAFeedbackRowWithTheChosenCategory() {
        val userId = openFromSettings("settings_support")
        app.waitForTag("support_feedback"); app.click("support_feedback")
        app.click("feedback_Suggestion")
        app.type("feedback_message", "Add a sleep timer"); app.click("feedback_submit")
        app.waitForText("Feedback sent")
        // single() fails if the form stored no row or more than one.
        val row = rows("feedback", "profile_id", userId).single()
        // The chosen category chip is stored as the row's title.
        assertEquals("Suggestion", row["title"]!!.jsonPrimitive.content)
        assertEquals("Add a sleep timer", row["message"]!!.jsonPrimitive.content)
    }
}
