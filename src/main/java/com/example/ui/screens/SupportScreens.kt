/*
 * Builds the support area: a ticket list that switches in place to a new-ticket form, a feedback
 * form or one ticket's conversation, plus a live chat and the settings links to these pages. Every
 * page is wrapped in SupportPage, whose back arrow either returns to the ticket list or goes to
 * the main hub. Ticket lists and chat lines come from StreamingViewModel flows collected as state.
 * Every write goes through a view model call (tickets, replies, feedback, uploads and chat
 * messages), and results come back through callbacks that set local text.
 */
package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AppDestination
import com.example.data.ChatMessage
import com.example.data.StreamingViewModel
import com.example.data.SupportTicket
import com.example.ui.theme.LocalAppColors

/** A page of the support destinations: a back arrow to the hub, a title and a scrolling body. */
@Composable
internal fun SupportPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val colors = LocalAppColors.current
    // Padding comes before verticalScroll, so it frames the visible area and does not scroll with
    // the content.
    Column(Modifier.fillMaxSize().background(colors.background).padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back arrow has the same tag on every page, so tests can find it without knowing
            // which page is open.
            IconButton(onClick = onBack, Modifier.testTag("page_back")) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = colors.textPrimary) }
            Text(title, color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        content()
    }
}

/**
 * Unlike StartField it is not single-line, so a long message wraps over several lines.
 */
@Composable
private fun Field(value: String, label: String, tag: String, onChange: (String) -> Unit) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth().testTag(tag), label = { Text(label) })

@Composable
private fun ChatLines(messages: List<ChatMessage>) {
    val colors = LocalAppColors.current
    messages.forEach { m ->
        Text(
            "${if (m.isSenderUser) "You" else "Support"} · ${m.timestamp}\n${m.text}",
            color = colors.textPrimary, fontSize = 14.sp,
            modifier = Modifier.fillMaxWidth().padding(start = if (m.isSenderUser) 40.dp else 0.dp, end = if (m.isSenderUser) 0.dp else 40.dp).testTag("chat_line")
        )
    }
}

/** SUPPORT_TICKETS: my tickets, a new ticket with an optional screenshot, a ticket's conversation and the feedback form. */
@Composable
fun SupportTicketsScreen(viewModel: StreamingViewModel) {
    val tickets by viewModel.supportTickets.collectAsState()
    // page holds 'list', 'new' or 'feedback'; open holds the ticket whose conversation is shown.
    var page by remember { mutableStateOf("list") }
    var open by remember { mutableStateOf<SupportTicket?>(null) }
    // Keyed on the view model, tickets load once on entry. They do not load again when a sub-page
    // returns to the list, because this effect stays in composition.
    LaunchedEffect(viewModel) { viewModel.loadSupportTickets() }
    // toList resets only page; leaving a conversation clears open through that page's own
    // callback.
    val toList = { page = "list" }
    when {
        // page is checked before open, so either form wins while open is set; a non-null open
        // shows the conversation only when page is 'list'.
        page == "new" -> NewTicketForm(viewModel, toList)
        page == "feedback" -> FeedbackForm(viewModel, toList)
        // open!! is needed because open is a delegated var and cannot be smart-cast.
        open != null -> TicketConversation(viewModel, open!!) { open = null }
        else -> SupportPage("Support tickets", { viewModel.navigateTo(AppDestination.MAIN_HUB) }) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { page = "new" }, Modifier.testTag("support_new")) { Text("New ticket") }
                OutlinedButton(onClick = { page = "feedback" }, Modifier.testTag("support_feedback")) { Text("Feedback") }
            }
            tickets.forEach { t ->
                Card(
                    Modifier.fillMaxWidth().clickable { open = t }.testTag("support_ticket_${t.id}"),
                    colors = CardDefaults.cardColors(containerColor = LocalAppColors.current.cardBg)
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text(t.subject, color = LocalAppColors.current.textPrimary, fontWeight = FontWeight.Bold)
                        Text("#${t.id} · ${t.category} · ${t.status} · ${t.date}", color = LocalAppColors.current.textMuted, fontSize = 12.sp)
                        // The image URL appears as plain text, and only on tickets that have one.
                        t.imageUrl?.let { Text(it, color = LocalAppColors.current.textMuted, fontSize = 11.sp) }
                    }
                }
            }
        }
    }
}

