/*
 * Checks VIP pricing, purchase, subscription and rewards screens against Supabase rows and the
 * StreamingViewModel state behind them. signedInAt seeds the vip_pricing setting, registers a new
 * account, waits until its profile is read back into the view model and opens a settings link;
 * toPayment continues from there to the payment choices of the super VIP plan. StandIns.payment
 * takes a JSON document that decides whether orders count as paid, along with the crypto address
 * and rate and the promo codes. letTheTrialRunOut stands in for time passing, and extra
 * MainActivity launches through ActivityScenario stand in for app restarts.
 */
package com.example

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.data.StreamingViewModel
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** VIP plans and prices, payments against the (unpaid) payment stand-in, the subscription, trial, referrals and rewards. */
@RunWith(RobolectricTestRunner::class)
class VipTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /** Waits for [condition], letting the main looper run the view model's coroutines meanwhile. */
    private fun until(condition: () -> Boolean) = rule.until(15_000, condition)

    /** Sets the VIP price, registers, waits for the new profile row and opens the settings link [tag]; gives the user id. */
    private fun signedInAt(tag: String, name: String = "Rita Reader"): String {
        runBlocking {
            // Deleting and then inserting leaves a single vip_pricing row with these values,
            // whatever an earlier test stored.
            supabase.postgrest.from("system_settings").delete { filter { eq("key", "vip_pricing") } }
            supabase.postgrest.from("system_settings").insert(buildJsonObject {
                put("key", "vip_pricing"); put("sale_price", "৳299"); put("original_price", "৳499"); put("billing_detail", "per month"); put("discount_tag", "40% OFF")
            })
        }
        app.register(app.uniqueEmail("vip"), "secret-pass-9", name = name)
        val id = supabase.auth.currentUserOrNull()!!.id
        until { rows("profiles", "id", id).isNotEmpty() && app.vm.profiles.value.any { it.id == id } } // the profile load has applied the VIP state
        app.click("tab_PROFILE_SETTINGS")
        app.waitForTag(tag); app.click(tag)
        return id
    }

    private fun toPayment() {
        signedInAt("settings_vip")
        app.waitForTag("premium_upgrade"); app.click("premium_upgrade")
        app.waitForTag("plan_super_vip"); app.click("plan_super_vip")
        app.waitForTag("pay_wallet")
    }

    @Test
    fun superVipUpsellOpensThePlanWithThePricesOfTheSetting() {
        signedInAt("settings_vip")
        app.waitForTag("premium_upgrade"); app.click("premium_upgrade")
        app.waitForText("৳299"); app.waitForText("৳499"); app.waitForText("per month"); app.waitForText("40% OFF")
    }

    @Test
    fun walletOrderIsCreatedAndTrxIdsAreRefusedWhileUnpaid() {
        StandIns.payment()
        toPayment()
        // An order number is shown before any transaction id is checked.
        app.click("pay_wallet"); app.waitForText("Order ORD-")
        // Verifying with the field empty is refused, naming the missing field.
        app.click("trx_verify"); app.waitForText("trx_id is required")
        app.type("trx_id", "8N7A6B5C"); app.click("trx_verify")
        app.waitForText("TrxID was not verified by carrier SMS")
        // Nothing was paid, so no invoice is recorded.
        assertTrue(app.vm.invoices.value.isEmpty())
    }

    @Test
    fun paidOrderAndPaidTrxIdActivateVipWithInvoicesInTheHistory() {
        StandIns.payment("""{"paid":true}""")
        toPayment()
        val id = supabase.auth.currentUserOrNull()!!.id
        app.click("pay_wallet")
        // A paid order first shows a celebration, which is dismissed before the transaction id is
        // entered.
        app.waitForTag("celebration_done"); app.click("celebration_done")
        app.type("trx_id", "8N7A6B5C"); app.click("trx_verify")
        app.waitForText("Membership is Active!")
        letTheTrialRunOut(id) // the paid subscription outlives the trial
        rule.runOnUiThread { app.vm.checkUserVipSubscription(true) }
        // The status turns to the trial's end while isVipUser stays true, so VIP here comes from
        // the paid subscription.
        until { app.vm.subscriptionStatus.value == "Trial ended" }
        assertTrue(app.vm.isVipUser.value)
        app.click("tab_PROFILE_SETTINGS"); app.waitForTag("settings_subscription"); app.click("settings_subscription")
        app.waitForTag("sub_history"); app.click("sub_history")
        // Waits for two View buttons, that is, two invoices in the history; the first one opened
        // must show the transaction id.
        rule.until(10_000) { rule.onAllNodes(hasText("View")).fetchSemanticsNodes().size == 2 }
        rule.onAllNodes(hasText("View"))[0].performClick()
        app.waitForText("SwapnoPay (Trx: 8N7A6B5C)")
    }

    @Test
    fun cryptoInvoiceShowsItsAddressAndAmountAndVerificationStaysPending() {
        StandIns.payment("""{"paid":false,"crypto_address":"TQ4standInAddress","crypto_currency":"USDT","crypto_rate":100}""")
        toPayment()
        app.click("pay_crypto")
        // The amount is the ৳299 sale price divided by crypto_rate 100: 299 / 100 = 2.99 USDT.
        app.waitForText("TQ4standInAddress"); app.waitForText("2.99 USDT")
        // With paid false, verification reports pending instead of activating VIP.
        app.click("crypto_verify"); app.waitForText("Payment verification pending")
    }

    @Test
    fun returnFromTheWebCheckoutHostTurnsVipOnAndAnotherHostDoesNot() {
        fun vipAfter(link: String): Boolean {
            var vip = false
            // Each call starts a separate MainActivity with the link as a VIEW intent and reads
            // isVipUser from that activity's own view model.
            ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(link), rule.activity, MainActivity::class.java)).use { s ->
                s.onActivity { vip = ViewModelProvider(it)[StreamingViewModel::class.java].isVipUser.value }
            }
            return vip
        }
        // The foreign host runs first, so its false result cannot come from VIP state set by the
        // checkout return.
        assertFalse(vipAfter("https://elsewhere.example/checkout/ORD-1"))
        // A link under BuildConfig.CHECKOUT_URL counts as a completed checkout and also raises the
        // welcome toast.
        assertTrue(vipAfter("${BuildConfig.CHECKOUT_URL}/ORD-1"))
        assertEquals("🎉 Welcome to SwapnoFlix VIP! Membership is Active!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newAccountsTrialShowsWithItsExpiryAndDaysLeft() {
        signedInAt("settings_subscription")
        app.waitForText("Status: Active"); app.waitForText("Plan: 7-Day Free VIP Trial")
        // The expiry is the UTC date seven days after today.
        app.waitForText("Expires: ${LocalDate.now(ZoneOffset.UTC).plusDays(7)}")
        app.waitForText("7 days left")
    }

    /** Moves the trial's start 8 days back and the profile row's expiry to yesterday, as time passing would. */
    private fun letTheTrialRunOut(id: String) {
        // The key is per user id, and commit writes synchronously, so the next VIP check reads the
        // moved start; eight days ago lies beyond the seven-day trial.
        app.vm.prefs.edit().putLong("user_trial_start_epoch_$id", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).commit()
        // Yesterday's date on the row, so a profile reload does not restore VIP from the server.
        runBlocking { supabase.postgrest.from("profiles").update({ set("vip_expires_at", LocalDate.now().minusDays(1).toString()) }) { filter { eq("id", id) } } }
    }

    @Test
    fun anEndedTrialIsNotVipAcrossAVipCheckAProfileLoadAndARestart() {
        val id = signedInAt("settings_subscription")
        app.waitForText("Status: Active")
        letTheTrialRunOut(id)
        // Forcing a check applies the moved trial start at once.
        rule.runOnUiThread { app.vm.checkUserVipSubscription(true) }
        app.waitForText("Status: Trial ended")
        rule.runOnUiThread { app.vm.loadProfilesFromSupabase() }
        val loaded = System.currentTimeMillis()
        // A fixed two-second wait, because there is no flag to wait on.
        until { System.currentTimeMillis() - loaded > 2_000 } // the profile load and its VIP check have landed
        assertFalse(app.vm.isVipUser.value)
        // A fresh activity acts as a restart, and its view model must also start without VIP.
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            s.onActivity { assertFalse(ViewModelProvider(it)[StreamingViewModel::class.java].isVipUser.value) }
        }
    }

    @Test
    fun cancellingEndsTheMembershipOnTheProfileRow() {
        val id = signedInAt("settings_subscription")
        app.waitForTag("sub_cancel")
        val opened = System.currentTimeMillis()
        until { System.currentTimeMillis() - opened > 2_000 } // the dashboard's own VIP check has applied its read of the row
        app.click("sub_cancel")
        // Cancelling needs a second, confirming tap.
        app.waitForTag("sub_cancel_confirm"); app.click("sub_cancel_confirm")
        // The row's is_vip reads as the string false once the cancellation is written.
        until { rows("profiles", "id", id).first()["is_vip"]?.jsonPrimitive?.content == "false" }
        app.waitForText("Status: Cancelled")
        assertFalse(app.vm.isVipUser.value)
        app.click("sub_history")
        // A cancelled trial leaves an empty invoice history.
        app.waitForText("No invoices yet.")
    }

    @Test
    fun promoCodeOfTheDataFileDiscountsAndAnUnknownOneIsRefused() {
        // The promo table maps SAVE20 to a 20 percent discount.
        StandIns.payment("""{"paid":false,"promo_codes":{"SAVE20":20}}""")
        toPayment()
        app.type("promo_code", "NOPE"); app.click("promo_apply")
        app.waitForText("Promo code NOPE is not valid")
        // Lower-case save20 is accepted, so codes match regardless of case; 299 × (1 − 0.20) =
        // 239.20.
        rule.onNodeWithTag("promo_code").performTextClearance(); app.type("promo_code", "save20"); app.click("promo_apply")
        app.waitForText("20% off applied"); app.waitForText("To pay: ৳239.20")
    }

    @Test
    fun upsellSheetSpringsBackFromAShortDragAndGoesAwayFromALongOne() {
        signedInAt("settings_vip")
        app.waitForTag("premium_sticker")
        // Moves ten times by distance / 10 between one down and one up; for example, 100 gives ten
        // steps of 10 px.
        fun drag(distance: Float) = rule.onNodeWithTag("premium_sticker").performTouchInput {
            down(center); repeat(10) { moveBy(Offset(0f, distance / 10)) }; up()
        }
        // waitForIdle lets the sheet settle after the short drag before the check.
        drag(100f); rule.waitForIdle()
        assertTrue(app.vm.isPremiumPopupVisible.value)
        // 400 px dismisses while 100 px does not, so the threshold lies between the two.
        drag(400f)
        until { !app.vm.isPremiumPopupVisible.value }
    }

    @Test
    fun referralModalRefusesAnUnknownCodeAndRecordsAKnownOneWithItsSignUpPoints() {
        // A time-based suffix keeps this code apart from codes made in earlier runs.
        val code = "RITA${System.nanoTime() % 100000}"
        // Creates the referrer profile whose short_uid is the code to be entered.
        runBlocking { supabase.postgrest.from("profiles").insert(buildJsonObject { put("id", "referrer-$code"); put("short_uid", code) }) }
        app.waitForTag("welcome_sign_in"); app.click("welcome_sign_in") // a new Google account is offered the modal
        app.waitForTag("login_email"); app.type("login_email", app.uniqueEmail("ref")); app.click("login_google")
        app.waitForTag("referral_code_input")
        app.type("referral_code_input", "NOPE42"); rule.onNodeWithText("Apply Code").performClick()
        // An unknown code is refused by name, and the modal stays open.
        app.waitForText("Referral code NOPE42 was not found")
        rule.onNodeWithTag("referral_code_input").performTextClearance(); app.type("referral_code_input", code)
        rule.onNodeWithText("Apply Code").performClick()
        until { !app.vm.showReferralModal.value }
        val id = supabase.auth.currentUserOrNull()!!.id
        // The referral is filed under the referrer's profile id, with the new user's email as
        // referred_email.
        until { rows("referrals", "referral_code", code).any { it.str("profile_id") == "referrer-$code" && it.str("referred_email") == app.vm.userEmail.value } }
        // No referral row is filed under the new user's own id.
        assertTrue(rows("referrals", "profile_id", id).isEmpty())
        // Signing up with a code gives the new user a 50-point reward event.
        until { rows("reward_events", "profile_id", id).any { it["points"]?.jsonPrimitive?.content == "50" } }
    }

    @Test
    fun theNextAccountsRewardsPageShowsItsOwnReferralCodeAndASignInAgainIsNotTheLastAccountsName() {
        StandIns.academy("[]")
        val emailA = app.uniqueEmail("first")
        app.register(emailA, "secret-pass-9", name = "Shirin Akter")
        until { app.vm.userShortUid.value.isNotBlank() } // a sign-in reads the account's public id
        val first = app.vm.userShortUid.value
        val idA = supabase.auth.currentUserOrNull()!!.id
        // Logging out leads back to the sign-in screen, from which registration is reached.
        rule.runOnUiThread { app.vm.logOut() }
        app.waitForTag("login_to_register"); app.click("login_to_register")
        // The own code is B's user id with dashes removed, first eight characters upper-cased:
        // 3f2a9c1e-7b… gives 3F2A9C1E.
        val own = signedInAt("settings_rewards", "Kamal Hossain").replace("-", "").take(8).uppercase()
        app.waitForText("Your referral code: $own")
        // A's public id must not appear anywhere on B's page.
        assertTrue(rule.onAllNodes(hasText(first, substring = true)).fetchSemanticsNodes().isEmpty())
        // A signs in again after B: she goes by her email's part, and her learner row at the academy is never B's
        rule.runOnUiThread { app.vm.logOut() }
        // Replacement rather than typing, since the field may still hold an earlier email.
        app.waitForTag("login_email"); rule.onNodeWithTag("login_email").performTextReplacement(emailA)
        app.type("login_password", "secret-pass-9"); app.click("login_submit")
        // Reads the academy leaderboard over HTTP and picks A's entry by user id, or null if it is
        // absent.
        val academyName = {
            val board = org.json.JSONObject(java.net.URL("http://127.0.0.1:24400/api/academy/leaderboard?limit=500").readText()).getJSONArray("leaderboard")
            (0 until board.length()).map { board.getJSONObject(it) }.firstOrNull { it.optString("id") == idA }?.optString("name")
        }
        until { academyName() == emailA.substringBefore("@") }
        assertEquals(emailA.substringBefore("@"), app.vm.effectiveUserName)
    }

    @Test
    fun invitationShowsPendingAndTenAcceptedReferralsGrantTheFreeMonth() {
        val id = signedInAt("settings_rewards")
        app.waitForTag("invite_email"); app.type("invite_email", "friend@mail.test"); app.click("invite_send")
        // The invitation is listed as pending.
        app.waitForText("friend@mail.test · pending")
        runBlocking {
            // Ten accepted referrals are written straight to the table for this user.
            repeat(10) { supabase.postgrest.from("referrals").insert(buildJsonObject { put("profile_id", id); put("referred_email", "f$it@mail.test"); put("status", "accepted") }) }
        }
        rule.onNodeWithContentDescription("Back").performClick()
        // Reopening the page makes it show the new referral count.
        app.waitForTag("settings_rewards"); app.click("settings_rewards")
        app.waitForText("10/10 referrals")
        // Reaching ten referrals grants the free month as the plan name.
        until { app.vm.vipPlanName.value == "1 Month Free VIP (10 Referrals Milestone)" }
    }

    @Test
    fun welcomeBonusAndDeductionsMakeTheTotalAndTheGrandPrizeIsOrdered() {
        val id = signedInAt("settings_rewards")
        // A new account starts at 450 points.
        app.waitForText("450 PTS")
        until { rows("reward_events", "profile_id", id).any { it["event_type"]?.jsonPrimitive?.content == "welcome_bonus" } }
        // The deduction writes a second reward event after the welcome bonus.
        rule.runOnUiThread { app.vm.deductRewardPoints(100) }
        until { rows("reward_events", "profile_id", id).size == 2 }
        rule.onNodeWithContentDescription("Back").performClick()
        app.waitForTag("settings_rewards"); app.click("settings_rewards")
        // 450 − 100 = 350 once the page is reopened.
        app.waitForText("350 PTS")
        app.type("prize_address", "12 Lake Road, Dhaka"); app.click("prize_confirm")
        // Confirming an address orders the grand prize to it.
        app.waitForText("shipped to 12 Lake Road, Dhaka.")
    }
}
