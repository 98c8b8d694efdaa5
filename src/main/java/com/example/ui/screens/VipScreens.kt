/*
 * Builds the VIP area of the app: the plan list, the payment page, the membership dashboard and
 * its billing history, the rewards and referral page, and two overlays shown over the hub. Every
 * page goes through VipPage, a scrolling column whose back arrow calls viewModel.navigateTo
 * instead of popping a back stack, and most text goes through Line. Each screen collects
 * StateFlows from StreamingViewModel and starts a load in a LaunchedEffect keyed on Unit, which
 * runs once each time the screen enters composition. Clicks go to view-model calls whose callbacks
 * write into remembered local state that is shown as a message, and test tags mark the nodes the
 * UI tests drive.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AppDestination
import com.example.data.InvoiceRecord
import com.example.data.RewardsConfig
import com.example.data.StreamingViewModel
import com.example.data.confirmGrandPrize
import com.example.ui.components.AnimatedStickerPremiumScreen
import com.example.ui.theme.LocalAppColors
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Shared page frame: a header row with a back arrow and the title, then the caller's content
 * inside the same Column, so the content's children get the 10dp spacing and scroll with the
 * header.
 */
@Composable
private fun VipPage(title: String, viewModel: StreamingViewModel, back: AppDestination = AppDestination.MAIN_HUB, content: @Composable ColumnScope.() -> Unit) {
    val colors = LocalAppColors.current
    // Background comes before verticalScroll, so it fills the viewport and stays put. Padding
    // comes after it, so it lies inside the scrolled content and moves with it.
    Column(Modifier.fillMaxSize().background(colors.background).verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The arrow goes to back, which defaults to MAIN_HUB; the payment page passes
            // SUBSCRIPTION_PLANS and the billing history passes SUBSCRIPTION_DASHBOARD.
            IconButton(onClick = { viewModel.navigateTo(back) }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = colors.textPrimary) }
            Text(title, color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        content()
    }
}

/**
 * One 14sp text line. The test tag is added only when tag is non-null, and the default colour is
 * read from LocalAppColors at each call, so it follows the current theme.
 */
@Composable
private fun Line(text: String, tag: String? = null, color: Color = LocalAppColors.current.textPrimary) =
    Text(text, color = color, fontSize = 14.sp, modifier = if (tag != null) Modifier.testTag(tag) else Modifier)

/** The VIP plan with its sale and original price, billing detail and discount tag (system_settings vip_pricing). */
@Composable
fun SubscriptionPlansScreen(viewModel: StreamingViewModel) {
    val plans by viewModel.subscriptionPlans.collectAsState()
    val originalPrice by viewModel.vipOriginalPrice.collectAsState()
    val discountTag by viewModel.vipDiscountTag.collectAsState()
    // Pricing is requested each time the screen enters composition; until the plans flow fills,
    // the placeholder below shows.
    LaunchedEffect(Unit) { viewModel.loadVipPricing() }
    VipPage("Subscription Plans", viewModel) {
        if (plans.isEmpty()) Line("Prices are not available yet.", color = LocalAppColors.current.textMuted)
        plans.forEach { plan ->
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = LocalAppColors.current.cardBg)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(plan.name, color = Color(0xFFFFC107), fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(plan.price, color = LocalAppColors.current.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        // originalPrice and discountTag are single values from the view model, not
                        // fields of the plan, so every card shows the same struck-through price
                        // and tag; each is hidden when blank.
                        if (originalPrice.isNotBlank()) Text(originalPrice, color = LocalAppColors.current.textMuted, textDecoration = TextDecoration.LineThrough)
                    }
                    if (plan.period.isNotBlank()) Line(plan.period)
                    if (discountTag.isNotBlank()) Line(discountTag, color = Color(0xFF4CAF50))
                    plan.features.forEach { Line("• $it") }
                    // The tag plan_<id> lets tests pick a plan; the button's content lambda is the
                    // same one the dashboard's upgrade button uses.
                    Button(onClick = { viewModel.selectPlanForPayment(plan) }, modifier = Modifier.fillMaxWidth().testTag("plan_${plan.id}"), content = upgradeToSuperVipButtonContent,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFC107)))
                }
            }
        }
    }
}