@Composable
private fun NewTicketForm(viewModel: StreamingViewModel, onDone: () -> Unit) = SupportPage("New ticket", onDone) {
    val context = LocalContext.current
    var subject by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("General") }
    var message by remember { mutableStateOf("") }
    var imageUrl by remember { mutableStateOf<String?>(null) }
    var uploadNote by remember { mutableStateOf("") }
    // A cancelled pick delivers a null uri and changes nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // This exact note also marks an upload in progress: Submit stays disabled while
            // uploadNote equals 'Uploading…'.
            uploadNote = "Uploading…"
            // On success the returned string becomes both the attached URL and the note. On error
            // only the note changes, so imageUrl keeps any earlier successful upload or stays
            // null.
            viewModel.uploadSupportImage(context, uri, onError = { uploadNote = it }, onSuccess = { imageUrl = it; uploadNote = it })
        }
    }
    Field(subject, "Subject", "support_subject") { subject = it }
    Field(category, "Category", "support_category") { category = it }
    Field(message, "Message", "support_message") { message = it }
    OutlinedButton(onClick = { picker.launch("image/*") }, Modifier.testTag("support_attach")) { Text("Attach screenshot") }
    if (uploadNote.isNotEmpty()) Text(uploadNote, color = LocalAppColors.current.textMuted, fontSize = 12.sp, modifier = Modifier.testTag("support_upload_note"))
    // Submit passes the fields to the view model and returns to the list at once, without waiting
    // for a result. It is enabled only when the subject and the message are not blank and no
    // upload is running.
    Button(
        onClick = { viewModel.submitSupportTicket(subject, category, message, imageUrl); onDone() },
        enabled = subject.isNotBlank() && message.isNotBlank() && uploadNote != "Uploading…",
        modifier = Modifier.testTag("support_submit")
    ) { Text("Submit") }
}

@Composable
private fun TicketConversation(viewModel: StreamingViewModel, ticket: SupportTicket, onBack: () -> Unit) = SupportPage(ticket.subject, onBack) {
    val messages by viewModel.ticketMessages.collectAsState()
    var text by remember { mutableStateOf("") }
    // Keyed on ticket.id, the conversation loads again only when a different ticket is opened.
    LaunchedEffect(ticket.id) { viewModel.openTicketConversation(ticket.id) }
    Text("#${ticket.id} · ${ticket.status}\n${ticket.description}", color = LocalAppColors.current.textMuted, fontSize = 13.sp)
    ChatLines(messages)
    Field(text, "Reply", "ticket_reply") { text = it }
    // The reply text is read before the field is cleared; the callback can later write a string
    // back into the field.
    Button(onClick = { viewModel.sendTicketMessage(ticket, text) { text = it }; text = "" }, enabled = text.isNotBlank(), modifier = Modifier.testTag("ticket_send")) { Text("Send") }
}

@Composable
private fun FeedbackForm(viewModel: StreamingViewModel, onDone: () -> Unit) = SupportPage("Feedback", onDone) {
    // category is kept as a MutableState object so it can be passed to
    // SelectFeedbackCategoryAction, which serves as each chip's click handler.
    val category = remember { mutableStateOf("Bug") }
    var message by remember { mutableStateOf("") }
    var result by remember { mutableStateOf("") }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only the chip whose key equals category shows as selected, and category starts as 'Bug'.
        listOf("Bug", "Suggestion", "Content", "Other").forEach { key ->
            FilterChip(selected = category.value == key, onClick = SelectFeedbackCategoryAction(key, category), label = { Text(key) }, modifier = Modifier.testTag("feedback_$key"))
        }
    }
    Field(message, "Message", "feedback_message") { message = it }
    // The second argument is passed as null. The callback's flag picks 'Feedback sent' or
    // 'Feedback not sent', and the message stays in the field in both cases.
    Button(
        onClick = { viewModel.submitFeedback(category.value, null, message) { ok -> result = if (ok) "Feedback sent" else "Feedback not sent" } },
        enabled = message.isNotBlank(),
        modifier = Modifier.testTag("feedback_submit")
    ) { Text("Send feedback") }
    // Nothing shows here until the first callback sets result.
    if (result.isNotEmpty()) Text(result, color = LocalAppColors.current.textMuted)
}

/** LIVE_CHAT: the conversation with support, answered automatically. */
@Composable
fun LiveChatScreen(viewModel: StreamingViewModel) = SupportPage("Live chat", { viewModel.navigateTo(AppDestination.MAIN_HUB) }) {
    val messages by viewModel.chatMessages.collectAsState()
    var text by remember { mutableStateOf("") }
    ChatLines(messages)
    Field(text, "Message", "chat_input") { text = it }
    // The field is cleared as soon as the text is handed over, and no callback writes it back.
    Button(onClick = { viewModel.sendLiveChatMessage(text); text = "" }, enabled = text.isNotBlank(), modifier = Modifier.testTag("chat_send")) { Text("Send") }
}

/** The settings list's links to support, live chat and the admin panel. */
@Composable
fun SupportAndAdminLinks(viewModel: StreamingViewModel) {
    // Each of the three buttons only calls navigateTo, so these links keep no state of their own.
    OutlinedButton(onClick = { viewModel.navigateTo(AppDestination.SUPPORT_TICKETS) }, Modifier.testTag("settings_support")) { Text("Help & support tickets") }
    OutlinedButton(onClick = { viewModel.navigateTo(AppDestination.LIVE_CHAT) }, Modifier.testTag("settings_live_chat")) { Text("Live chat") }
    OutlinedButton(onClick = { viewModel.navigateTo(AppDestination.ADMIN_PANEL) }, Modifier.testTag("settings_admin")) { Text("Admin panel") }
}
