/*
 * Drives the admin panel of MainActivity under Robolectric through AppDriver, and checks its
 * effects on screen, in Supabase tables and in the app's SharedPreferences. StandIns prepares the
 * backends before launch and creates each admin account with a fixed PIN and TOTP secret. signIn
 * then registers a user, opens the panel from the settings tab and submits the form. Later steps
 * wait with until rather than asserting at once, because writes land asynchronously, and the auth
 * session is cleared after every test.
 */
package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextClearance
import com.example.data.AppDestination
import com.example.data.PREFS_NAME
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

/** The admin panel from the settings list: sign-in with PIN and TOTP against the gateway stand-in, then the admin tools. */
@RunWith(RobolectricTestRunner::class)
class AdminTest {
    /**
     * Order 0 runs before the activity rule at order 1, so StandIns is ready before MainActivity
     * launches.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    /**
     * The same secret registers the account and generates each TOTP code, so the two always match.
     */
    private val secret = "KRCRP1MSOSUHFFXNUT9R6GKELQKV"

    @After
    fun forgetSession() {
        // Clears the Supabase session after each test, so the next one registers from a signed-out
        // state; runCatching ignores a failure here.
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Reads every row of table whose column equals value, as raw JSON objects, blocking the test
     * thread.
     */
    private fun rows(table: String, column: String, value: String): List<JsonObject> = runBlocking {
        supabase.postgrest.from(table).select { filter { eq(column, value) } }.decodeList<JsonObject>()
    }

    /**
     * Throws when the key is absent. A non-string primitive gives its text, so a stored boolean
     * true reads 'true'.
     */
    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content
    private fun until(condition: () -> Boolean) = rule.until(15_000, condition)
    private val prefs get() = rule.activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Registers, opens the admin panel from the settings list and fills the sign-in form for [username]. */
    private fun signIn(username: String, pin: String = "4321") {
        // The account's PIN is always 4321, whatever pin is passed, so any other pin makes the
        // first attempt wrong.
        StandIns.adminAccount(username, "admin-pass", "4321", secret)
        app.register(app.uniqueEmail("admin"), "secret-pass-9")
        app.click("tab_PROFILE_SETTINGS")
        app.waitForTag("settings_admin"); app.click("settings_admin")
        // Waiting for the TOTP field makes sure the form is shown before anything is typed.
        app.waitForTag("admin_totp")
        app.type("admin_username", username); app.type("admin_password", "admin-pass")
        attempt(pin)
    }

    /**
     * Clears both fields first, so a retry does not append to the previous entry, and computes a
     * fresh TOTP code on each attempt.
     */
    private fun attempt(pin: String) {
        rule.onNodeWithTag("admin_pin").performTextClearance(); app.type("admin_pin", pin)
        rule.onNodeWithTag("admin_totp").performTextClearance(); app.type("admin_totp", StandIns.totp(secret))
        app.click("admin_sign_in")
    }

    @Test
    fun adminSignsInWithPinAndTotpAndTheStoredSessionIsVerified() {
        signIn("root-${System.nanoTime()}")
        app.waitForTag("admin_sign_out")
        assertTrue(prefs.getString("admin_session_token", "")!!.isNotBlank())
        // Leaving for the hub and reopening the panel shows the sign-out button without a new
        // sign-in; this shows that the stored session was accepted.
        rule.runOnUiThread { app.vm.navigateTo(AppDestination.MAIN_HUB) }
        app.waitForTag("settings_admin"); app.click("settings_admin")
        app.waitForTag("admin_sign_out")
        app.click("admin_sign_out")
        app.waitForTag("admin_sign_in")
        // After sign-out the token reads as empty; the empty default also covers a removed key.
        assertEquals("", prefs.getString("admin_session_token", ""))
    }

    @Test
    fun aStoredTokenTheGatewayRefusesIsClearedAndTheSignInShows() {
        app.register(app.uniqueEmail("admin"), "secret-pass-9")
        // commit writes synchronously, so the token is stored before the panel opens and checks
        // it.
        prefs.edit().putString("admin_session_token", "stale-token").commit()
        app.click("tab_PROFILE_SETTINGS")
        app.waitForTag("settings_admin"); app.click("settings_admin")
        app.waitForTag("admin_sign_in")
        until { prefs.getString("admin_session_token", "") == "" }
    }

    @Test
    fun wrongPinsAreCountedAndLockTheAccountAsTheGatewaySays() {
        // Wrong PINs count down from 2 to 1, and the third locks the account for the gateway's 900
        // seconds. After that, even the right PIN is refused and no token is stored.
        signIn("guess-${System.nanoTime()}", pin = "0000")
        app.waitForText("2 attempts left")
        attempt("1111"); app.waitForText("1 attempts left")
        attempt("2222"); app.waitForText("Locked for 900 seconds")
        attempt("4321"); app.waitForText("Account locked. Try again in")
        assertEquals("", prefs.getString("admin_session_token", ""))
    }

    @Test
    fun courseWithLectureAndMaterialIsStoredAndAudited() {
        signIn("author-${System.nanoTime()}")
        app.waitForTag("course_title")
        app.type("course_title", "Kotlin Basics"); app.type("lecture_title", "Variables"); app.type("lecture_video", "http://video.test/1.mp4")
        app.type("material_name", "Slides"); app.type("material_url", "http://files.test/slides.pdf")
        app.click("course_create")
        until { rows("courses", "title", "Kotlin Basics").isNotEmpty() }
        val courseId = rows("courses", "title", "Kotlin Basics").single().text("id")
        // Lectures and materials are found by the created course's id, so they are checked only
        // once the course row exists.
        until { rows("course_materials", "course_id", courseId).isNotEmpty() && rows("course_lectures", "course_id", courseId).isNotEmpty() }
        assertEquals("Slides", rows("course_materials", "course_id", courseId).single().text("name"))
        app.type("lecture_new_video", "http://video.test/2.mp4"); app.click("lecture_update_video")
        until { rows("course_lectures", "course_id", courseId).single().text("video_url") == "http://video.test/2.mp4" }
        val userId = supabase.auth.currentUserOrNull()!!.id
        // The audit log must hold both the create and the later video update for the signed-in
        // user.
        until { rows("audit_logs", "user_id", userId).map { it.text("action") }.containsAll(listOf("create", "update")) }
    }

    @Test
    fun broadcastReachesTheInbox() {
        signIn("news-${System.nanoTime()}")
        app.waitForTag("broadcast_title")
        app.type("broadcast_title", "Maintenance tonight"); app.type("broadcast_message", "From 2 to 3 am")
        app.click("broadcast_send")
        app.waitForText("Sent: Maintenance tonight")
        assertEquals("From 2 to 3 am", rows("admin_notifications", "title", "Maintenance tonight").single().text("message"))
        until { app.vm.notifications.value.any { it.title == "Maintenance tonight" } }
    }

    @Test
    fun vipPriceIsUpsertedInSystemSettingsAndPostedToTheGateway() {
        signIn("price-${System.nanoTime()}")
        app.waitForTag("pricing_sale")
        // Saving twice with different prices must update one vip_pricing row rather than add a
        // second; the size check below confirms this.
        for (price in listOf("199", "149")) {
            rule.onNodeWithTag("pricing_sale").performTextClearance(); app.type("pricing_sale", price)
            app.click("pricing_save")
            until { rows("system_settings", "key", "vip_pricing").any { it.text("sale_price") == price } }
        }
        assertEquals(1, rows("system_settings", "key", "vip_pricing").size)
        // The gateway's pricing response must reflect the last saved price.
        until { StandIns.gatewayGet("/api/vip/pricing")?.contains("\"149\"") == true }
    }

    @Test
    fun anAdminNoticeIsToggledThenDeleted() {
        signIn("notices-${System.nanoTime()}")
        val title = "Notice ${System.nanoTime()}"
        val id = runBlocking {
            // select() makes the insert return the new row, whose generated id forms the panel's
            // tags.
            supabase.postgrest.from("admin_notifications").insert(mapOf("title" to title, "message" to "m")) { select() }.decodeSingle<JsonObject>().text("id")
        }
        // Refetching makes the panel list the notice inserted directly into the table.
        rule.runOnUiThread { app.vm.fetchNotificationsFromSupabase() }
        app.waitForTag("notice_toggle_$id"); app.click("notice_toggle_$id")
        app.waitForText("Toggled $title")
        // The toggle must have set is_read in the table, not only on screen.
        assertEquals("true", rows("admin_notifications", "id", id).single().text("is_read"))
        app.click("notice_delete_$id")
        app.waitForText("Deleted $title")
        assertTrue(rows("admin_notifications", "id", id).isEmpty())
    }

    @Test
    fun mediaLibraryAndRemoteAppConfigShowInThePanel() {
        signIn("media-${System.nanoTime()}")
        app.waitForTag("admin_sign_out")
        runBlocking {
            supabase.postgrest.from("media_library").insert(mapOf("title" to "Trailer cut", "mime_type" to "video/mp4", "public_url" to "http://files.test/t.mp4"))
            supabase.postgrest.from("app_config").insert(mapOf("app_name" to "Stand-in TV", "timezone" to "UTC"))
        }
        // Both rows are inserted directly into the tables, so the loaders are called on the UI
        // thread before the texts are awaited.
        rule.runOnUiThread { app.vm.loadMediaLibrary(); app.vm.fetchRemoteAppConfig() }
        app.waitForText("Trailer cut · video/mp4")
        // The 'en' is not among the inserted columns, so it comes from a default rather than from
        // this insert.
        app.waitForText("Stand-in TV · en · UTC")
    }
}
