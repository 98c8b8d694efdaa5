/*
 * Builds the settings screen's Compose pieces: a card of links, a shared sub-section page frame,
 * parental-lock and two-factor pages, and the button for leaving kids mode. Links either pass a
 * string key to navigateToSettingsSubSection or an AppDestination to navigateTo. Sub-section pages
 * are wrapped in SectionPage, whose back arrow passes null for the sub-section. Lock and
 * two-factor state come from view-model flows collected as Compose state, while typed PINs stay in
 * local remembered state and are cleared after each use.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.example.data.AppDestination
import com.example.data.AppUpdateManager
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors

/** The settings list's links to the profile, parental and security sub-sections, the update check, support and the admin panel. */
@Composable
fun SettingsSectionLinks(viewModel: StreamingViewModel) {
    // The cast only succeeds when this composable is hosted directly in a ComponentActivity. The
    // activity and its lifecycleScope are handed to the update check below.
    val activity = LocalContext.current as ComponentActivity
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = LocalAppColors.current.cardBg)) {
        Column(Modifier.padding(16.dp)) {
            // Sub-sections are chosen by string key, unlike the AppDestination entries further
            // down. Each test tag lets UI tests find its link.
            TextButton(onClick = { viewModel.navigateToSettingsSubSection("PROFILES") }, Modifier.testTag("settings_profiles")) { Text("Profile, devices and organisation") }
            TextButton(onClick = { viewModel.navigateToSettingsSubSection("PARENTAL_CONTROLS") }, Modifier.testTag("settings_parental")) { Text("Parental Controls") }
            TextButton(onClick = { viewModel.navigateToSettingsSubSection("SECURITY") }, Modifier.testTag("settings_security")) { Text("Security & Two-Factor") }
            TextButton(onClick = { viewModel.navigateToSettingsSubSection("TV_LINK") }, Modifier.testTag("settings_tv_link")) { Text("Link a TV") }
            // Downloads
            TextButton(onClick = { viewModel.navigateToSettingsSubSection("DOWNLOADS_HUB") }, Modifier.testTag("settings_downloads")) { Text("Downloads & History") }
            // ShowPremiumPopupAction is called during composition, and its result is used as the
            // click handler, so it must return a () -> Unit.
            TextButton(onClick = ShowPremiumPopupAction(viewModel, null), Modifier.testTag("settings_vip")) { Text("Super VIP") }
            TextButton(onClick = { viewModel.navigateTo(AppDestination.SUBSCRIPTION_DASHBOARD) }, Modifier.testTag("settings_subscription")) { Text("My Subscription") }
            TextButton(onClick = { viewModel.navigateTo(AppDestination.REWARDS_REFERRAL) }, Modifier.testTag("settings_rewards")) { Text("Rewards & Referrals") }
            // The check gets the activity's lifecycleScope rather than a composition scope, so it
            // is tied to the activity and not to this card.
            Button(onClick = { AppUpdateManager.checkForUpdate(activity, activity.lifecycleScope) }, Modifier.testTag("settings_check_updates"), content = checkForUpdatesButtonContent)
            TextButton(onClick = { viewModel.navigateTo(AppDestination.SUPABASE_TODOS) }, Modifier.testTag("settings_todos")) { Text("To-dos") }
            SupportAndAdminLinks(viewModel)
        }
    }
}

/**
 * Shared frame for the sub-section pages. Content runs in ColumnScope, so the page's children are
 * stacked 12 dp apart below the title row.
 */
@Composable
private fun SectionPage(title: String, viewModel: StreamingViewModel, content: @Composable ColumnScope.() -> Unit) {
    val colors = LocalAppColors.current
    Column(Modifier.fillMaxSize().background(colors.background).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Passing null as the sub-section is how every page built on this frame returns to the
            // main settings list.
            IconButton(onClick = { viewModel.navigateToSettingsSubSection(null) }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = colors.textPrimary) }
            Text(title, color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        content()
    }
}

