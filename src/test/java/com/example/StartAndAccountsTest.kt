/*
 * Exercises start-up and the account flows through MainActivity against the Supabase and mail
 * servers StandIns starts. It covers splash and welcome, registration with a referral code, a
 * session kept across a relaunch, password and emailed-code and phone-code sign-in, password
 * reset, Google and Facebook sign-in, Firebase seeding, and an email alert. The private helpers
 * forward to AppDriver so test bodies read as steps. Codes are read back through
 * StandIns.mailedCode and phoneCode inside rule.until, since delivery is asynchronous.
 */
package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDestination
import com.example.data.MainTab
import com.example.data.PREFS_NAME
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start and the account jobs, through MainActivity as a user drives it, against the Supabase and mail stand-ins. */
@RunWith(RobolectricTestRunner::class)
class StartAndAccountsTest {
    /**
     * Order 0 runs beforeLaunch before the order-1 compose rule launches the activity.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    /**
     * runCatching keeps a failing clearSession from failing a passed test. Clearing the session
     * stops it leaking into the next test.
     */
    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Rules run by their `order` value, not their position, so this still runs after the order-0
     * rule above.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    /**
     * A getter, so every use reads app.vm afresh.
     */
    private val vm get() = app.vm
    private fun uniqueEmail(tag: String) = app.uniqueEmail(tag)
    private fun waitForTag(tag: String) = app.waitForTag(tag)
    private fun waitForText(text: String) = app.waitForText(text)
    private fun type(tag: String, text: String) = app.type(tag, text)
    private fun click(tag: String) = app.click(tag)
    /**
     * The referral defaults to empty, meaning none is entered.
     */
    private fun register(email: String, password: String, referral: String = "") = app.register(email, password, referral)

    @Test
    fun startShowsSplashThenWelcome() {
        // Checked right after launch, before any wait, because splash gives way to welcome by
        // itself.
        assertEquals(AppDestination.SPLASH, vm.currentDestination.value)
        waitForTag("welcome_sign_in")
        rule.onNodeWithTag("welcome_register").assertExists()
    }

    @Test
    fun registerWithReferralVerifyMailedCodeThenHubTabs() {
        // The referral is typed with surrounding spaces and in lower case.
        register(uniqueEmail("new"), "secret-pass-1", referral = " ab12 ")
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // It is stored trimmed and upper-cased: " ab12 " becomes "AB12".
        assertEquals("AB12", prefs.getString("used_referral_code", null))
        assertTrue(prefs.getBoolean("is_logged_in", false))
        // Tapping the tab must reach the view model's currentTab.
        waitForTag("tab_LIVE_TV"); click("tab_LIVE_TV")
        rule.until(5_000) { vm.currentTab.value == MainTab.LIVE_TV }
    }