/** Pays the chosen plan: promo code, a wallet order (payment page, then polling) or its TrxID, or a crypto invoice. */
@Composable
fun PaymentGatewayScreen(viewModel: StreamingViewModel) {
    val selected by viewModel.selectedPlan.collectAsState()
    val plans by viewModel.subscriptionPlans.collectAsState()
    val processing by viewModel.isPaymentProcessing.collectAsState()
    val statusMessage by viewModel.paymentStatusMessage.collectAsState()
    val uriHandler = LocalUriHandler.current
    val clipboard = LocalClipboardManager.current
    var promo by remember { mutableStateOf("") }
    // Holds the discounted amount from the last valid promo check, or null; it drives both payPlan
    // and the To pay line.
    var finalAmount by remember { mutableStateOf<Double?>(null) }
    var trxId by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    // Holds the crypto invoice returned by the view model; once set, the crypto section switches
    // from the pay button to the invoice details. Like the other remembered values, it is lost
    // when the page leaves composition.
    var invoice by remember { mutableStateOf<JSONObject?>(null) }
    // Pricing is loaded here only when no plans are held yet, so a page opened without passing
    // through the plan list still gets a plan.
    LaunchedEffect(Unit) { if (plans.isEmpty()) viewModel.loadVipPricing() }
    VipPage("Payment", viewModel, AppDestination.SUBSCRIPTION_PLANS) {
        // The plan is the selected one, else the first loaded one. With neither, return@VipPage
        // leaves the content lambda after drawing one line, so nothing below is built.
        val plan = selected ?: plans.firstOrNull() ?: return@VipPage Line("No plan chosen.")
        // Keeps only digits and dots from the price text: 'BDT 1,299.50' gives 1299.5. A price
        // with no digits, or text that still does not parse, gives 0.0, and that is what the promo
        // check receives.
        val amount = plan.price.filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0
        // After a valid promo, the plan is copied with its price rebuilt as the text before the
        // first digit plus the amount to two decimals: 'BDT 199' with 149.0 becomes 'BDT 149.00'.
        // Without a promo the plan passes unchanged. Every payment path below uses payPlan, so the
        // discount reaches the wallet order, the TrxID check and the crypto invoice.
        val payPlan = finalAmount?.let { plan.copy(price = plan.price.takeWhile { c -> !c.isDigit() } + "%.2f".format(it)) } ?: plan
        val done: () -> Unit = { message = "Membership is Active!" }
        Line("${plan.name} · ${plan.price} ${plan.period}")
        if (finalAmount != null) Line("To pay: ${payPlan.price}", "payment_amount")
        OutlinedTextField(promo, { promo = it }, Modifier.fillMaxWidth().testTag("promo_code"), label = { Text("Promo code") }, singleLine = true)
        // The callback's message replaces the current one, and an invalid result sets finalAmount
        // back to null, so a failed code removes a discount an earlier code gave.
        Button(onClick = {
            viewModel.validatePromoCode(promo, amount) { valid, _, final, msg -> message = msg; finalAmount = if (valid) final else null }
        }, enabled = promo.isNotBlank(), modifier = Modifier.testTag("promo_apply")) { Text("Apply Code") }

        Text("SwapnoPay", color = LocalAppColors.current.textPrimary, fontWeight = FontWeight.Bold)
        // On success, the order id goes into the message and the payment page URL is opened
        // through LocalUriHandler; on failure the error text becomes the message. Like the other
        // pay buttons, it is disabled while the view model reports processing.
        Button(onClick = {
            viewModel.createSwapnoPayOrder(payPlan, "SwapnoPay", { url, orderId -> message = "Order $orderId created"; uriHandler.openUri(url) }, { message = it })
        }, enabled = !processing, modifier = Modifier.testTag("pay_wallet")) { Text("Pay with SwapnoPay") }
        OutlinedTextField(trxId, { trxId = it }, Modifier.fillMaxWidth().testTag("trx_id"), label = { Text("TrxID") }, singleLine = true)
        Button(onClick = { viewModel.verifySwapnoPayTrx(trxId, payPlan, "SwapnoPay", done) { message = it } }, enabled = !processing, modifier = Modifier.testTag("trx_verify")) { Text("Verify TrxID") }

        Text("Crypto", color = LocalAppColors.current.textPrimary, fontWeight = FontWeight.Bold)
        // invoice is a delegated state property, which Kotlin will not smart-cast, so it is copied
        // into a local val for the null check and the reads below.
        val inv = invoice
        if (inv == null) {
            // A created invoice is stored in invoice, which recomposes the page into the branch
            // that shows amount, address and the verify button.
            Button(onClick = { viewModel.createCryptoInvoice(payPlan, { invoice = it }) { message = it } }, enabled = !processing, modifier = Modifier.testTag("pay_crypto")) { Text("Pay with Crypto") }
        } else {
            // optString returns an empty string for a missing key, so an invoice without a field
            // shows a blank part instead of throwing.
            Line("${inv.optString("amount")} ${inv.optString("currency")}", "crypto_amount")
            Line(inv.optString("address"), "crypto_address")
            Button(onClick = { clipboard.setText(AnnotatedString(inv.optString("address"))) }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFC107)), content = copyAddressButtonContent)
            Button(onClick = { viewModel.verifyCryptoPayment(inv.optString("invoice_id"), done) { message = it } }, enabled = !processing, modifier = Modifier.testTag("crypto_verify")) { Text("Verify Payment") }
        }
        // The view model's status text shows only while a payment is processing; the local message
        // below stays until it is replaced.
        if (processing) statusMessage?.let { Line(it) }
        message?.let { Line(it, "payment_message") }
    }
}

