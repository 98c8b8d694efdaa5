/*
 * Shows the selected profile's settings and three dialogs, all driven by StreamingViewModel flows
 * and a few local flags. A photo is chosen with the system content picker and read on the IO
 * dispatcher. A photo URL, profile switching and watch history each open an AlertDialog controlled
 * by its own remembered Boolean. On first composition the page asks the view model to load devices
 * and the short public id. Back leaves by passing null as the settings sub-section.
 */
package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.StreamingViewModel
import com.example.data.updateProfileAvatarInSupabase
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Settings sub-section PROFILES: the selected profile (name, photo), switching profiles, my devices and my organisation. */
@Composable
fun ProfileSettingsPage(vm: StreamingViewModel) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is true only for "BN", and the flag is passed to the avatar reader and to the dialog
    // rows.
    val isBn = vm.selectedLanguage.collectAsState().value == "BN"
    // These are kept as State objects rather than delegated, so the picker callback and the dialog
    // rows read .value when they run, not when the page composed.
    val profiles = vm.profiles.collectAsState()
    val selected = vm.selectedProfile.collectAsState()
    val devices by vm.devices.collectAsState()
    val limitReached by vm.isDeviceLimitReached.collectAsState()
    val tenant by vm.activeTenant.collectAsState()
    val member by vm.tenantMember.collectAsState()
    val showProfilesDialog = remember { mutableStateOf(false) }
    val showAvatarUrlDialog = remember { mutableStateOf(false) }
    val showWatchHistoryDialog = remember { mutableStateOf(false) }
    val history by vm.fullWatchHistoryList.collectAsState()
    // This is true while a picked image is being handled, and it switches the pick button's label
    // to "Uploading…".
    val uploadProgress = remember { mutableStateOf(false) }
    val shortUid by vm.userShortUid.collectAsState()
    // GetContent returns null when the picker is cancelled, and nothing happens then or when no
    // profile is selected.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val pid = selected.value?.id
        // The profile id is read when the result arrives, so the photo goes to whichever profile
        // is selected at that moment.
        if (uri != null && pid != null) {
            uploadProgress.value = true
            // The reader runs on Dispatchers.IO and is handed the progress flag and the URL-dialog
            // flag.
            scope.launch(Dispatchers.IO) { readAvatarImage(pid, context, uri, vm, isBn, uploadProgress, showAvatarUrlDialog) }
        }
    }
    // Keyed on Unit, so this runs once per entry. The short-id callback ignores both of its
    // arguments; the value is shown through userShortUid.
    LaunchedEffect(Unit) {
        vm.loadDevicesFromSupabase()
        vm.fetchUserShortUid { _, _ -> }
    }
    StartPage("Profile") {
        // The edit field is remembered per profile id and name, so it resets to the stored name
        // when another profile is selected or its name changes.
        selected.value?.let { p ->
            var name by remember(p.id, p.name) { mutableStateOf(p.name) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(40.dp).background(p.iconColor, CircleShape))
                Column {
                    Text(p.name, color = colors.textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("profile_current"))
                    // Shows the raw avatar URL, or nothing when it is null.
                    Text(p.avatarUrl ?: "", color = colors.textMuted, fontSize = 11.sp, modifier = Modifier.testTag("profile_avatar"))
                }
            }
            StartField(name, { name = it }, "Profile name", "profile_name")
            // Saves a copy of the profile with the trimmed name, and blank input is ignored.
            StartButton("Save", "profile_save") { if (name.isNotBlank()) vm.editProfile(p.copy(name = name.trim())) }
            // The picker is limited to image MIME types.
            StartButton(if (uploadProgress.value) "Uploading…" else "Choose a photo", "avatar_pick", primary = false) { picker.launch("image/*") }
            StartButton("Photo from a URL", "avatar_url_open", primary = false) { showAvatarUrlDialog.value = true }
        }
        // This stays hidden until a non-blank id has arrived.
        if (shortUid.isNotBlank()) Text("Your public ID: $shortUid", color = colors.textPrimary, modifier = Modifier.testTag("short_uid"))
        StartButton("Switch profile", "profile_switch", primary = false) { showProfilesDialog.value = true }
        StartButton("Watch history", "profile_history", primary = false) { showWatchHistoryDialog.value = true }
        // Shows the device count over the limit, for example "My devices (2/3)".
        Text("My devices (${devices.size}/${vm.maxDeviceLimit})", color = colors.textPrimary, fontWeight = FontWeight.Bold)
        // Each device is a pair and is shown as "first · second".
        devices.forEach { Text("${it.first} · ${it.second}", color = colors.textMuted, modifier = Modifier.testTag("device_row")) }
        if (limitReached) StartMessage("Device limit reached: sign out on another device.", "device_limit")
        // The role shows empty when there is no member record.
        tenant?.let { Text("Organisation: ${it.name} · ${member?.role ?: ""}", color = colors.textPrimary, modifier = Modifier.testTag("tenant")) }
        StartButton("Back", "profile_settings_back", primary = false) { vm.navigateToSettingsSubSection(null) }
    }
    if (showAvatarUrlDialog.value) {
        // The URL is remembered inside the if, so the typed text is dropped whenever the dialog
        // closes and starts empty when it reopens.
        var url by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAvatarUrlDialog.value = false },
            title = { Text("Photo from a URL") },
            text = { StartField(url, { url = it }, "Image URL", "avatar_url") },
            confirmButton = {
                TextButton({
                    val pid = selected.value?.id
                    // The update runs on the composition's scope, and the dialog closes at once
                    // without waiting for it; blank input just closes the dialog.
                    if (pid != null && url.isNotBlank()) scope.launch { updateProfileAvatarInSupabase(pid, url.trim(), vm) }
                    showAvatarUrlDialog.value = false
                }, Modifier.testTag("avatar_url_apply")) { Text("Apply") }
            }
        )
    }
    if (showProfilesDialog.value) {
        AlertDialog(
            onDismissRequest = { showProfilesDialog.value = false },
            title = { Text("Profiles") },
            text = {
                val rows = UserProfileItemContent(profiles.value, colors, vm, context, isBn, selected, showProfilesDialog, profiles)
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) { items(profiles.value.size) { rows(this, it) } }
            },
            confirmButton = { TextButton({ showProfilesDialog.value = false }) { Text("Close") } }
        )
    }
    // Home: the profile's watch history; a row resumes its title through the one resume path.
    if (showWatchHistoryDialog.value) {
        AlertDialog(
            onDismissRequest = { showWatchHistoryDialog.value = false },
            title = { Text("Watch history") },
            text = {
                val rows = ItemContentLambda(history.map { it.title to it.progress }, colors, context, isBn, vm, showWatchHistoryDialog)
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) { items(history.size) { rows(this, it) } }
            },
            confirmButton = { TextButton({ showWatchHistoryDialog.value = false }) { Text("Close") } }
        )
    }
}
