/*
 * Runs the AI assistant chat. It collects the engine's and view model's flows into state, draws
 * each message row from one snapshot of the messages, and sends prompts through the engine with
 * ranked live channels and already suggested titles as context. A set of MutableState holders
 * (player movie, trailer, series, PIN request, locker dialog) is shared with the message rows, and
 * card buttons write to them. On the next composition the screen reads those holders and either
 * returns a full player or series page in place of the chat, or shows the matching dialog.
 * launchMovieCardPlayer sends a movie card straight to the player, or first to the PIN dialog when
 * the movie is locked. hydrateAiMessageWithCatalog fills blank card fields from catalogue entries
 * that match by id or title.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.example.data.AiConversationSession
import com.example.data.AiLockerCard
import com.example.data.AiMessage
import com.example.data.AiMovieCard
import com.example.data.AiReminderCard
import com.example.data.AiSeriesCard
import com.example.data.AiUserContext
import com.example.data.AppDestination
import com.example.data.CloudDownloadItem
import com.example.data.EduCourse
import com.example.data.LiveChannel
import com.example.data.MainTab
import com.example.data.Movie
import com.example.data.PlayTubeVideo
import com.example.data.Series
import com.example.data.StreamingViewModel
import com.example.data.SwapnoAiChannelMatcher
import com.example.data.SwapnoAiEngine
import com.example.ui.theme.LocalAppColors

private typealias Labels = `ComposableSingletons$AiAssistantScreenKt`

/**
 * Each chip sends its text unchanged as a prompt, the same as typing it and pressing Send.
 */
private val quickSuggestions = listOf("Suggest a movie", "Live sports now", "Open Movies Locker", "Plan my study routine")

/**
 * The AI assistant: the chat of the active conversation with its answer cards, quick suggestions, the
 * conversation list, feedback to the admin, the PIN dialog of the Movies Locker and the player of a card.
 */