    @Test
    fun staysSignedInAcrossARestart() {
        register(uniqueEmail("keep"), "secret-pass-3")
        // The session is persisted as JSON in its own preferences file. The check only looks for
        // an access_token inside it.
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("supabase_auth_session", Context.MODE_PRIVATE)
        assertTrue(prefs.getString("saved_session", null)!!.contains("access_token"))
        // A second launch in the same process must restore the saved session and land on profile
        // selection rather than welcome. use() closes the scenario.
        androidx.test.core.app.ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var again: com.example.data.StreamingViewModel
            scenario.onActivity { again = androidx.lifecycle.ViewModelProvider(it)[com.example.data.StreamingViewModel::class.java] }
            rule.until(15_000) { again.currentDestination.value == AppDestination.PROFILE_SELECT }
        }
    }

    @Test
    fun signOutThenSignInWithPasswordAndWrongPasswordMessage() {
        val email = uniqueEmail("pw")
        register(email, "secret-pass-2")
        click("tab_PROFILE_SETTINGS"); waitForTag("settings_sign_out"); click("settings_sign_out")
        waitForTag("login_email")
        // performTextReplacement overwrites any prefilled email before the wrong password is
        // submitted.
        rule.onNodeWithTag("login_email").performTextReplacement(email); type("login_password", "not-the-password"); click("login_submit")
        waitForTag("auth_error")
        // A wrong password shows the error and stays on LOGIN.
        assertEquals(AppDestination.LOGIN, vm.currentDestination.value)
        rule.onNodeWithTag("login_password").performTextReplacement("secret-pass-2"); click("login_submit")
        // A new account has no profiles yet, so success shows the add-profile control.
        waitForTag("profile_add")
        assertTrue(vm.isLoggedIn.value)
    }

    @Test
    fun emptyFieldsAndWrongCodeGetTheirMessages() {
        waitForTag("welcome_sign_in"); click("welcome_sign_in")
        // Submitting an empty form must already produce an error.
        waitForTag("login_submit"); click("login_submit")
        waitForTag("auth_error")
        val email = uniqueEmail("otp")
        type("login_email", email); click("login_email_code")
        waitForTag("otp_code")
        // Waiting for the mail proves a code really went out before a wrong one is tried.
        rule.until(15_000) { StandIns.mailedCode(email) != null }
        type("otp_code", "000000"); click("otp_verify")
        waitForTag("auth_error")
        // A wrong code keeps the user on OTP_VERIFY.
        assertEquals(AppDestination.OTP_VERIFY, vm.currentDestination.value)
    }

    @Test
    fun signInWithEmailedCode() {
        waitForTag("welcome_sign_in"); click("welcome_sign_in")
        val email = uniqueEmail("code")
        waitForTag("login_email"); type("login_email", email); click("login_email_code")
        waitForTag("otp_code")
        var code: String? = null
        // The lambda assigns the captured var on each poll and stops once a code arrives.
        rule.until(15_000) { code = StandIns.mailedCode(email); code != null }
        type("otp_code", code!!); click("otp_verify")
        rule.until(15_000) { vm.currentDestination.value == AppDestination.MAIN_HUB }
        assertEquals(email, vm.userEmail.value)
    }

    @Test
    fun signInWithPhoneCode() {
        waitForTag("welcome_sign_in"); click("welcome_sign_in")
        // "+1555" is followed by nanoTime mod 10,000,000, at most seven digits. For example,
        // 1234567 gives "+15551234567", varying between runs.
        val phone = "+1555${System.nanoTime() % 10_000_000}"
        waitForTag("login_phone"); type("login_phone", phone); click("login_phone_code")
        waitForTag("otp_code")
        var code: String? = null
        // No SMS is sent. The code is read from the Supabase server's OTP endpoint.
        rule.until(15_000) { code = StandIns.phoneCode(phone); code != null }
        type("otp_code", code!!); click("otp_verify")
        rule.until(15_000) { vm.currentDestination.value == AppDestination.MAIN_HUB }
        // Phone sign-in creates a first profile whose id is the Supabase user id. Its name,
        // checked next, is "User".
        rule.until(15_000) { vm.profiles.value.firstOrNull()?.id == supabase.auth.currentUserOrNull()?.id }
        assertEquals("User", vm.profiles.value.first().name)
    }

    @Test
    fun forgottenPasswordIsResetWithTheMailedCode() {
        val email = uniqueEmail("reset")
        // register returns the sign-up code, which is needed below to tell the two mails apart.
        val signupCode = register(email, "old-pass-123")
        vm.logOut()
        waitForTag("login_email")
        rule.onNodeWithTag("login_email").performTextReplacement(email); click("login_forgot")
        waitForTag("reset_code")
        var code: String? = null
        // The latest mail can still be the sign-up code until the reset mail arrives, so that code
        // is skipped.
        rule.until(15_000) { code = StandIns.mailedCode(email)?.takeIf { it != signupCode }; code != null }
        type("reset_code", code!!)
        // The new password goes into the login_password field on the reset screen.
        rule.onNodeWithTag("login_password").performTextInput("new-pass-456")
        click("reset_confirm")
        waitForText("Password changed")
        // Signing in directly with the client proves the server accepted the new password.
        runBlocking { supabase.auth.signInWith(io.github.jan.supabase.auth.providers.builtin.Email) { this.email = email; password = "new-pass-456" } }
        assertEquals(email, supabase.auth.currentUserOrNull()?.email)
    }

    @Test
    fun googleSignInReachesTheHubUnderItsPlainName() {
        val email = uniqueEmail("google")
        waitForTag("welcome_sign_in"); click("welcome_sign_in")
        waitForTag("login_email"); type("login_email", email); click("login_google")
        rule.until(15_000) { vm.isLoggedIn.value }
        assertTrue(supabase.auth.currentUserOrNull() != null)
        // A new account is shown the referral prompt before the hub.
        waitForTag("referral_code_input"); rule.onNodeWithText("Skip").performClick() // a new account is offered the referral code first
        rule.until(15_000) { vm.currentDestination.value == AppDestination.MAIN_HUB }
        // The expected name is the part of the email before "@".
        assertEquals(email.substringBefore("@"), vm.effectiveUserName) // the token's name claim, as friends see it
    }

    @Test
    fun startConnectsFirebaseAndSeedsFirestore() {
        waitForTag("welcome_sign_in")
        assertEquals(com.example.data.FirebaseStatus.INITIALIZED, com.example.data.FirebaseManager.status.value)
        // Firebase must be initialised by the time welcome shows. Then both Firestore collections
        // are polled until the app's seeding has written to them.
        val db = com.google.firebase.firestore.FirebaseFirestore.getInstance()
        // The tree holds no seed titles (StreamingDatabase is empty); the courses and the app config are seeded from the code
        rule.until(15_000) { !db.collection("eduCourses").get().result.isEmpty && db.collection("appConfig").document("main").get().result.exists() }
    }

    @Test
    fun facebookSignInOpensTheAuthorizePageAndItsCallbackReachesTheHub() {
        waitForTag("welcome_sign_in"); click("welcome_sign_in")
        waitForTag("login_facebook"); click("login_facebook")
        var opened: android.content.Intent? = null
        // Robolectric records started activities. The test polls until the browser intent appears.
        rule.until(15_000) { opened = org.robolectric.Shadows.shadowOf(rule.activity).nextStartedActivity; opened != null }
        assertEquals(android.content.Intent.ACTION_VIEW, opened!!.action)
        // The authorize URL names the provider and redirects back to the app's callback scheme.
        assertEquals("${BuildConfig.SUPABASE_URL}/auth/v1/authorize?provider=facebook&redirect_to=io.supabase.swapnoflix://login-callback", opened!!.dataString)
        val email = uniqueEmail("fb")
        fun b64(s: String) = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())
        // An unsigned token: a base64url header with alg none, a payload with sub and email, and
        // an empty signature after the last dot.
        val token = b64("""{"alg":"none"}""") + "." + b64("""{"sub":"$email","email":"$email"}""") + "."
        // The token rides in the URI fragment, as a provider callback delivers it.
        val callback = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("swapnoflix://login-callback#access_token=$token&token_type=bearer"))
        // onNewIntent runs on the UI thread, as when the link reopens the running activity.
        rule.runOnUiThread { androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, callback) }
        rule.until(15_000) { vm.currentDestination.value == AppDestination.MAIN_HUB }
        // The view model records which provider was used.
        assertEquals("Facebook", vm._socialProviderUsed.value)
        assertEquals(email, supabase.auth.currentUserOrNull()?.email)
        // The sign-in also mails a code to the token's address.
        rule.until(15_000) { StandIns.mailedCode(email) != null } // the sign-in code mail
    }

    @Test
    fun anEmailAlertGoesOutOverSmtpAndItsResultIsANotification() {
        val email = uniqueEmail("alert")
        // EmailAlertDispatch is built with the view model and then invoked as a function, inside
        // runBlocking because the call suspends.
        runBlocking { com.example.data.EmailAlertDispatch(vm, email, "Sign-in alert", "<p>Code 482913</p>")() }
        // The six-digit code read back from the mail must match the one in the HTML body.
        assertEquals("482913", StandIns.mailedCode(email))
        // The send result is reported as the first notification.
        assertEquals("SMTP Delivered Successfully", vm.notifications.value.first().title)
    }
}
