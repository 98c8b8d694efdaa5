/*
 * Drives MainActivity through the account's viewer profiles from start to finish. Each test
 * registers a fresh account through AppDriver and waits until the view model has selected the
 * profile whose id is the signed-in user's id. It then navigates, taps tagged nodes, and checks
 * both the view model's state flows and the rows the app wrote through the Supabase client. Rule
 * order matters: StandIns.beforeLaunch (order 0) runs before createAndroidComposeRule (order 1)
 * launches the activity. The session is cleared after each test, and a failure while clearing is
 * swallowed, so the next test starts signed out.
 */
package com.example

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDestination
import com.example.data.DbKidsProfile
import com.example.data.DbProfile
import com.example.data.MainTab
import com.example.data.PREFS_NAME
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Viewer profiles, the kids shell, the photo, devices and organisation, through MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    /**
     * Order 0 makes this rule run before the order-1 rule that launches MainActivity.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * AppDriver wraps the compose rule and supplies the register, click, type, uniqueEmail and
     * wait helpers used below.
     */
    private val app = AppDriver(rule)
    /**
     * This is a getter, so each read goes to app.vm at that moment instead of keeping one
     * instance.
     */
    private val vm get() = app.vm
    /**
     * Throws when no user is signed in, so it is read only after signUpAndOpen has registered one.
     */
    private val userId get() = supabase.auth.currentUserOrNull()!!.id

    @After
    fun forgetSession() {
        // runCatching keeps a failing sign-out from turning a finished test into a failure.
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Registers a new unique account, waits up to 15 seconds until the selected profile is the
     * account's own (its id equals the auth user id), and only then sets the destination.
     */
    private fun signUpAndOpen(destination: AppDestination) {
        app.register(app.uniqueEmail("prof"), "secret-pass-9")
        rule.until(15_000) { vm.selectedProfile.value?.id == userId }
        rule.runOnUiThread { vm.navigateTo(destination) }
    }

    /**
     * Selects the hub's profile settings tab, opens the profiles section and waits for the name
     * field, which is where the editing tests start.
     */
    private fun openProfileSettings() {
        rule.runOnUiThread { vm.navigateTo(AppDestination.MAIN_HUB); vm.selectTab(MainTab.PROFILE_SETTINGS) }
        app.waitForTag("settings_profiles"); app.click("settings_profiles")
        app.waitForTag("profile_name")
    }

    /**
     * Fills the create-profile form and ticks the kids switch only when kids is true. It returns
     * once the new name appears on screen, so the next call starts after the save has been shown.
     */
    private fun addProfile(name: String, kids: Boolean) {
        app.waitForTag("profile_add"); app.click("profile_add")
        app.waitForTag("create_profile_name"); app.type("create_profile_name", name)
        if (kids) app.click("create_profile_kids")
        app.click("create_profile_save")
        app.waitForText(name)
    }

    @Test
    fun newAccountGetsItsTrialProfileThenAddsSwitchesAndDeletesProfiles() {
        signUpAndOpen(AppDestination.PROFILE_SELECT)
        // The sign-up must have written exactly one profiles row for the user; single() fails on
        // zero rows or on several.
        val row = runBlocking { supabase.postgrest.from("profiles").select { filter { eq("id", userId) } }.decodeList<DbProfile>().single() }
        assertEquals("7-Day Free VIP Trial", row.payment_ref)
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The trial start is kept per user, under a key ending in the user id. The default of 0
        // applies when the key is absent, so any positive value proves it was stored.
        assertTrue(prefs.getLong("user_trial_start_epoch_$userId", 0L) > 0L)
        runBlocking {
            // Rows other tests made through upsertContentItem carry no slug (the stand-in has no NOT NULL), so the catalogue couldn't decode them.
            supabase.postgrest.from("content_items").delete { filter { exact("slug", null) } }
            // One KIDS-rated item and one 18+ item, so the kids shell can be checked to show the
            // first and hide the second.
            supabase.postgrest.from("content_items").insert(listOf(
                buildJsonObject { put("id", "c-kids"); put("kind", "movie"); put("title", "Cartoon Cats"); put("slug", "cats"); put("age_rating", "KIDS") },
                buildJsonObject { put("id", "c-adult"); put("kind", "movie"); put("title", "Night Heist"); put("slug", "heist"); put("age_rating", "18+") }
            ))
        }

        // Saving with the name left empty must keep the app on the create screen.
        app.click("profile_add"); app.waitForTag("create_profile_save"); app.click("create_profile_save")
        assertEquals(AppDestination.CREATE_PROFILE, vm.currentDestination.value)
        // Goes back to the list so that addProfile starts from the profile_add button.
        app.click("create_profile_back")
        addProfile("Sam", kids = false)
        addProfile("Kiddo", kids = true)
        // Added viewer profiles live in kids_profiles, keyed by owner. associate maps each name to
        // its is_kids flag, so a missing row, an extra row with another name, or a wrong flag
        // fails the check.
        val kids = runBlocking { supabase.postgrest.from("kids_profiles").select { filter { eq("owner_user_id", userId) } }.decodeList<DbKidsProfile>() }
        assertEquals(mapOf("Sam" to false, "Kiddo" to true), kids.associate { it.name to it.is_kids })

        // Choosing the kids profile opens the kids shell instead of the hub.
        rule.onNodeWithText("Kiddo").performClick()
        app.waitForTag("kids_shell"); app.waitForText("Cartoon Cats")
        rule.onNodeWithText("Night Heist").assertDoesNotExist()
        // Leaving the shell returns to the profile list, where Sam is shown again.
        app.click("kids_exit"); app.waitForText("Sam")
        rule.onNodeWithText("Sam").performClick()
        // Choosing an adult profile lands on the hub and makes that profile the selected one.
        rule.until(5_000) { vm.currentDestination.value == AppDestination.MAIN_HUB }
        assertEquals("Sam", vm.selectedProfile.value?.name)

        rule.runOnUiThread { vm.navigateTo(AppDestination.PROFILE_SELECT) }
        // In edit mode, a tap on a profile deletes it instead of selecting it. The toast is read
        // straight after the tap.
        app.waitForTag("profile_edit_mode"); app.click("profile_edit_mode")
        rule.onNodeWithText("Sam").performClick()
        assertEquals("Profile deleted successfully!", ShadowToast.getTextOfLatestToast())
        // The view model drops Sam from its list asynchronously, so the test waits for that before
        // reading the table, where only Kiddo may remain.
        rule.until(10_000) { vm.profiles.value.none { it.name == "Sam" } }
        val left = runBlocking { supabase.postgrest.from("kids_profiles").select { filter { eq("owner_user_id", userId) } }.decodeList<DbKidsProfile>() }
        assertEquals(listOf("Kiddo"), left.map { it.name })
    }

    @Test
    fun nameAndPhotoByUrlAndByUploadAreStoredOnTheProfileRow() {
        signUpAndOpen(AppDestination.MAIN_HUB)
        openProfileSettings()
        // performTextReplacement replaces the field's whole text, so the old name does not stay in
        // front of the new one.
        rule.onNodeWithTag("profile_name").performTextReplacement("Renamed")
        app.click("profile_save")
        rule.until(10_000) { vm.selectedProfile.value?.name == "Renamed" }

        // Sets the photo by address. The applied address must end up unchanged as the selected
        // profile's avatarUrl.
        app.click("avatar_url_open"); app.waitForTag("avatar_url")
        app.type("avatar_url", "http://127.0.0.1/pic.png"); app.click("avatar_url_apply")
        rule.until(10_000) { vm.selectedProfile.value?.avatarUrl == "http://127.0.0.1/pic.png" }

        val activity = rule.activity
        val image = Uri.parse("content://media.test/picked.png")
        // 3000 bytes whose values repeat from 0 to 96. The resolver's shadow hands them out for
        // this content Uri, so the upload can be compared byte for byte.
        val bytes = ByteArray(3000) { (it % 97).toByte() }
        shadowOf(activity.contentResolver).registerInputStream(image, ByteArrayInputStream(bytes))
        // The pick button starts an activity for a result. Robolectric records that request, and
        // receiveResult answers that same request with RESULT_OK and the picked Uri.
        app.click("avatar_pick")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        // The uploaded photo's public address must contain the avatars path and a name that starts
        // with avatar_ followed by the user id.
        rule.until(10_000) { vm.selectedProfile.value?.avatarUrl?.contains("/avatars/avatar_$userId") == true }
        // The earlier rename must survive the photo update.
        app.waitForText("Renamed")
        assertEquals("Profile photo updated!", ShadowToast.getTextOfLatestToast())
        val uploaded = vm.selectedProfile.value!!.avatarUrl!!
        // Polls until the profiles row holds the same address the view model shows, since the row
        // can lag behind the in-memory value.
        rule.until(10_000) { runBlocking { supabase.postgrest.from("profiles").select { filter { eq("id", userId) } }.decodeList<DbProfile>().single() }.avatar_url == uploaded }
        // The stored object's name is the last path segment of the public address. Downloading it
        // from the avatars bucket must return exactly the picked bytes.
        val file = uploaded.substringAfterLast('/')
        assertTrue(runBlocking { supabase.storage.from("avatars").downloadPublic(file) }.contentEquals(bytes))
    }

    @Test
    fun publicIdDevicesOverTheLimitAndOrganisationRoleShow() {
        signUpAndOpen(AppDestination.MAIN_HUB)
        openProfileSettings()
        // The settings screen must list this phone as the current device.
        app.waitForText("Android Phone (Current)")
        app.waitForTag("short_uid")
        val shortUid = vm.userShortUid.value
        // The short id is the user id with its dashes removed, cut to 8 characters and
        // upper-cased. For example, an id starting 1a2b3c4d-... gives 1A2B3C4D. The same value
        // must be stored on the profiles row.
        assertEquals(userId.replace("-", "").take(8).uppercase(), shortUid)
        assertEquals(shortUid, runBlocking { supabase.postgrest.from("profiles").select { filter { eq("id", userId) } }.decodeList<DbProfile>().single().short_uid })

        // Makes the user an admin of a new organisation and points the profile at it. Four devices
        // are stored in the profile's metadata as name::status pairs joined by ||.
        runBlocking {
            supabase.postgrest.from("tenants").insert(buildJsonObject { put("id", "t-1"); put("slug", "acme"); put("name", "Acme Learning") })
            supabase.postgrest.from("tenant_members").insert(buildJsonObject { put("tenant_id", "t-1"); put("user_id", userId); put("role", "admin") })
            supabase.postgrest.from("profiles").update(buildJsonObject {
                put("tenant_id", "t-1")
                put("metadata", buildJsonObject { put("devices_csv", "Pixel::Active||Tab::Idle||TV::Idle||Laptop::Idle") })
            }) { filter { eq("id", userId) } }
        }
        // Both loads are rerun on the UI thread so the screen picks up the rows written directly
        // above.
        rule.runOnUiThread { vm.loadProfilesFromSupabase(); vm.loadDevicesFromSupabase() }
        app.waitForText("Organisation: Acme Learning · admin")
        // With four devices stored, the device_limit node must appear.
        app.waitForTag("device_limit")
        // Devices keep their stored order, and each pair's first part is the name before the "::".
        assertEquals(listOf("Pixel", "Tab", "TV", "Laptop"), vm.devices.value.map { it.first })
    }
}