@Composable
fun AiAssistantScreen(viewModel: StreamingViewModel, onBack: () -> Unit) {
    // System Back calls onBack, which leaves the assistant screen.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val appColors = LocalAppColors.current
    // The engine is one per process; it runs its replies in the view model's scope, which outlives this screen.
    val aiEngine = remember { SwapnoAiEngine.getInstance(context, viewModel.viewModelScope) }
    // One read per composition: the list rows and their item content must see the same messages.
    val messages = aiEngine.activeMessages.collectAsState().value
    val sessions by aiEngine.sessions.collectAsState()
    val activeSession by aiEngine.activeSession.collectAsState()
    val isGenerating by aiEngine.isGenerating.collectAsState()
    val feedbackStatus by aiEngine.feedbackStatus.collectAsState()
    val isVip by viewModel.isVipUser.collectAsState()
    val profileId by viewModel.activeProfileId.collectAsState()
    // These stay as State holders rather than delegated values because they are handed on to the
    // message rows and to launchMovieCardPlayer, which read .value when a button is clicked rather
    // than when the row was composed.
    val lockedMovieIds = aiEngine.lockedMovieIds.collectAsState()
    val hasLockerPin = aiEngine.hasLockerPin.collectAsState()
    val preferredLanguage = aiEngine.preferredLanguage.collectAsState()
    val catalogChannels = viewModel.channelsList.collectAsState()
    val catalogPlayTube = viewModel.youtubeHomeVideos.collectAsState()
    val catalogMovies = viewModel.moviesList.collectAsState()
    val catalogSeries = viewModel.seriesList.collectAsState()
    // Keyed on Unit, so the series catalogue is requested once each time the screen enters
    // composition; series cards are matched against that list.
    LaunchedEffect(Unit) { viewModel.loadSeriesCatalogue() }
    val catalogCourses = remember { mutableStateOf(emptyList<EduCourse>()) }
    val cloudDownloads = remember { mutableStateOf(emptyMap<String, CloudDownloadItem>()) }
    // Once one correct PIN sets this, it stays true for as long as the screen is composed, so
    // later plays of locked movies skip the PIN dialog.
    val isLockerSessionUnlocked = remember { mutableStateOf(false) }
    val pendingPinActionMovie = remember { mutableStateOf<Movie?>(null) }
    // Mode of the PIN dialog: LOCK_MOVIE sets a PIN and locks the movie, UNLOCK_MOVIE removes a
    // lock, and any other mode (PLAY_LOCKED) plays the movie. An empty string means no dialog is
    // shown.
    val pendingPinMode = remember { mutableStateOf("") }
    val directPlayerMovie = remember { mutableStateOf<Movie?>(null) }
    val showMoviesLockerDialog = remember { mutableStateOf(false) }
    val directPlayerSeries = remember { mutableStateOf<Series?>(null) }
    val selectedTrailerTitle = remember { mutableStateOf<String?>(null) }
    val selectedTrailerUrl = remember { mutableStateOf<String?>(null) }
    var input by remember { mutableStateOf("") }
    var showHistory by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<AiConversationSession?>(null) }
    var showFeedback by remember { mutableStateOf(false) }

    // A movie picked from a card takes precedence over a trailer. A trailer URL becomes a one-off
    // Movie whose id and stream are both the URL, and a blank URL opens nothing.
    val player = directPlayerMovie.value ?: selectedTrailerUrl.value?.takeIf { it.isNotBlank() }?.let { url ->
        Movie(id = url, title = selectedTrailerTitle.value.orEmpty(), colorAccent = Color(0xFFE50914), category = "Trailer", rating = 0f,
            duration = "", releaseYear = 0, synopsis = "", cast = emptyList(), streamUrl = url)
    }
    if (player != null) {
        // Returning here replaces the whole chat with the player. Closing it clears both sources,
        // so the next composition falls through to the chat.
        return NetflixCustomPlayerScreen(player, false, viewModel) {
            directPlayerMovie.value = null
            selectedTrailerUrl.value = null
        }
    }
    // A matched series card opens that series' page (its seasons and episodes); Back from it returns to the chat
    directPlayerSeries.value?.let { series ->
        return SeriesScreen(series, viewModel) { directPlayerSeries.value = null; viewModel.selectSeries(null) }
    }

    // Each prompt carries the live channels ranked for it, one line per channel as "LIVETV: id |
    // name | category". It also carries every movie and series title already shown in this
    // composition's messages, so the engine is told which titles to avoid repeating.
    fun send(prompt: String) {
        val ranked = SwapnoAiChannelMatcher.rankChannelsForPrompt(catalogChannels.value, prompt, emptySet())
        aiEngine.sendMessage(prompt, AiUserContext(
            profileId = profileId.orEmpty(),
            isVip = isVip,
            preferredLanguage = preferredLanguage.value,
            catalogContext = ranked.joinToString("\n") { "LIVETV: ${it.id} | ${it.name} | ${it.category}" },
            avoidRepeatingTitles = messages.flatMap { m -> m.movieCards.map { it.title } + m.seriesCards.map { it.title } }
        ))
    }

    // Built anew on each composition from the same messages snapshot that the row keys below use,
    // so index i always refers to the same message. The co-watch callback passes the movie title
    // in three argument positions, then opens the co-watch rooms section and leaves the assistant.
    val itemContent = AiMessageItemContent(
        messages, aiEngine, context, catalogMovies, lockedMovieIds, hasLockerPin, viewModel,
        onPlayMovie = { directPlayerMovie.value = it },
        cloudDownloads, catalogSeries,
        onPlayTubeVideo = { viewModel.selectPlayTubeVideo(it) },
        onOpenCourse = { viewModel.selectTab(MainTab.CATCH_UP); onBack() },
        catalogChannels,
        onOpenLiveTv = { _, _ -> viewModel.selectTab(MainTab.LIVE_TV); onBack() },
        onUpgradeVip = { viewModel.navigateTo(AppDestination.SUBSCRIPTION_PLANS) },
        onCreateCoWatch = { viewModel.createCoWatchRoom(it, "MOVIE", it, it); viewModel.navigateToSettingsSubSection("CO_WATCH_ROOMS"); onBack() },
        catalogCourses, catalogPlayTube, preferredLanguage, isLockerSessionUnlocked, pendingPinActionMovie, pendingPinMode,
        directPlayerMovie, showMoviesLockerDialog, directPlayerSeries, selectedTrailerTitle, selectedTrailerUrl
    )

    // From top to bottom: header, feedback status, the optional conversation list, the messages
    // taking the remaining height, the suggestion chips and the input row.
    Column(Modifier.fillMaxSize().background(appColors.background).padding(12.dp).testTag("ai_assistant"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), itemVerticalAlignment = Alignment.CenterVertically) {
            // Shows the active conversation's title, or "AI Assistant" when none is active. The
            // weight gives it the width the buttons leave, and a long title ends in an ellipsis.
            Text(activeSession?.title ?: "AI Assistant", color = appColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            // Toggles the conversation list shown above the messages.
            TextButton(onClick = { showHistory = !showHistory }, modifier = Modifier.testTag("ai_history")) { Text("Chats") }
            TextButton(onClick = { aiEngine.createNewSession() }, modifier = Modifier.testTag("ai_new_chat")) { Text("New") }
            TextButton(onClick = { showFeedback = true }, modifier = Modifier.testTag("ai_feedback")) { Labels.`lambda$413520980`() }
        }
        // Shown only while the engine holds a non-null feedback status.
        feedbackStatus?.let { Text(it, color = appColors.textSecondary, fontSize = 12.sp, modifier = Modifier.testTag("ai_feedback_status")) }
        if (showHistory) {
            LazyColumn(Modifier.fillMaxWidth().testTag("ai_sessions")) {
                // Rows are keyed by session id, so a row keeps its state when sessions are
                // reordered or one is deleted. The key lookup returns a nullable value, which the
                // !! below unwraps.
                val sessionKey = ChatHistoryDrawerKeyLambda({ (it as AiConversationSession).id }, sessions)
                // Tapping a row switches the engine's active session. Rename opens the dialog
                // below through renaming, and delete goes straight to the engine with no
                // confirmation.
                items(sessions.size, key = { sessionKey(it)!! },
                    contentType = ChatHistoryDrawerContentTypeLambda({ "session" }, sessions)) { index ->
                    ChatHistoryDrawerItem(sessions, index, activeSession, appColors.surfaceVariant, { aiEngine.switchSession(it.id) },
                        appColors.textMuted, appColors, { renaming = it }, { aiEngine.deleteSession(it.id) })
                }
            }
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth().testTag("ai_messages"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Message ids key the rows and the message role is the content type, so user and
            // assistant rows are recycled only among their own kind.
            val messageKey = ItemKeyLookup({ (it as AiMessage).id }, messages)
            items(messages.size, key = { messageKey(it)!! },
                contentType = ItemContentTypeLookup({ (it as AiMessage).role }, messages)) { index -> itemContent(this, index) }
            // While a reply is generating, one extra item after the last message shows the
            // progress content.
            if (isGenerating) item { Labels.`lambda$994366356`(this) }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each chip passes its own suggestion text to send.
            items(quickSuggestions.size, itemContent = QuickSuggestionItem(quickSuggestions, appColors.surface, appColors.border, { send(it) }, appColors))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(input, { input = it }, Modifier.weight(1f).testTag("ai_input"), placeholder = { Text("Ask anything…") })
            // Send is disabled while a reply is generating. The field is cleared right after its
            // text is handed to send, whatever the text was.
            Button(onClick = { send(input); input = "" }, enabled = !isGenerating, modifier = Modifier.testTag("ai_send")) { Text("Send") }
        }
    }

    // The draft title is remembered per session id, so opening the dialog for another session
    // starts from that session's current title.
    renaming?.let { session ->
        var title by remember(session.id) { mutableStateOf(session.title) }
        // Saving trims the title before renaming and then closes the dialog. Dismissing leaves the
        // session unchanged.
        AlertDialog(
            onDismissRequest = { renaming = null },
            title = { Labels.`lambda$787305810`() },
            text = { OutlinedTextField(title, { title = it }, Modifier.testTag("ai_rename_field")) },
            confirmButton = {
                Button(onClick = { aiEngine.renameSession(session.id, title.trim()); renaming = null }, modifier = Modifier.testTag("ai_rename_save")) {
                    Labels.`lambda$_1526094786`(this)
                }
            }
        )
    }

    if (showFeedback) {
        // The rating starts at 5 each time the dialog opens. Submit sends the text, the rating and
        // the active profile id to the engine, then closes the dialog.
        var rating by remember { mutableStateOf(5) }
        var text by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showFeedback = false },
            title = { Labels.`lambda$413520980`() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chip r is filled red when it equals the current rating, and tapping it sets
                    // the rating to r, so exactly one of the five chips is highlighted.
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        (1..5).forEach { r ->
                            Box(Modifier.clip(RoundedCornerShape(12.dp)).background(if (r == rating) Color(0xFFE50914) else appColors.surface)
                                .clickable { rating = r }.testTag("ai_rating_$r")) { FeedbackOptionText(r == rating, appColors, "$r★")() }
                        }
                    }
                    OutlinedTextField(text, { text = it }, Modifier.testTag("ai_feedback_text"))
                }
            },
            confirmButton = {
                Button(onClick = {
                    aiEngine.submitFeedback(text, rating = rating, profileId = profileId)
                    showFeedback = false
                }, modifier = Modifier.testTag("ai_feedback_submit")) { Labels.`lambda$_81384128`(this) }
            }
        )
    }

    // Shown only when both a movie and a non-blank mode are pending. close clears both, which
    // hides the dialog on the next composition.
    val pinMovie = pendingPinActionMovie.value
    if (pinMovie != null && pendingPinMode.value.isNotBlank()) {
        var pin by remember { mutableStateOf("") }
        var error by remember { mutableStateOf(false) }
        val mode = pendingPinMode.value
        val close = { pendingPinActionMovie.value = null; pendingPinMode.value = "" }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(if (mode == "LOCK_MOVIE") "Set a Locker PIN (4-6 digits)" else "Enter Locker PIN") },
            text = {
                Column {
                    Text(pinMovie.title)
                    // Editing the PIN clears the wrong-PIN message.
                    OutlinedTextField(pin, { pin = it; error = false }, Modifier.testTag("ai_pin_field"))
                    if (error) Text("Wrong PIN", color = Color(0xFFE50914), modifier = Modifier.testTag("ai_pin_error"))
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (mode == "LOCK_MOVIE") {
                        // The PIN is set first, then hasLockerPin is read straight from the
                        // engine. If it is still false, the movie is not locked and the error
                        // shows instead.
                        aiEngine.setLockerPin(pin)
                        if (aiEngine.hasLockerPin.value) { aiEngine.lockMovie(pinMovie.id); close() } else error = true
                    } else if (aiEngine.verifyLockerPin(pin)) {
                        // A correct PIN unlocks the locker for the rest of this screen.
                        // UNLOCK_MOVIE then removes the movie's lock, while any other mode selects
                        // the movie and opens it in the player.
                        isLockerSessionUnlocked.value = true
                        if (mode == "UNLOCK_MOVIE") aiEngine.unlockMovie(pinMovie.id)
                        else { viewModel.selectMovie(pinMovie); directPlayerMovie.value = pinMovie }
                        close()
                    } else error = true
                }, modifier = Modifier.testTag("ai_pin_ok")) { Text("OK") }
            }
        )
    }

    // Lists the raw ids of the locked movies, not their titles. An empty set shows a placeholder
    // line instead.
    if (showMoviesLockerDialog.value) {
        val locked = lockedMovieIds.value.toList()
        AlertDialog(
            onDismissRequest = { showMoviesLockerDialog.value = false },
            title = { Text("Movies Locker") },
            text = { Column { if (locked.isEmpty()) Text("No locked movies") else locked.forEach { Text(it) } } },
            confirmButton = { TextButton(onClick = { showMoviesLockerDialog.value = false }) { Text("Close") } }
        )
    }
}