/** The membership (plan, status, expiry or trial days left), its invoices and cancelling; [history] shows the invoices only. */
@Composable
fun SubscriptionDashboardScreen(viewModel: StreamingViewModel, history: Boolean) {
    val isVip by viewModel.isVipUser.collectAsState()
    val planName by viewModel.vipPlanName.collectAsState()
    val expiresAt by viewModel.vipExpiresAt.collectAsState()
    val status by viewModel.subscriptionStatus.collectAsState()
    val activePlan by viewModel.userActivePlan.collectAsState()
    val invoices by viewModel.invoices.collectAsState()
    var viewing by remember { mutableStateOf<InvoiceRecord?>(null) }
    var confirmCancel by remember { mutableStateOf(false) }
    // The subscription state is refreshed each time the page enters composition. The same
    // composable serves both the dashboard and the history page.
    LaunchedEffect(Unit) { viewModel.checkUserVipSubscription(true) }
    // Title and back target depend on history: the history page returns to the dashboard, and the
    // dashboard returns to the hub.
    VipPage(if (history) "Billing History" else "My Subscription", viewModel, if (history) AppDestination.SUBSCRIPTION_DASHBOARD else AppDestination.MAIN_HUB) {
        if (!history) {
            // The plan name prefers the active plan object, then the plan-name flow, then a dash.
            Line("Plan: ${activePlan?.name ?: planName ?: "—"}", "sub_plan")
            // A VIP user always reads Active, whatever subscriptionStatus holds; otherwise that
            // status text is shown as is.
            Line("Status: ${if (isVip) "Active" else status}", "sub_status")
            expiresAt?.takeIf { isVip }?.let { exp ->
                Line("Expires: $exp", "sub_expiry")
                // Counts whole days from today to the expiry, which must be an ISO date such as
                // yyyy-MM-dd. An expiry ten days ahead gives '10 days left', and a past one gives
                // a negative number. A value LocalDate.parse rejects, such as one with a time
                // part, throws inside runCatching and the line is left out.
                runCatching { ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(exp)) }.getOrNull()?.let { Line("$it days left", "sub_days_left") }
            }
            // A VIP user gets the cancel link, which only opens the confirmation dialog below;
            // anyone else gets the upgrade button to the plans.
            if (isVip) {
                TextButton(onClick = { confirmCancel = true }, modifier = Modifier.testTag("sub_cancel"), content = cancelMembershipButtonContent)
            } else {
                Button(onClick = { viewModel.navigateTo(AppDestination.SUBSCRIPTION_PLANS) }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFC107)),
                    modifier = Modifier.testTag("sub_upgrade"), content = upgradeToSuperVipButtonContent)
            }
            TextButton(onClick = { viewModel.navigateTo(AppDestination.SUBSCRIPTION_HISTORY) }, modifier = Modifier.testTag("sub_history")) { Text("Billing History") }
        }
        // The empty-list note shows only on the history page; the dashboard simply lists nothing.
        if (history && invoices.isEmpty()) Line("No invoices yet.", color = LocalAppColors.current.textMuted)
        invoices.forEach { inv ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Line("${inv.date}  ${inv.planName}  ${inv.amount}")
                Button(onClick = { viewing = inv }, modifier = Modifier.testTag("invoice_${inv.id}"), content = viewButtonContent)
            }
        }
    }
    // Both dialogs sit outside VipPage, so they draw over the page; resetting viewing to null or
    // confirmCancel to false closes them.
    viewing?.let { inv ->
        AlertDialog(onDismissRequest = { viewing = null }, confirmButton = { TextButton(onClick = { viewing = null }, content = doneButtonContent) },
            title = { Text(inv.id) }, text = { Text("${inv.date}\n${inv.planName}\n${inv.amount}\n${inv.paymentMethod}\n${inv.status}") })
    }
    // Confirming closes the dialog before calling cancelSubscription, while dismissing only closes
    // it; the dismiss button reuses the Done content.
    if (confirmCancel) {
        AlertDialog(onDismissRequest = { confirmCancel = false },
            confirmButton = { Button(onClick = { confirmCancel = false; viewModel.cancelSubscription() }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE50914)),
                modifier = Modifier.testTag("sub_cancel_confirm"), content = confirmCancellationButtonContent) },
            dismissButton = { TextButton(onClick = { confirmCancel = false }, content = doneButtonContent) },
            title = { Text("Cancel Membership Subscription") })
    }
}

