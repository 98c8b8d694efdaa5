package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AdminSecurityRequirements
import com.example.data.AdminSessionManager
import com.example.data.AppDestination
import com.example.data.EduCourse
import com.example.data.EduLecture
import com.example.data.StreamingViewModel
import com.example.data.addCustomCourse
import com.example.data.addLectureMaterial
import com.example.data.broadcastAdminNotification
import com.example.data.publishAdminNoticeCompletion
import com.example.data.updateCourseLectureVideoUrl
import com.example.data.updateVipPricingInDatabase
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.launch
import java.util.UUID

@Composable
private fun AdminField(value: String, label: String, tag: String, secret: Boolean = false, onChange: (String) -> Unit) = OutlinedTextField(
    value, onChange, Modifier.fillMaxWidth().testTag(tag), label = { Text(label) }, singleLine = true,
    visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None
)

@Composable
private fun SectionTitle(text: String) {
    HorizontalDivider()
    Text(text, color = LocalAppColors.current.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun Note(text: String, tag: String = "") =
    Text(text, color = LocalAppColors.current.textMuted, fontSize = 13.sp, modifier = if (tag.isEmpty()) Modifier else Modifier.testTag(tag))

/** ADMIN_PANEL: the admin sign-in (PIN and TOTP as the gateway asks), then the admin tools. */
@Composable
fun AdminPanelScreen(viewModel: StreamingViewModel) = SupportPage("Admin panel", { viewModel.navigateTo(AppDestination.MAIN_HUB) }) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var requirements by remember { mutableStateOf<AdminSecurityRequirements?>(null) }
    var signedIn by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        requirements = AdminSessionManager.fetchRequirements(context)
        signedIn = AdminSessionManager.verifyStoredSession(context)
    }
    val req = requirements
    if (req == null) {
        Note("Checking the admin session…")
    } else if (!signedIn) {
        AdminSignIn(req) { signedIn = true }
    } else {
        OutlinedButton(onClick = { scope.launch { AdminSessionManager.logout(context); signedIn = false } }, Modifier.testTag("admin_sign_out")) { Text("Sign out of admin") }
        AdminCourseEditor(viewModel)
        AdminBroadcast(viewModel)
        AdminPricing(viewModel)
        AdminNotices(viewModel)
        AdminMediaAndConfig(viewModel)
    }
}

@Composable
private fun AdminSignIn(req: AdminSecurityRequirements, onSignedIn: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passcode by remember { mutableStateOf("") }
    var totp by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    Note("Locked for ${req.lockoutSeconds} s after ${req.maxAttempts} failed attempts.")
    AdminField(username, "Username", "admin_username") { username = it }
    AdminField(password, "Password", "admin_password", secret = true) { password = it }
    if (req.requiresPin) AdminField(passcode, "PIN", "admin_pin", secret = true) { passcode = it }
    if (req.requiresTotp) AdminField(totp, "Authenticator code", "admin_totp") { totp = it }
    Button(onClick = {
        scope.launch {
            AdminSessionManager.login(context, username, password, passcode, totp)
                .onSuccess { error = ""; onSignedIn() }
                .onFailure { error = it.message ?: "" }
        }
    }, modifier = Modifier.testTag("admin_sign_in")) { Text("Sign in") }
    if (error.isNotEmpty()) Text(error, color = Color(0xFFE53935), modifier = Modifier.testTag("admin_error"))
}

@Composable
private fun AdminCourseEditor(viewModel: StreamingViewModel) {
    var title by remember { mutableStateOf("") }
    var lectureTitle by remember { mutableStateOf("") }
    var videoUrl by remember { mutableStateOf("") }
    var materialName by remember { mutableStateOf("") }
    var materialUrl by remember { mutableStateOf("") }
    var created by remember { mutableStateOf<EduCourse?>(null) }
    var newVideoUrl by remember { mutableStateOf("") }
    SectionTitle("Courses")
    AdminField(title, "Course title", "course_title") { title = it }
    AdminField(lectureTitle, "Lecture title", "lecture_title") { lectureTitle = it }
    AdminField(videoUrl, "Lecture video URL", "lecture_video") { videoUrl = it }
    AdminField(materialName, "Material name", "material_name") { materialName = it }
    AdminField(materialUrl, "Material URL", "material_url") { materialUrl = it }
    Button(onClick = {
        val lecture = EduLecture(UUID.randomUUID().toString(), lectureTitle, "", videoUrl)
        val course = EduCourse(UUID.randomUUID().toString(), title, "", "", "", "", "", "", 4.5f, 0, Color.Gray, listOf(lecture), emptyList())
        viewModel.runAdminAction("create", "course", course.id, title) {
            addCustomCourse(course)
            if (materialName.isNotBlank()) addLectureMaterial(course.id, lecture.id, materialName, materialUrl, "PDF Notes")
        }
        created = course
    }, enabled = title.isNotBlank() && lectureTitle.isNotBlank(), modifier = Modifier.testTag("course_create")) { Text("Create course") }
    created?.let { course ->
        Note("Created ${course.title}", "course_created")
        AdminField(newVideoUrl, "New video URL of ${course.lectures[0].title}", "lecture_new_video") { newVideoUrl = it }
        Button(onClick = {
            viewModel.runAdminAction("update", "course_lecture", course.lectures[0].id, newVideoUrl) { updateCourseLectureVideoUrl(newVideoUrl, course.lectures[0].id, course.id) }
        }, modifier = Modifier.testTag("lecture_update_video")) { Text("Change video URL") }
    }
}