/**
 * Draws a right-aligned red bubble holding the message's display text, or its raw content when the
 * display text is blank.
 */
@Composable
internal fun UserMessageBubble(message: AiMessage) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
        Text(message.displayText.ifBlank { message.content }, color = Color.White, modifier = Modifier
            .clip(RoundedCornerShape(14.dp)).background(Color(0xFFE50914)).padding(10.dp))
    }
}

/**
 * Draws a 16dp spinner with a "Thinking…" label in the theme's secondary text colour.
 */
@Composable
internal fun GeneratingIndicator() {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.testTag("ai_generating")) {
        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
        Text("  Thinking…", color = LocalAppColors.current.textSecondary, fontSize = 12.sp)
    }
}

/**
 * Draws the 13dp edit icon, in the tint the caller gives, for renaming a conversation.
 */
@Composable
internal fun ChatHistoryRenameIcon(tint: Color) {
    Icon(Icons.Filled.Edit, contentDescription = "Rename", modifier = Modifier.size(13.dp), tint = tint)
}

@Composable
internal fun ChatHistoryDeleteIcon() {
    Labels.`lambda$_416690446`()
}

/** An assistant reply: its text, then a row per answer card with the button that acts on it. */
@Composable
internal fun AssistantMessageItem(
    message: AiMessage,
    preferredLanguage: String,
    lockedMovieIds: Set<String>,
    onCopyRunContext: (String) -> Unit,
    onPlayMovie: (AiMovieCard) -> Unit,
    onMovieAiAction: (AiMovieCard) -> Unit,
    onCloudDownloadAction: (AiLockerCard) -> Unit,
    onSeriesTrailerAction: (AiSeriesCard) -> Unit,
    onTrailerSelected: (String, String) -> Unit,
    onPlayTubeVideo: (PlayTubeVideo) -> Unit,
    onOpenCourse: (String) -> Unit,
    onLiveTvAction: (String, String) -> Unit,
    onMessageAction: (AiReminderCard) -> Unit,
    onUpgradeVip: () -> Unit,
    onCreateCoWatch: (String) -> Unit,
) {
    val appColors = LocalAppColors.current
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(appColors.surface).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The reply's **bold** parts show bold, without their marks
        val (text, boldRanges) = remember(message.displayText) { SwapnoAiEngine.parseBoldMarkdown(message.displayText) }
        // parseBoldMarkdown returns the text with its marks removed, plus the ranges to make bold.
        // Each range is styled from its first to its last index. The parse is remembered per
        // display text, so it runs again only when the reply text changes.
        Text(buildAnnotatedString { append(text); boldRanges.forEach { addStyle(SpanStyle(fontWeight = FontWeight.Bold), it.first, it.last) } },
            color = appColors.textPrimary, fontSize = 13.sp)
        // Each movie card gets a Play button and a lock toggle. The toggle shows its unlock
        // content while the card id is in lockedMovieIds.
        message.movieCards.forEach { card ->
            CardRow(card.title) {
                Button(onClick = { onPlayMovie(card) }, modifier = Modifier.testTag("ai_play_${card.id}")) { Labels.`lambda$_822879722`(this) }
                OutlinedButton(onClick = { onMovieAiAction(card) }, modifier = Modifier.testTag("ai_lock_${card.id}")) {
                    if (card.id in lockedMovieIds) UnlockIconLambda(appColors)() else Labels.`lambda$823206735`(this)
                }
            }
        }
        message.seriesCards.forEach { card ->
            CardRow(card.title) { Button(onClick = { onSeriesTrailerAction(card) }) { Labels.`lambda$673410598`(this) } }
        }
        // A trailer card plays its direct video URL, or its YouTube URL when the direct one is
        // blank.
        message.trailerCards.forEach { card ->
            CardRow(card.title) { Button(onClick = { onTrailerSelected(card.videoUrl.ifBlank { card.youtubeUrl }, card.title) }) { Labels.`lambda$1868549845`(this) } }
        }
        message.playTubeCards.forEach { card ->
            CardRow(card.title) {
                // Builds a PlayTubeVideo from the card alone. A blank card id falls back to the
                // title, and fields the card does not carry stay empty.
                Button(onClick = {
                    onPlayTubeVideo(PlayTubeVideo(id = card.id.ifBlank { card.title }, title = card.title, channelName = card.channelName, description = "",
                        viewCount = card.views, duration = card.duration, uploadTime = "", videoUrl = "", category = "PlayTube", thumbnailUrl = card.thumbnailUrl))
                }) { Labels.`lambda$77615648`(this) }
            }
        }
        message.courseCards.forEach { card ->
            CardRow(card.title) { Button(onClick = { onOpenCourse(card.id) }) { Labels.`lambda$1838853696`(this) } }
        }
        message.liveTvCards.forEach { card ->
            CardRow(card.title) { Button(onClick = { onLiveTvAction(card.id, "") }) { Labels.`lambda$_369769748`(this) } }
        }
        message.reminderCards.forEach { card ->
            CardRow("${card.title} · ${card.time}") {
                // Disabled once the reminder is set, and the label then shows a check mark.
                Button(onClick = { onMessageAction(card) }, enabled = !card.isSet, modifier = Modifier.testTag("ai_reminder_set")) { Text(if (card.isSet) "Set ✓" else "Set") }
            }
        }
        message.coWatchCards.forEach { card ->
            CardRow(card.suggestedRoomName) { Button(onClick = { onCreateCoWatch(card.movieTitle) }) { Labels.`lambda$_1767694162`(this) } }
        }
        message.lockerCards.forEach { card ->
            CardRow(card.title) {
                Button(onClick = { onCloudDownloadAction(card) }, modifier = Modifier.testTag("ai_locker_${card.movieId}")) {
                    // Vault cards and other locker cards show different labels on the same action.
                    if (card.isVault) Labels.`lambda$_1369856211`(this) else Labels.`lambda$_822879722`(this)
                }
            }
        }
        // A VIP card shows its message and an upgrade button.
        message.vipCard?.let { vip ->
            Text(vip.message, color = appColors.textSecondary, fontSize = 12.sp)
            Button(onClick = onUpgradeVip) { Labels.`lambda$_604546306`(this) }
        }
        if (message.hasLanguageChoice) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Offers three fixed languages, with the current preferred one in bold. A tap
                // passes the language name to onCopyRunContext.
                listOf("English", "বাংলা", "हिन्दी").forEach { lang ->
                    OutlinedButton(onClick = { onCopyRunContext(lang) }, modifier = Modifier.testTag("ai_lang_$lang")) {
                        Text(lang, fontWeight = if (lang == preferredLanguage) FontWeight.Bold else FontWeight.Normal)
                    }
                }
            }
        }
    }
}

