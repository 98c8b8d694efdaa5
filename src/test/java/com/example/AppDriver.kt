package com.example

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.data.AppDestination
import com.example.data.StreamingViewModel
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.shadows.ShadowLooper

/** Waits with the main looper running, so that app work that resumes on the main thread finishes; a loaded machine gets twice the time. */
fun AndroidComposeTestRule<*, *>.until(timeout: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeout * 2) { ShadowLooper.idleMainLooper(); condition() }

/** The Supabase stand-in's rows of [table] whose [column] is [value]. */
fun rows(table: String, column: String, value: String): List<JsonObject> = runBlocking {
    supabase.postgrest.from(table).select { filter { eq(column, value) } }.decodeList<JsonObject>()
}

fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.content

/** Drives MainActivity as a user does: waits for what shows, types, taps, registers a new account. */
class AppDriver(private val rule: AndroidComposeTestRule<*, MainActivity>) {
    val vm: StreamingViewModel get() = ViewModelProvider(rule.activity)[StreamingViewModel::class.java]

    fun uniqueEmail(tag: String) = "$tag-${System.nanoTime()}@mail.test"

    fun waitForTag(tag: String, timeout: Long = 15_000) =
        rule.until(timeout) { rule.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    fun waitForText(text: String, timeout: Long = 15_000) =
        rule.until(timeout) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Ends the new account's trial here and on its profile row. */
    fun endTrial() {
        val userId = supabase.auth.currentUserOrNull()!!.id
        rule.runOnUiThread { vm.cancelSubscription() }
        rule.until(15_000) { rows("profiles", "id", userId).single().str("is_vip") == "false" && !vm.isVipUser.value }
    }

    fun type(tag: String, text: String) = rule.onNodeWithTag(tag).performTextInput(text)
    fun click(tag: String) = rule.onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick()

    /** Registers with a mailed code and returns the code once the main hub shows. */
    fun register(email: String, password: String, referral: String = "", name: String = "Rita Reader"): String {
        // From the welcome page, unless a signed-out account's sign-in page has already led here
        if (rule.onAllNodes(hasTestTag("register_name")).fetchSemanticsNodes().isEmpty()) { waitForTag("welcome_register"); click("welcome_register") }
        waitForTag("register_name")
        type("register_name", name); type("register_email", email); type("register_password", password)
        if (referral.isNotEmpty()) type("register_referral", referral)
        click("register_submit")
        waitForTag("otp_code")
        var code: String? = null
        rule.until(15_000) { code = StandIns.mailedCode(email); code != null }
        type("otp_code", code!!); click("otp_verify")
        rule.until(15_000) { vm.currentDestination.value == AppDestination.MAIN_HUB }
        return code!!
    }
}