/**
 * The caller owns the text, and the field shows only what onChange writes back. Each edit keeps
 * digits and then the first eight, so pasting "12a34-5678901" yields "12345678".
 */
@Composable
private fun PinField(pin: String, label: String, tag: String, onChange: (String) -> Unit) = OutlinedTextField(
    pin, { onChange(it.filter(Char::isDigit).take(8)) }, Modifier.fillMaxWidth().testTag(tag), label = { Text(label) }, singleLine = true,
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), visualTransformation = PasswordVisualTransformation()
)

/** The PIN that locks leaving kids mode; applying a blank PIN lifts the lock. */
@Composable
fun ParentalControlsSection(viewModel: StreamingViewModel) = SectionPage("Parental Controls", viewModel) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val locked by viewModel.isParentalLockActive.collectAsState()
    var pin by remember { mutableStateOf("") }
    // The label follows the collected lock flag, not the local PIN, so it changes only after the
    // view model emits a new value.
    Text(if (locked) "Lock on: leaving Kids Mode asks for the PIN." else "Lock off: anyone can leave Kids Mode.", color = colors.textMuted, fontSize = 13.sp)
    PinField(pin, "PIN (blank lifts the lock)", "parental_pin") { pin = it }
    // The order matters: the lock is applied and the toast text is chosen from the same PIN before
    // it is cleared. Because PinField strips every non-digit, "blank" here means empty.
    Button(
        onClick = {
            viewModel.applyParentalLock(pin)
            Toast.makeText(context, if (pin.isBlank()) "Parental lock lifted." else "Parental lock applied.", Toast.LENGTH_SHORT).show()
            pin = ""
        },
        modifier = Modifier.testTag("parental_apply"),
        colors = ButtonDefaults.buttonColors(containerColor = colors.primary),
        content = applyRestrictionsButtonContent
    )
}

/** Kids mode's way out: straight to the profiles, or through the parental PIN while the lock is on. */
@Composable
fun ExitKidsModeButton(viewModel: StreamingViewModel, modifier: Modifier) {
    var askPin by remember { mutableStateOf(false) }
    var pin by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf(false) }
    // Each confirm clears the typed PIN. A false result from exitKidsMode sets wrong, which
    // relabels the field "Wrong PIN", and the next keystroke resets it.
    if (askPin) AlertDialog(
        onDismissRequest = { askPin = false },
        title = { Text("Parental PIN") },
        text = { PinField(pin, if (wrong) "Wrong PIN" else "PIN", "kids_pin") { pin = it; wrong = false } },
        confirmButton = { TextButton(onClick = { wrong = !viewModel.exitKidsMode(pin); pin = "" }, Modifier.testTag("kids_pin_ok")) { Text("Exit") } },
        dismissButton = { TextButton(onClick = { askPin = false }) { Text("Cancel") } }
    )
    // The first tap tries to leave without a PIN. Only a false result opens the PIN dialog.
    Button(
        onClick = { askPin = !viewModel.exitKidsMode() },
        colors = ButtonDefaults.buttonColors(containerColor = LocalAppColors.current.accent),
        modifier = modifier,
        content = exitKidsModeButtonContent
    )
}

/** The two-factor switch, kept in the signed-in user's profile metadata. */
@Composable
fun SecuritySection(viewModel: StreamingViewModel) = SectionPage("Security", viewModel) {
    // The switch is controlled by this collected value, so a toggle shows only once the view model
    // emits the new twoFactorEnabled state.
    val enabled by viewModel.twoFactorEnabled.collectAsState()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Text("Two-factor authentication", color = LocalAppColors.current.textPrimary, fontSize = 15.sp)
        Switch(checked = enabled, onCheckedChange = { viewModel.setTwoFactorEnabled(it) }, modifier = Modifier.testTag("security_two_factor"))
    }
}