@Composable
private fun CardRow(title: String, actions: @Composable () -> Unit) {
    // The title takes the width left over, and the actions sit at the right end of the row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = LocalAppColors.current.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        actions()
    }
}

/** Fills a reply's cards with what the catalogues know of the same id or title (poster, stream, trailer). */
internal fun hydrateAiMessageWithCatalog(
    message: AiMessage,
    movies: List<Movie>,
    series: List<Series>,
    channels: List<LiveChannel>,
    courses: List<EduCourse>,
    playTube: List<PlayTubeVideo>,
): AiMessage = message.copy(
    movieCards = message.movieCards.map { c ->
        movies.firstOrNull { it.id == c.id || it.title.equals(c.title, ignoreCase = true) }?.let { m ->
            c.copy(posterUrl = c.posterUrl.ifBlank { m.imgUrl }, videoUrl = c.videoUrl.ifBlank { m.streamUrl }, trailerUrl = c.trailerUrl.ifBlank { m.trailerUrl })
        } ?: c
    },
    seriesCards = message.seriesCards.map { c ->
        series.firstOrNull { it.id == c.id || it.title.equals(c.title, ignoreCase = true) }?.let { s ->
            c.copy(posterUrl = c.posterUrl.ifBlank { s.imgUrl }, trailerUrl = c.trailerUrl.ifBlank { s.trailerUrl })
        } ?: c
    },
    playTubeCards = message.playTubeCards.map { c ->
        playTube.firstOrNull { it.id == c.id || it.title.equals(c.title, ignoreCase = true) }?.let { v ->
            c.copy(id = v.id, thumbnailUrl = c.thumbnailUrl.ifBlank { v.thumbnailUrl.orEmpty() })
        } ?: c
    },
    liveTvCards = message.liveTvCards.map { c ->
        channels.firstOrNull { it.id == c.id || it.name.equals(c.title, ignoreCase = true) }?.let { c.copy(id = it.id) } ?: c
    },
    courseCards = message.courseCards.map { c ->
        courses.firstOrNull { it.id == c.id || it.title.equals(c.title, ignoreCase = true) }?.let { c.copy(id = it.id) } ?: c
    },
)