/** Reward points, the user's referral code, invitations with their status, the 10-referral month and the grand prize. */
@Composable
fun RewardsReferralScreen(viewModel: StreamingViewModel) {
    val points by viewModel.userRewardPoints.collectAsState()
    val referrals by viewModel.referralsList.collectAsState()
    val code by viewModel.userShortUid.collectAsState()
    // The prize comes from a new RewardsConfig, read once and kept across recompositions, not from
    // the view model's flows.
    val prize = remember { RewardsConfig().grandPrize }
    // confirmGrandPrize is a suspend function, so the click launches it in this composition's
    // scope, which is cancelled when the page leaves composition.
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var prizeMessage by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { viewModel.loadRewardsAndReferrals() }
    VipPage("Rewards & Referrals", viewModel) {
        Line("$points PTS", "reward_points")
        if (code.isNotBlank()) Line("Your referral code: $code")
        // Only referrals whose status is exactly 'accepted' count toward the fixed target of 10:
        // five referrals with three accepted read '3/10'.
        Line("${referrals.count { it.status == "accepted" }}/10 referrals for 1 Month Free VIP", "referral_progress")
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth().testTag("invite_email"), label = { Text("Friend's email") }, singleLine = true)
        // The field is cleared right after the invitation is requested; the callback's string is
        // written back into the field when it arrives.
        Button(onClick = { viewModel.sendReferralInvitation(email) { email = it }; email = "" }, enabled = email.isNotBlank(), modifier = Modifier.testTag("invite_send")) { Text("Send Invite") }
        referrals.forEach { Line("${it.referred_email} · ${it.status}") }

        Text(prize.name, color = Color(0xFFFFC107), fontWeight = FontWeight.Bold)
        Line("${prize.points} PTS · ${prize.stock}")
        Line(prize.description, color = LocalAppColors.current.textMuted)
        OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth().testTag("prize_address"), label = { Text("Shipping address") })
        // The callback's first argument is ignored and its message is shown under the button; the
        // button is enabled only with a non-blank address.
        Button(onClick = { scope.launch { confirmGrandPrize({ _, msg -> prizeMessage = msg }, address) } }, enabled = address.isNotBlank(),
            modifier = Modifier.testTag("prize_confirm")) { Text("Redeem") }
        prizeMessage?.let { Line(it, "prize_message") }
    }
}

/** The upsell sheet (showPremiumPopup) and the celebration after a payment, over the hub. */
@Composable
fun VipOverlays(viewModel: StreamingViewModel) {
    val premium by viewModel.isPremiumPopupVisible.collectAsState()
    val celebration by viewModel.showPaymentCelebration.collectAsState()
    // Upgrade first dismisses the popup through the view model, then navigates to the plan list.
    if (premium) AnimatedStickerPremiumScreen(onDismiss = { viewModel.dismissPremiumPopup() }, onUpgrade = {
        viewModel.dismissPremiumPopup(); viewModel.navigateTo(AppDestination.SUBSCRIPTION_PLANS)
    })
    // Both outside dismissal and Done close the dialog through the view model, so the view-model
    // flag, not local state, decides whether it shows.
    if (celebration) AlertDialog(onDismissRequest = { viewModel.dismissPaymentCelebration() },
        confirmButton = { TextButton(onClick = { viewModel.dismissPaymentCelebration() }, modifier = Modifier.testTag("celebration_done"), content = doneButtonContent) },
        title = { Text("Super VIP") }, text = { Text("Membership is Active!") })
}