@Composable
private fun AdminBroadcast(viewModel: StreamingViewModel) {
    var title by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("GENERAL") }
    var sent by remember { mutableStateOf("") }
    SectionTitle("Broadcast")
    AdminField(title, "Title", "broadcast_title") { title = it }
    AdminField(message, "Message", "broadcast_message") { message = it }
    AdminField(category, "Category", "broadcast_category") { category = it }
    Button(onClick = {
        val t = title
        viewModel.runAdminAction("broadcast", "admin_notification", "", t) {
            val outcome = runCatching { viewModel.broadcastAdminNotification(t, message, category) }
            publishAdminNoticeCompletion({ ok -> sent = if (ok) "Sent: $t" else "" }, outcome.isSuccess)
            outcome.getOrThrow()
        }
    }, enabled = title.isNotBlank() && message.isNotBlank(), modifier = Modifier.testTag("broadcast_send")) { Text("Send to all users") }
    if (sent.isNotEmpty()) Note(sent, "broadcast_sent")
}

@Composable
private fun AdminPricing(viewModel: StreamingViewModel) {
    var sale by remember { mutableStateOf("") }
    var original by remember { mutableStateOf("") }
    var billing by remember { mutableStateOf("") }
    var tag by remember { mutableStateOf("") }
    SectionTitle("VIP price")
    AdminField(sale, "Sale price", "pricing_sale") { sale = it }
    AdminField(original, "Original price", "pricing_original") { original = it }
    AdminField(billing, "Billing detail", "pricing_billing") { billing = it }
    AdminField(tag, "Discount tag", "pricing_tag") { tag = it }
    Button(onClick = {
        viewModel.runAdminAction("update", "system_settings", "vip_pricing", "$sale / $original") { updateVipPricingInDatabase(sale, original, billing, tag, viewModel) }
    }, enabled = sale.isNotBlank(), modifier = Modifier.testTag("pricing_save")) { Text("Save price") }
}

@Composable
private fun AdminNotices(viewModel: StreamingViewModel) {
    val notices by viewModel.adminNotices.collectAsState()
    var result by remember { mutableStateOf("") }
    LaunchedEffect(viewModel) { viewModel.fetchNotificationsFromSupabase() }
    SectionTitle("Notices")
    notices.forEach { n ->
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("${n.title} · ${if (n.is_read == true) "off" else "on"}", color = LocalAppColors.current.textPrimary, modifier = Modifier.weight(1f).testTag("notice_${n.id}"))
            OutlinedButton(onClick = { viewModel.toggleAdminNotice(n) { ok -> result = if (ok) "Toggled ${n.title}" else "Not toggled" } }, Modifier.testTag("notice_toggle_${n.id}")) { Text("Toggle") }
            OutlinedButton(onClick = { viewModel.deleteAdminNotice(n) { ok -> result = if (ok) "Deleted ${n.title}" else "Not deleted" } }, Modifier.testTag("notice_delete_${n.id}")) { Text("Delete") }
        }
    }
    if (result.isNotEmpty()) Note(result, "notice_result")
}

@Composable
private fun AdminMediaAndConfig(viewModel: StreamingViewModel) {
    val media by viewModel.mediaLibraryItems.collectAsState()
    val config by viewModel.remoteAppConfig.collectAsState()
    LaunchedEffect(viewModel) {
        viewModel.loadMediaLibrary()
        viewModel.fetchRemoteAppConfig()
    }
    SectionTitle("Media library")
    media.forEach { Note("${it.title ?: it.file_name} · ${it.mime_type ?: ""} · ${it.size_formatted ?: ""}\n${it.public_url ?: ""}", "media_item") }
    SectionTitle("App config")
    config?.let { Note("${it.app_name} · ${it.default_language} · ${it.timezone}\n${it.feature_flags}", "app_config") }
}