/** Opens the VIP upsell. */
internal class UpgradeVipAction(
    private val viewModel: StreamingViewModel,
    private val onUpgradeVip: () -> Unit,
) : () -> Unit {
    // Calling the action just runs the callback given at construction.
    override fun invoke() = onUpgradeVip()
}

/**
 * Plays a movie card: the catalogue movie of the same id or title, else one made from the card. A locked movie
 * asks for the PIN first (PLAY_LOCKED) while a PIN exists and the locker session is locked.
 */
internal fun launchMovieCardPlayer(
    viewModel: StreamingViewModel,
    onPlayMovie: (Movie) -> Unit,
    catalogMovies: androidx.compose.runtime.State<List<Movie>>,
    lockedMovieIds: androidx.compose.runtime.State<Set<String>>,
    isLockerSessionUnlocked: androidx.compose.runtime.MutableState<Boolean>,
    hasLockerPin: androidx.compose.runtime.State<Boolean>,
    pendingPinActionMovie: androidx.compose.runtime.MutableState<Movie?>,
    pendingPinMode: androidx.compose.runtime.MutableState<String>,
    directPlayerMovie: androidx.compose.runtime.MutableState<Movie?>,
    movieCard: AiMovieCard,
) {
    // A catalogue match by id or case-insensitive title comes first, so the player gets the
    // catalogue's stream and details. Otherwise a Movie is built from the card, where a rating of
    // "8.1" becomes 8.1f and a year that does not parse, such as "", becomes 0.
    val movie = catalogMovies.value.firstOrNull { it.id == movieCard.id || it.title.equals(movieCard.title, ignoreCase = true) }
        ?: Movie(id = movieCard.id, title = movieCard.title, imgUrl = movieCard.posterUrl, colorAccent = Color(0xFFE50914), category = movieCard.genre,
            rating = movieCard.rating.toFloatOrNull() ?: 0f, duration = "", releaseYear = movieCard.year.toIntOrNull() ?: 0,
            synopsis = movieCard.synopsis, cast = emptyList(), trailerUrl = movieCard.trailerUrl, streamUrl = movieCard.videoUrl)
    // The PIN is asked for only when all three hold: the movie is locked, a PIN exists, and the
    // locker has not been unlocked on this screen. A locked movie with no PIN set plays directly.
    if (lockedMovieIds.value.contains(movie.id) && hasLockerPin.value && !isLockerSessionUnlocked.value) {
        pendingPinActionMovie.value = movie
        pendingPinMode.value = "PLAY_LOCKED"
        return
    }
    // directPlayerMovie makes AiAssistantScreen return the player on its next composition.
    // onPlayMovie is then called with the same movie.
    viewModel.selectMovie(movie)
    directPlayerMovie.value = movie
    onPlayMovie(movie)
}
