/*
 * Checks each settings-tab job through a launched MainActivity. Most tests sign in with a mailed
 * one-time code, wait until the profile row exists and the view model has loaded it, and open the
 * settings tab. They then act on nodes found by tag or text and verify the view model,
 * SharedPreferences, the profiles row or the latest toast. Persistence across restarts is checked
 * by launching a second MainActivity with ActivityScenario and reading its StreamingViewModel. The
 * helpers wait up to 15 seconds for a node to exist before touching it, and the auth session is
 * cleared after each test.
 */
package com.example

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDestination
import com.example.data.AppUpdateManager
import com.example.data.LiveChannel
import com.example.data.MainTab
import com.example.data.PREFS_NAME
import com.example.data.StreamingViewModel
import com.example.data.UpdateDownloadState
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The settings tab's jobs through MainActivity, signed in against the Supabase, mail and update stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Order 0 makes this rule run before the order-1 rule launches MainActivity.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun forgetSession() {
        // runCatching keeps a failing sign-out from failing the test.
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Looked up again on each read. ViewModelProvider returns the activity's existing
     * StreamingViewModel, not a new one.
     */
    private val vm get() = ViewModelProvider(rule.activity)[StreamingViewModel::class.java]

    /**
     * Waits until at least one node matches. It does not require the node to be displayed or to be
     * the only match.
     */
    private fun waitFor(matcher: SemanticsMatcher) = rule.until(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Scrolls to the node first, in case it sits past the edge of a scrollable parent. runCatching
     * ignores the error when the node can't be scrolled to. onNode then fails if more than one
     * node matches.
     */
    private fun click(matcher: SemanticsMatcher) { waitFor(matcher); rule.onNode(matcher).apply { runCatching { performScrollTo() } }.performClick() }
    /**
     * performTextInput adds to whatever text the field already holds.
     */
    private fun type(tag: String, text: String) { waitFor(hasTestTag(tag)); rule.onNodeWithTag(tag).performTextInput(text) }

    /** Waits for [condition], letting the main looper run the view model's coroutines meanwhile. */
    private fun until(condition: () -> Boolean) = rule.until(15_000, condition)

    /**
     * Reads the raw row as JSON so single columns can be checked without a data class. Returns
     * null when no row exists yet.
     */
    private fun profileRow(id: String): JsonObject? = runBlocking {
        supabase.postgrest.from("profiles").select { filter { eq("id", id) } }.decodeList<JsonObject>().firstOrNull()
    }

    /** Signs in with a mailed code, waits for the profile row the sign-in writes and opens the settings tab; gives the user id. */
    private fun signInToSettings(): String {
        // nanoTime keeps the address unique across tests that share the same backends and mail
        // box.
        val email = "settings-${System.nanoTime()}@mail.test"
        click(hasTestTag("welcome_sign_in"))
        type("login_email", email); click(hasTestTag("login_email_code"))
        var code: String? = null
        // Polls the mail box until a code for this address arrives. The lambda keeps it in code as
        // a side effect.
        rule.until(15_000) { code = StandIns.mailedCode(email); code != null }
        type("otp_code", code!!); click(hasTestTag("otp_verify"))
        rule.until(15_000) { vm.currentDestination.value == AppDestination.MAIN_HUB }
        val id = supabase.auth.currentUserOrNull()!!.id
        until { profileRow(id) != null && vm.profiles.value.any { it.id == id } } // the profile load has applied the stored theme
        // The settings tab is opened only after the profile load, so the screen starts from the
        // stored profile state.
        click(hasTestTag("tab_PROFILE_SETTINGS"))
        return id
    }

    @Test
    fun themeSwitchGoesLightAndStaysLightAfterARestart() {
        // No sign-in here: the settings tab is reached signed out by navigating directly.
        val vm = ViewModelProvider(rule.activity)[StreamingViewModel::class.java]
        // The app starts in dark mode.
        assertTrue(vm.isDarkMode.value)
        rule.runOnUiThread { vm.navigateTo(AppDestination.MAIN_HUB); vm.selectTab(MainTab.PROFILE_SETTINGS) }
        rule.until(10_000) { rule.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
        // The first toggleable node on the settings screen is the one this test treats as the
        // theme switch.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.until(5_000) { !vm.isDarkMode.value }
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The choice is written under is_dark_mode. The default of true means a missing key would
        // also fail the check.
        assertFalse(prefs.getBoolean("is_dark_mode", true))
        // A second MainActivity reads the stored theme when it starts, so light mode must still be
        // set there.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { assertFalse(ViewModelProvider(it)[StreamingViewModel::class.java].isDarkMode.value) }
        }
    }

    @Test
    fun resetThemeToLightStoresTheLightModeOnTheProfile() {
        val id = signInToSettings()
        assertTrue(vm.isDarkMode.value)
        // The toast is read right after the click.
        click(hasText("Reset Theme to Light"))
        assertEquals("Theme reset to Light mode.", ShadowToast.getTextOfLatestToast())
        // The theme_mode column is written asynchronously, so it is polled rather than read once.
        until { profileRow(id)?.get("theme_mode")?.jsonPrimitive?.content == "light" }
        assertFalse(vm.isDarkMode.value)
    }

    @Test
    fun languageAndRegionAreKeptAfterARestartAndTheLocaleIsStored() {
        val id = signInToSettings()
        // Fills the channel list with one channel whose country is SA before the region is chosen.
        rule.runOnUiThread { vm._channelsList.value = listOf(LiveChannel("sa1", "Saudi One", Color.Red, "News", "SA", "Arabic", "", "", "", 0f)) }
        // Bengali is picked by its label. The profile's locale column stores bn, while
        // selectedLanguage reads BN.
        click(hasText("(Bengali)", substring = true))
        until { profileRow(id)?.get("locale")?.jsonPrimitive?.content == "bn" }
        click(hasText("Live TV Channels", substring = true))
        click(hasText("Saudi Arabia & UAE"))
        // The restarted activity must come back with both the language and the region chosen
        // above.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity {
                val again = ViewModelProvider(it)[StreamingViewModel::class.java]
                assertEquals("BN", again.selectedLanguage.value)
                assertEquals("SA", again.selectedCountry.value)
            }
        }
    }

    @Test
    fun clearCacheEmptiesTheCacheDirWithAToast() {
        signInToSettings()
        // A file placed in the cache directory must be gone after the clear. listFiles may give
        // null or an empty array, and both count as empty.
        java.io.File(rule.activity.cacheDir, "old.bin").writeText("x")
        click(hasText("Clear Cache & App Data Flags"))
        assertEquals("App cache cleared successfully.", ShadowToast.getTextOfLatestToast())
        assertTrue(rule.activity.cacheDir.listFiles().isNullOrEmpty())
    }

    @Test
    fun updateCheckShowsThePopupUntilLaterAndNoneWithoutANewerVersion() {
        signInToSettings()
        // Serves an update with versionCode 99 and no minimum, so the check finds a newer version
        // and shows the popup.
        StandIns.update("""{"versionCode":99,"versionName":"9.9","description":"Fixes","isMandatory":false,"fileSize":"1 MB","releaseDate":"2026-01-01","minVersionCode":0}""")
        click(hasTestTag("settings_check_updates"))
        waitFor(hasText("Version 9.9", substring = true))
        // Later closes the popup without installing anything.
        click(hasText("Later"))
        rule.until(5_000) { rule.onAllNodes(hasTestTag("app_update_popup")).fetchSemanticsNodes().isEmpty() }
        // The installed versionCode is read from the package manager, so the next served version
        // equals it exactly. An equal version must count as no newer version.
        val installed = rule.activity.packageManager.getPackageInfo(rule.activity.packageName, 0).longVersionCode
        StandIns.update("""{"versionCode":$installed}""")
        click(hasTestTag("settings_check_updates"))
        // Once the update state is back to Idle the check has finished, and only then does an
        // absent popup prove anything.
        rule.until(10_000) { AppUpdateManager.updateState.value == UpdateDownloadState.Idle }
        assertTrue(rule.onAllNodes(hasTestTag("app_update_popup")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun updatePushedByANotificationShowsThePopup() {
        // An intent carrying new_version, description and download_url extras, the kind of intent
        // a notification tap would use to start MainActivity.
        val push = android.content.Intent(rule.activity, MainActivity::class.java)
            .putExtra("new_version", "2.0.1").putExtra("description", "Faster start").putExtra("download_url", "http://127.0.0.1:24330/app.apk")
        ActivityScenario.launch<MainActivity>(push).use {
            waitFor(hasText("Version 2.0.1", substring = true))
            // Dismissing the update must also clear FirebaseManager.latestUpdate. This is checked
            // after the scenario has closed.
            AppUpdateManager.dismissUpdate()
        }
        assertEquals(null, com.example.data.FirebaseManager.latestUpdate.value)
    }

    @Test
    fun parentalLockKeepsKidsModeUntilTheRightPin() {
        signInToSettings()
        click(hasTestTag("settings_parental"))
        // Sets 2468 as the parental lock PIN.
        type("parental_pin", "2468"); click(hasTestTag("parental_apply"))
        rule.runOnUiThread { vm.navigateTo(AppDestination.KIDS_MODE) }
        click(hasTestTag("kids_exit"))
        type("kids_pin", "1111"); click(hasTestTag("kids_pin_ok"))
        // A wrong PIN shows an error and keeps the app on the kids destination.
        waitFor(hasText("Wrong PIN"))
        assertEquals(AppDestination.KIDS_MODE, vm.currentDestination.value)
        type("kids_pin", "2468"); click(hasTestTag("kids_pin_ok"))
        // The right PIN leaves kids mode for the profile list.
        rule.until(5_000) { vm.currentDestination.value == AppDestination.PROFILE_SELECT }
    }

    @Test
    fun twoFactorSwitchIsMergedIntoTheProfileMetadata() {
        val id = signInToSettings()
        // Puts a devices_csv entry into metadata first, so the check can prove that switching on
        // two-factor merges into metadata instead of replacing it.
        runBlocking { supabase.postgrest.from("profiles").update(mapOf("metadata" to mapOf("devices_csv" to "phone::Pixel"))) { filter { eq("id", id) } } }
        click(hasTestTag("settings_security")); click(hasTestTag("security_two_factor"))
        // two_factor is read as text: a JSON true and the string "true" both give the content
        // "true".
        until { profileRow(id)?.get("metadata")?.jsonObject?.get("two_factor")?.jsonPrimitive?.content == "true" }
        assertEquals("phone::Pixel", profileRow(id)!!["metadata"]!!.jsonObject["devices_csv"]!!.jsonPrimitive.content)
    }
}
