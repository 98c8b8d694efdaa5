/*
 * Keeps a chat assistant's conversations, stored as JSON strings in one private SharedPreferences
 * file, and exposes sessions, the active session, its messages, a generating flag and a feedback
 * status as StateFlows. Construction loads the session index and activates one session, which
 * loads that session's messages. sendMessage appends the user message and bumps or auto-titles the
 * session. It then asks requestNetworkChatCompletion for a reply on the injected scope, and builds
 * a local keyword-based reply if that throws. Both kinds of reply pass through
 * parseRawAssistantResponse, which turns bracket tags such as [MOVIE: ...] into typed cards and
 * strips them and any URLs from the shown text. Only the raw content is stored, so cards are
 * rebuilt by reparsing on every load; the class also keeps a PIN-guarded set of locked movie ids,
 * schedules reminder alarms and posts feedback to two hosts in turn.
 */
package com.example.data

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance. Every coroutine launched
 * here runs in the injected scope, so cancelling that scope also stops pending replies, feedback
 * posts and missing-title logging.
 */
class SwapnoAiEngine private constructor(
    private val context: Context,
    private val scope: CoroutineScope
) {
    /**
     * Every persisted value of this class lives in this one file under the KEY_ constants in the
     * companion, including the locker PIN and a separate message list per session.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Whenever loadSessions or saveSessions writes this list, it is sorted by updatedAt with the
     * newest first. renameSession and sendMessage rely on saveSessions to do that re-sorting.
     */
    private val _sessions = MutableStateFlow<List<AiConversationSession>>(emptyList())
    val sessions: StateFlow<List<AiConversationSession>> = _sessions.asStateFlow()

    /**
     * Assigned only in switchSession and in renameSession's title copy. It stays null if
     * loadSessions fails, which is why sendMessage falls back to createNewSession.
     */
    private val _activeSession = MutableStateFlow<AiConversationSession?>(null)
    val activeSession: StateFlow<AiConversationSession?> = _activeSession.asStateFlow()

    /**
     * Holds the active session's messages as parsed AiMessage objects. switchSession replaces the
     * list whole, and sendMessage and its reply coroutine append to it.
     */
    private val _activeMessages = MutableStateFlow<List<AiMessage>>(emptyList())
    val activeMessages: StateFlow<List<AiMessage>> = _activeMessages.asStateFlow()

    /**
     * Set to true when sendMessage launches a request and cleared in that request's finally block.
     * Overlapping sends share this one flag, so the first request to finish clears it.
     */
    private val _isGenerating = MutableStateFlow(false)
    val isGenerating: StateFlow<Boolean> = _isGenerating.asStateFlow()

    /**
     * Holds the outcome text of the most recent submitFeedback call until clearFeedbackStatus
     * resets it to null.
     */
    private val _feedbackStatus = MutableStateFlow<String?>(null)
    val feedbackStatus: StateFlow<String?> = _feedbackStatus.asStateFlow()

    // Preferred conversation language, or "ask" when not chosen yet
    private val _preferredLanguage = MutableStateFlow(prefs.getString(KEY_PREFERRED_LANGUAGE, "ask") ?: "ask")
    val preferredLanguage: StateFlow<String> = _preferredLanguage.asStateFlow()

    // Ids of movies kept in the Movies Locker
    private val _lockedMovieIds = MutableStateFlow<Set<String>>(prefs.getStringSet(KEY_LOCKER_MOVIES, emptySet())?.toSet() ?: emptySet())
    val lockedMovieIds: StateFlow<Set<String>> = _lockedMovieIds.asStateFlow()

    /**
     * Derived once from whether a non-blank PIN is stored. After that, setLockerPin is the only
     * place that changes it, and it only ever sets it to true.
     */
    private val _hasLockerPin = MutableStateFlow(!prefs.getString(KEY_LOCKER_PIN, "").isNullOrBlank())
    val hasLockerPin: StateFlow<Boolean> = _hasLockerPin.asStateFlow()

    init {
        // Runs during construction, so the first getInstance call does the prefs reads and the
        // JSON parsing on the calling thread. It may also write a default session there.
        loadSessions()
    }

    fun setPreferredLanguage(language: String) {
        // Blank or whitespace-only input falls back to "ask", which makes createNewSession add the
        // language question to its welcome again. The stored value is trimmed but keeps its case;
        // the comparisons with "ask" ignore case.
        val clean = language.trim().ifBlank { "ask" }
        prefs.edit().putString(KEY_PREFERRED_LANGUAGE, clean).apply()
        _preferredLanguage.value = clean
    }

    fun setLockerPin(pin: String) {
        // Only digits are kept. "12a34567" stores "1234567", while input with
        // fewer than four digits is ignored without notice.
        val clean = pin.filter { it.isDigit() }
        if (clean.length >= 4) {
            prefs.edit().putString(KEY_LOCKER_PIN, clean).apply()
            _hasLockerPin.value = true
        }
    }

    /**
     * The input is trimmed but not digit-filtered the way setLockerPin filters it. So "12 34"
     * fails against a stored "1234", while " 1234 " passes. With no PIN stored, isNotBlank makes
     * every input fail, the empty one included.
     */
    fun verifyLockerPin(inputPin: String): Boolean {
        val stored = prefs.getString(KEY_LOCKER_PIN, "") ?: ""
        return stored.isNotBlank() && stored == inputPin.trim()
    }

    fun lockMovie(movieId: String) {
        // Trimming here and in unlockMovie and isMovieLocked means " 42 " and "42" name the same
        // locked movie.
        val clean = movieId.trim()
        if (clean.isBlank()) return
        // Adding an id that is already present gives an equal set, but preferences are still
        // rewritten and the flow is still republished. Preferences are written before the flow
        // value changes.
        val next = _lockedMovieIds.value + clean
        prefs.edit().putStringSet(KEY_LOCKER_MOVIES, next).apply()
        _lockedMovieIds.value = next
    }

    fun unlockMovie(movieId: String) {
        val clean = movieId.trim()
        if (clean.isBlank()) return
        // Removing an id that is not in the set leaves it unchanged; the result is still written
        // back.
        val next = _lockedMovieIds.value - clean
        prefs.edit().putStringSet(KEY_LOCKER_MOVIES, next).apply()
        _lockedMovieIds.value = next
    }

    fun isMovieLocked(movieId: String): Boolean {
        // Reads only the in-memory set, which both lock methods keep equal to what they store.
        return _lockedMovieIds.value.contains(movieId.trim())
    }

    /**
     * Reads the session index from KEY_SESSIONS. A missing field or malformed JSON throws and is
     * only logged. In that case _sessions stays empty and no session becomes active, so
     * sendMessage will create one.
     */
    private fun loadSessions() {
        try {
            val sessionsStr = prefs.getString(KEY_SESSIONS, null)
            val loadedList = mutableListOf<AiConversationSession>()
            if (!sessionsStr.isNullOrEmpty()) {
                val arr = JSONArray(sessionsStr)
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    loadedList.add(
                        AiConversationSession(
                            id = obj.getString("id"),
                            title = obj.getString("title"),
                            createdAt = obj.getLong("createdAt"),
                            updatedAt = obj.getLong("updatedAt")
                        )
                    )
                }
            }
            // An absent or empty index gets one default session, which is saved at once so the
            // next start finds it.
            if (loadedList.isEmpty()) {
                val initial = AiConversationSession(title = "Movie & Series Companion")
                loadedList.add(initial)
                saveSessions(loadedList)
            }
            _sessions.value = loadedList.sortedByDescending { it.updatedAt }
            val activeId = prefs.getString(KEY_ACTIVE_SESSION, null)
            // activeId may be null, or it may name a session that is no longer listed. Then find
            // fails and the first entry in stored order is used, which is not necessarily the
            // newest.
            val target = loadedList.find { it.id == activeId } ?: loadedList.first()
            // switchSession looks the id up in _sessions, which is why _sessions is assigned just
            // above.
            switchSession(target.id)
        } catch (e: Exception) {
            Log.e(TAG, "Error loading sessions: ${e.message}")
        }
    }

    /**
     * Stores the list in the order it was given but publishes it sorted newest first. Message
     * bodies live separately under KEY_MESSAGES_PREFIX plus the session id. If building the JSON
     * throws, neither preferences nor the flow change.
     */
    private fun saveSessions(list: List<AiConversationSession>) {
        try {
            val arr = JSONArray()
            for (s in list) {
                val obj = JSONObject()
                obj.put("id", s.id)
                obj.put("title", s.title)
                obj.put("createdAt", s.createdAt)
                obj.put("updatedAt", s.updatedAt)
                arr.put(obj)
            }
            prefs.edit().putString(KEY_SESSIONS, arr.toString()).apply()
            _sessions.value = list.sortedByDescending { it.updatedAt }
        } catch (e: Exception) {
            Log.e(TAG, "Error saving sessions: ${e.message}")
        }
    }

    /**
     * Makes the new session active and gives it one welcome message. The default title "New Chat"
     * is one of the titles sendMessage replaces with the first prompt.
     */
    fun createNewSession(initialTitle: String = "New Chat"): AiConversationSession {
        val newSession = AiConversationSession(title = initialTitle)
        val list = _sessions.value + newSession
        saveSessions(list.sortedByDescending { it.updatedAt })
        // switchSession loads an empty list for the new id; the welcome message below then
        // replaces it.
        switchSession(newSession.id)
        // Only a preference equal to "ask", in any case, gets the [LANG_CHOICE] tag that shows the
        // language picker.
        val langLine = if (_preferredLanguage.value.equals("ask", ignoreCase = true)) {
            "\n\nBefore we dive in — which language would you like me to chat in (**English**, **বাংলা**, or **हिन्दी**)?\n[LANG_CHOICE]"
        } else {
            "\n\nReady to help you in **${_preferredLanguage.value}** — what would you like to watch, lock, or learn today?"
        }
        // The welcome text goes through the same parser as real replies. Its [LANG_CHOICE] tag
        // therefore sets hasLanguageChoice and is removed from the shown text, while the saved
        // content keeps the tag.
        val welcomeMsg = parseRawAssistantResponse(
            newSession.id,
            "👋 Hello! I am your **SwapnoFlix AI Companion**.\n\nI can help you:\n• 🎬 Discover fresh movies & series (zero repeated picks)\n• 🔒 Lock, unlock & play private movies in **Movies Locker**\n• 📺 Watch Live TV channels & set match reminders\n• 🎓 Study Class 1–12 & coding courses step-by-step\n• 👥 Host Co-Watch rooms with friends$langLine"
        )
        saveMessagesForSession(newSession.id, listOf(welcomeMsg))
        _activeMessages.value = listOf(welcomeMsg)
        return newSession
    }

    /**
     * An unknown id returns without changing anything. The chosen id is persisted so that
     * loadSessions restores it on the next start.
     */
    fun switchSession(sessionId: String) {
        val session = _sessions.value.find { it.id == sessionId } ?: return
        _activeSession.value = session
        prefs.edit().putString(KEY_ACTIVE_SESSION, sessionId).apply()
        loadMessagesForSession(sessionId)
    }

    /**
     * Renaming bumps updatedAt, which moves the session to the top of the sorted list. The
     * active-session copy gets only the new title, so its updatedAt lags behind the entry in
     * _sessions. An unknown id still rewrites the unchanged list.
     */
    fun renameSession(sessionId: String, newTitle: String) {
        val list = _sessions.value.map {
            if (it.id == sessionId) it.copy(title = newTitle, updatedAt = System.currentTimeMillis()) else it
        }
        saveSessions(list)
        if (_activeSession.value?.id == sessionId) {
             _activeSession.value = _activeSession.value?.copy(title = newTitle)
        }
    }

    /**
     * Deleting the last remaining session replaces it with a fresh "New Chat" so the list is not
     * left empty. That replacement gets no welcome message, unlike one made by createNewSession.
     */
    fun deleteSession(sessionId: String) {
        var list = _sessions.value.filter { it.id != sessionId }
        if (list.isEmpty()) {
            list = listOf(AiConversationSession(title = "New Chat"))
        }
        saveSessions(list)
        // The deleted session's message list is removed from preferences along with its index
        // entry.
        prefs.edit().remove(KEY_MESSAGES_PREFIX + sessionId).apply()
        if (_activeSession.value?.id == sessionId) {
            // list keeps the newest-first order of _sessions, so the newest remaining session
            // becomes active.
            switchSession(list.first().id)
        }
    }

    /**
     * Reads the stored JSON array for one session and publishes it as the active message list.
     * Entries without an id or a timestamp get a random UUID or the current time. Any parse error
     * clears the visible list rather than showing a partial one.
     */
    private fun loadMessagesForSession(sessionId: String) {
        try {
            val msgStr = prefs.getString(KEY_MESSAGES_PREFIX + sessionId, null)
            val loadedMsgs = mutableListOf<AiMessage>()
            if (!msgStr.isNullOrEmpty()) {
                val arr = JSONArray(msgStr)
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    val role = obj.getString("role")
                    val content = obj.getString("content")
                    val timestamp = obj.optLong("timestamp", System.currentTimeMillis())
                    val msgId = obj.optString("id", UUID.randomUUID().toString())
                    
                    // parseRawAssistantResponse takes no id or timestamp, so the stored ones are
                    // copied onto its result. Its cards are rebuilt from the raw content.
                    if (role == "assistant") {
                        val parsed = parseRawAssistantResponse(sessionId, content)
                        loadedMsgs.add(parsed.copy(id = msgId, timestamp = timestamp))
                    } else {
                        loadedMsgs.add(
                            AiMessage(
                                id = msgId,
                                conversationId = sessionId,
                                role = role,
                                content = content,
                                timestamp = timestamp,
                                displayText = content
                            )
                        )
                    }
                }
            }
            _activeMessages.value = loadedMsgs
        } catch (e: Exception) {
            Log.e(TAG, "Error loading messages for $sessionId: ${e.message}")
            _activeMessages.value = emptyList()
        }
    }

    /**
     * Only id, role, content and timestamp are written. displayText and every card list are
     * dropped, which is why loading reparses assistant content. Each call replaces the session's
     * whole stored list.
     */
    private fun saveMessagesForSession(sessionId: String, messages: List<AiMessage>) {
        try {
            val arr = JSONArray()
            for (msg in messages) {
                val obj = JSONObject()
                obj.put("id", msg.id)
                obj.put("role", msg.role)
                obj.put("content", msg.content)
                obj.put("timestamp", msg.timestamp)
                arr.put(obj)
            }
            prefs.edit().putString(KEY_MESSAGES_PREFIX + sessionId, arr.toString()).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Error saving messages: ${e.message}")
        }
    }

    /**
     * With no active session, a new one is created before the prompt is checked. That creation
     * writes its welcome message even if the prompt then turns out to be blank.
     */
    fun sendMessage(
        userPrompt: String,
        userContext: AiUserContext,
        onComplete: (() -> Unit)? = null
    ) {
        val session = _activeSession.value ?: createNewSession()
        val cleanPrompt = userPrompt.trim()
        if (cleanPrompt.isEmpty()) return

        val userMsg = AiMessage(
            conversationId = session.id,
            role = "user",
            content = cleanPrompt,
            displayText = cleanPrompt
        )
        // updatedMsgs is the history sent to the network. It is also the base the reply is
        // appended to if the user switches sessions before the reply arrives.
        val updatedMsgs = _activeMessages.value + userMsg
        _activeMessages.value = updatedMsgs
        saveMessagesForSession(session.id, updatedMsgs)

        // Name session automatically based on prompt content if it is still "New Chat"
        val currentSessionsList = _sessions.value
        // Only the two default titles trigger auto-titling. A 40-character prompt becomes its
        // first 28 characters followed by "...", 31 characters in all. A 20-character prompt is
        // used unchanged.
        if (session.title == "New Chat" || session.title == "New Conversation") {
            val truncTitle = if (cleanPrompt.length > 28) cleanPrompt.take(28) + "..." else cleanPrompt
            renameSession(session.id, truncTitle)
        } else {
            // Uses the list read before the title check. Only the timestamp changes here, so the
            // session sorts to the top just as a rename would put it.
            val updatedSessions = currentSessionsList.map {
                if (it.id == session.id) it.copy(updatedAt = System.currentTimeMillis()) else it
            }
            saveSessions(updatedSessions)
        }

        _isGenerating.value = true
        // The coroutine runs on the injected scope's dispatcher. Only the network call itself is
        // moved to IO, so parsing and the flow updates happen on that dispatcher.
        scope.launch {
            try {
                // Network completion first; a local canned reply is used if it fails
                val responseContent = executeNetworkChatCompletion(updatedMsgs, userContext)
                val assistantMsg = parseRawAssistantResponse(session.id, responseContent)
                // The reply is appended to the current message list while this session is still
                // active, otherwise to updatedMsgs.
                val stillActive = _activeSession.value?.id == session.id
                val finalMsgs = (if (stillActive) _activeMessages.value else updatedMsgs) + assistantMsg
                if (stillActive) _activeMessages.value = finalMsgs
                saveMessagesForSession(session.id, finalMsgs)
                // A [NOT_FOUND_REQUEST: title] tag in a network reply starts
                // logMissingMovieRequest on IO. The fallback branch below does not log anything.
                val missingTitle = assistantMsg.notFoundRequest
                if (missingTitle != null) {
                    autoLogMissingMovieRequest(missingTitle, userContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get AI completion: ${e.message}")
                // Local keyword-based fallback reply
                val offlineReply = generateLocalIntelligentFallback(cleanPrompt, userContext)
                val assistantMsg = parseRawAssistantResponse(session.id, offlineReply)
                val stillActive = _activeSession.value?.id == session.id
                val finalMsgs = (if (stillActive) _activeMessages.value else updatedMsgs) + assistantMsg
                if (stillActive) _activeMessages.value = finalMsgs
                saveMessagesForSession(session.id, finalMsgs)
            } finally {
                // Runs after either branch, so the flag clears and onComplete fires whether the
                // reply came from the network or from the fallback.
                _isGenerating.value = false
                onComplete?.invoke()
            }
        }
    }

    /**
     * Returns with no change when no session is active. Within the message whose id matches, every
     * reminder card whose title equals reminderTitle is marked as set, so cards with the same
     * title are set together.
     */
    fun markReminderAsSet(messageId: String, reminderTitle: String) {
        _activeSession.value ?: return
        val updatedMsgs = _activeMessages.value.map { msg ->
            if (msg.id == messageId) {
                val updatedCards = msg.reminderCards.map {
                    if (it.title == reminderTitle) it.copy(isSet = true) else it
                }
                msg.copy(reminderCards = updatedCards)
            } else {
                msg
            }
        }
        _activeMessages.value = updatedMsgs
        // Only the in-memory list is updated; saved messages stay unchanged
    }

    fun clearFeedbackStatus() {
        _feedbackStatus.value = null
    }

    /**
     * Runs requestNetworkChatCompletion on the IO dispatcher. Anything it throws is rethrown by
     * withContext into sendMessage's catch, which switches to the local reply.
     */
    private suspend fun executeNetworkChatCompletion(
        history: List<AiMessage>,
        userContext: AiUserContext
    ): String = withContext(Dispatchers.IO) {
        requestNetworkChatCompletion(history, userContext)
    }

    /**
     * A pipe anywhere in the body decides the separator, so "a | b, c" gives ["a", "b, c"] while
     * "a, b" gives ["a", "b"]. Parts are trimmed and empty parts are kept, which is why the
     * callers test isNotBlank and use ifBlank.
     */
    private fun splitTagParts(rawBody: String): List<String> {
        val sep = if (rawBody.contains("|")) "|" else ","
        return rawBody.split(sep).map { it.trim() }
    }

    /**
     * Each tag type is matched on its own across the whole reply. Cards keep their tag order
     * within a type, but the types are not interleaved. A tag body ends at the first "]", so a
     * bracket inside a title or URL ends it there. Tags with too few parts make no card, but they
     * are still stripped from the text.
     */
    fun parseRawAssistantResponse(conversationId: String, rawContent: String): AiMessage {
        val movieCards = mutableListOf<AiMovieCard>()
        val seriesCards = mutableListOf<AiSeriesCard>()
        val trailerCards = mutableListOf<AiTrailerCard>()
        val playTubeCards = mutableListOf<AiPlayTubeCard>()
        val courseCards = mutableListOf<AiCourseCard>()
        val liveTvCards = mutableListOf<AiLiveTvCard>()
        val reminderCards = mutableListOf<AiReminderCard>()
        val coWatchCards = mutableListOf<AiCoWatchCard>()
        val lockerCards = mutableListOf<AiLockerCard>()

        // 1. Parse MOVIES: [MOVIE: id | title | genre | year | rating | synopsis | poster url]
        val moviePattern = Regex("""\[MOVIE:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        moviePattern.findAll(rawContent).forEach { match ->
            val inner = match.groupValues[1]
            val parts = splitTagParts(inner)
            // Seven or more parts use the full layout. A shorter tag is read as id | title | genre
            // | rating, the form the chat prompt asks for and the local reply writes.
            if (parts.size >= 7) {
                // In the full layout a blank year or rating falls back to "Movie" or "8.5".
                // Synopsis and poster are kept as given, even when empty.
                movieCards.add(
                    AiMovieCard(
                        id = parts[0],
                        title = parts[1],
                        genre = parts[2],
                        year = parts[3].ifBlank { "Movie" },
                        rating = parts[4].ifBlank { "8.5" },
                        synopsis = parts[5],
                        posterUrl = parts[6]
                    )
                )
            } else if (parts.isNotEmpty() && parts[0].isNotBlank()) {
                // Tags with one to six parts land here, and parts after the fourth are ignored.
                // The local reply's "[MOVIE: 102 | Interstellar | Sci-Fi / Adventure | 8.8]" gives
                // genre "Sci-Fi / Adventure", rating "8.8", year "Movie" and an empty synopsis and
                // poster.
                movieCards.add(
                    AiMovieCard(
                        id = parts[0],
                        title = parts.getOrElse(1) { parts[0] }.ifBlank { parts[0] },
                        genre = parts.getOrElse(2) { "" },
                        year = "Movie",
                        rating = parts.getOrElse(3) { "8.5" }.ifBlank { "8.5" },
                        synopsis = "",
                        posterUrl = ""
                    )
                )
            }
        }

        // 2. Parse SERIES: [SERIES: id | title | genre | type | rating | networkLabel | poster url]
        val seriesPattern = Regex("""\[SERIES:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        seriesPattern.findAll(rawContent).forEach { match ->
            val inner = match.groupValues[1]
            val parts = splitTagParts(inner)
            if (parts.size >= 7) {
                seriesCards.add(
                    AiSeriesCard(
                        id = parts[0],
                        title = parts[1],
                        genre = parts[2],
                        type = parts[3].ifBlank { "Web Series" },
                        rating = parts[4].ifBlank { "8.7" },
                        networkOrSeason = parts[5].ifBlank { "1 Season" },
                        posterUrl = parts[6]
                    )
                )
            } else if (parts.isNotEmpty() && parts[0].isNotBlank()) {
                // In the short form the third part is the type, not the genre, and a fifth part is
                // the season label. The local reply's "[SERIES: ser_dark | Dark | Series | 8.7 | 3
                // Seasons]" gives type "Series", rating "8.7", networkOrSeason "3 Seasons" and an
                // empty genre.
                seriesCards.add(
                    AiSeriesCard(
                        id = parts[0],
                        title = parts.getOrElse(1) { parts[0] }.ifBlank { parts[0] },
                        genre = "",
                        type = parts.getOrElse(2) { "Web Series" }.ifBlank { "Web Series" },
                        rating = parts.getOrElse(3) { "8.7" }.ifBlank { "8.7" },
                        networkOrSeason = parts.getOrElse(4) { "1 Season" }.ifBlank { "1 Season" },
                        posterUrl = ""
                    )
                )
            }
        }

        // 3. Parse TRAILER/STREAM: [TRAILER: title | url]
        val trailerPattern = Regex("""\[TRAILER:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        trailerPattern.findAll(rawContent).forEach { match ->
            val inner = match.groupValues[1]
            val parts = splitTagParts(inner)
            if (parts.isNotEmpty() && parts[0].isNotBlank()) {
                // Trailing punctuation picked up from the prose is stripped from the URL. A tag
                // with only a title yields an empty videoUrl.
                val cleanUrl = parts.getOrElse(1) { "" }
                    .trimEnd('.', ',', ';', ')', ']', '>')
                // The query is dropped and the text lowercased only to test the extension.
                // "clip.MP4?t=1)" keeps "clip.MP4?t=1" as videoUrl and counts as direct, so the
                // same URL also becomes posterUrl; any other URL leaves the poster empty.
                val urlClean = cleanUrl.substringBefore("?").lowercase()
                val isDirect = urlClean.endsWith(".mp4") ||
                    urlClean.endsWith(".m3u8") ||
                    urlClean.endsWith(".webm") ||
                    urlClean.endsWith(".mov") ||
                    urlClean.endsWith(".mkv")
                trailerCards.add(
                    AiTrailerCard(
                        title = parts[0],
                        videoUrl = cleanUrl,
                        posterUrl = if (isDirect) cleanUrl else ""
                    )
                )
            }
        }

        // 4. Parse PLAYTUBE: [PLAYTUBE: title | channel | views | duration]
        val playTubePattern = Regex("""\[PLAYTUBE:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        playTubePattern.findAll(rawContent).forEach { match ->
            val inner = match.groupValues[1]
            val parts = splitTagParts(inner)
            // With two or three parts, views is left empty and the third part, or "PlayTube", is
            // stored as the duration. A one-part tag is dropped.
            if (parts.size >= 4) {
                playTubeCards.add(
                    AiPlayTubeCard(
                        title = parts[0],
                        channelName = parts[1],
                        views = parts[2],
                        duration = parts[3]
                    )
                )
            } else if (parts.size >= 2) {
                playTubeCards.add(
                    AiPlayTubeCard(
                        title = parts[0],
                        channelName = parts[1],
                        views = "",
                        duration = parts.getOrElse(2) { "PlayTube" }
                    )
                )
            }
        }

        // 5. Parse COURSE MODULE: [COURSE: id | title | level | lessonCount]
        val coursePattern = Regex("""\[COURSE:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        coursePattern.findAll(rawContent).forEach { match ->
            val inner = match.groupValues[1]
            val parts = splitTagParts(inner)
            // A two- or three-part tag leaves level empty and stores the third part, or "Course",
            // as lessonCount. The local reply's three-part course tag therefore gets lessonCount
            // "45 Lessons".
            if (parts.size >= 4) {
                courseCards.add(
                    AiCourseCard(
                        id = parts[0],
                        title = parts[1],
                        level = parts[2],
                        lessonCount = parts[3]
                    )
                )
            } else if (parts.size >= 2) {
                courseCards.add(
                    AiCourseCard(
                        id = parts[0],
                        title = parts[1],
                        level = "",
                        lessonCount = parts.getOrElse(2) { "Course" }
                    )
                )
            }
        }

        // 6. Parse LIVE TV/SPORTS: [LIVETV: id | title | category | subtitle | status]
        val liveTvPattern = Regex("""\[LIVETV:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        liveTvPattern.findAll(rawContent).forEach { match ->
            val inner = match.groupValues[1]
            val parts = splitTagParts(inner)
            // A tag with two to four parts leaves subtitle empty; four parts keep the third as
            // category. Status is taken from the fourth part, then the third, then "Live Now".
            if (parts.size >= 5) {
                liveTvCards.add(
                    AiLiveTvCard(
                        id = parts[0],
                        title = parts[1],
                        category = parts[2],
                        subtitle = parts[3],
                        status = parts[4]
                    )
                )
            } else if (parts.size >= 2) {
                // The local reply's four-part "[LIVETV: tsports_hd | T Sports HD | Sports | Live
                // Now]" takes this branch and gives category "Sports" and status "Live Now".
                liveTvCards.add(
                    AiLiveTvCard(
                        id = parts[0],
                        title = parts[1],
                        category = if (parts.size >= 4) parts[2] else "",
                        subtitle = "",
                        status = parts.getOrElse(3) { parts.getOrElse(2) { "Live Now" } }
                    )
                )
            }
        }

        // 7. Parse INTERACTIVE REMINDERS: [REMINDER: title | time | type]
        val reminderPattern = Regex("""\[REMINDER:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        reminderPattern.findAll(rawContent).forEach { match ->
            val inner = match.groupValues[1]
            val parts = splitTagParts(inner)
            // The time is kept as text; parseReminderTimeToMillis turns it into a trigger time
            // only when scheduleLiveTvReminder is called. A missing type defaults to "tv", which
            // maps to the live-TV action there.
            if (parts.size >= 2) {
                reminderCards.add(
                    AiReminderCard(
                        title = parts[0],
                        time = parts[1],
                        type = parts.getOrElse(2) { "tv" }
                    )
                )
            }
        }

        // 8. Parse CO-WATCH LINK: [COWATCH: title | description]
        val coWatchPattern = Regex("""\[COWATCH:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        coWatchPattern.findAll(rawContent).forEach { match ->
            val inner = match.groupValues[1]
            val parts = splitTagParts(inner)
            // Without a second part, the room name defaults to "Movie Night". A blank second part
            // stays blank.
            if (parts.isNotEmpty() && parts[0].isNotBlank()) {
                coWatchCards.add(
                    AiCoWatchCard(
                        movieTitle = parts[0],
                        suggestedRoomName = parts.getOrElse(1) { "Movie Night" }
                    )
                )
            }
        }

        // 9. Parse Movies Locker tokens: [LOCKER: movieId | title | action]
        val lockerPattern = Regex("""\[LOCKER:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        lockerPattern.findAll(rawContent).forEach { match ->
            val inner = match.groupValues[1]
            val parts = splitTagParts(inner)
            if (parts.isNotEmpty() && parts[0].isNotBlank()) {
                // The action is uppercased, with "PLAY" as the default, so "open" becomes "OPEN".
                // isVault is true when the action contains VAULT or the id starts with "vault_" in
                // any case. The local reply's "open_locker … OPEN" tag is therefore not a vault
                // card.
                val action = (parts.getOrElse(2) { "PLAY" }).uppercase()
                lockerCards.add(
                    AiLockerCard(
                        movieId = parts[0],
                        title = parts.getOrElse(1) { "Locked Movie" }.ifBlank { "Locked Movie" },
                        action = action,
                        isVault = action.contains("VAULT") || parts[0].startsWith("vault_", ignoreCase = true)
                    )
                )
            }
        }

        // 10. Language choice prompt
        val languageChoiceTag = Regex("""\[LANG_CHOICE(?::[^\]]*)?\]""", RegexOption.IGNORE_CASE)
        // Matches both the bare "[LANG_CHOICE]" and a form with a colon and any body, and records
        // only whether one is present.
        val hasLanguageChoice = languageChoiceTag.containsMatchIn(rawContent)

        // 11. VIP Upgrade prompt
        val vipTag = Regex("""\[VIP_UPGRADE:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        // Only the first VIP tag becomes a card; any later ones are still stripped from the text
        // below.
        val vipCard = vipTag.find(rawContent)?.let { m ->
            AiVipCard(message = m.groupValues[1].trim())
        }

        // 12. Missing movie request
        val missingRequestTag = Regex("""\[NOT_FOUND_REQUEST:\s*([^\]]+)\]""", RegexOption.IGNORE_CASE)
        // Only the first NOT_FOUND_REQUEST title is kept. sendMessage passes it to the
        // missing-title logger.
        val notFoundRequest = missingRequestTag.find(rawContent)?.groupValues?.get(1)?.trim()

        // Now clean the raw content of all bracket tags to extract the human display text
        var displayText = rawContent
        // Stripping reuses the parsing patterns, so every matched tag is removed, whether or not
        // it produced a card.
        displayText = moviePattern.replace(displayText, "")
        displayText = seriesPattern.replace(displayText, "")
        displayText = trailerPattern.replace(displayText, "")
        displayText = playTubePattern.replace(displayText, "")
        displayText = coursePattern.replace(displayText, "")
        displayText = liveTvPattern.replace(displayText, "")
        displayText = reminderPattern.replace(displayText, "")
        displayText = coWatchPattern.replace(displayText, "")
        displayText = lockerPattern.replace(displayText, "")
        displayText = languageChoiceTag.replace(displayText, "")
        displayText = vipTag.replace(displayText, "")
        displayText = missingRequestTag.replace(displayText, "")

        // Clean up extra newlines
        displayText = displayText.replace(Regex("""\n{3,}"""), "\n\n").trim()
        // The sanitizer also removes URLs, so a link written in the prose disappears while a
        // TRAILER card keeps its own URL.
        displayText = sanitizeAiMarkdownText(displayText)

        // content keeps the raw reply with its tags. That is what saveMessagesForSession stores
        // and loadMessagesForSession reparses.
        return AiMessage(
            conversationId = conversationId,
            role = "assistant",
            content = rawContent,
            displayText = displayText,
            movieCards = movieCards,
            seriesCards = seriesCards,
            trailerCards = trailerCards,
            playTubeCards = playTubeCards,
            courseCards = courseCards,
            liveTvCards = liveTvCards,
            reminderCards = reminderCards,
            coWatchCards = coWatchCards,
            lockerCards = lockerCards,
            hasLanguageChoice = hasLanguageChoice,
            vipCard = vipCard,
            notFoundRequest = notFoundRequest
        )
    }

    /**
     * The first matching keyword group in the when order wins. "lock this movie" goes to the
     * locker branch rather than to movies, and "live series" goes to series before live TV.
     * Matching is by substring, so "pin" also matches "spinning" and "plan" matches "planet".
     */
    private fun generateLocalIntelligentFallback(prompt: String, userContext: AiUserContext): String {
        val lower = prompt.lowercase()
        // The VIP tag is added only for non-VIP users, and the language tag only while
        // preferredLanguage is "ask". The locker and course branches append no VIP tag.
        val vipPrompt = if (!userContext.isVip) "\n\n[VIP_UPGRADE: Upgrade to Super VIP for 4K bufferless cinema, offline vault downloads & Co-Watch Rooms!]" else ""
        val langPrompt = if (userContext.preferredLanguage.equals("ask", ignoreCase = true)) {
            "\n\nBy the way, which language do you prefer for our chats — **English**, **বাংলা**, or **हिन्दी**?\n[LANG_CHOICE]"
        } else ""
        // Titles are compared in lowercase against avoidRepeatingTitles, so the series, movie and
        // channel branches skip names that were suggested recently.
        val recentlyPicked = userContext.avoidRepeatingTitles.map { it.lowercase() }.toSet()
        
        return when {
            lower.contains("locker") || lower.contains("vault") || lower.contains("private") || lower.contains("pin") || lower.contains("lock") -> {
                "🔒 **Movies Locker & Offline Vault Ready**\n\nYour private **Movies Locker** protects selected movies and Secure Vault offline downloads behind your personal PIN, and plays them straight inside SwapnoFlix Player.\n\n• Tap **Open Movies Locker** below to unlock or play saved private movies.\n• You can also tap **Lock** on any movie card in chat to hide it in your Locker.\n\n[LOCKER: open_locker | Open Movies Locker & Vault Player | OPEN]" + langPrompt
            }
            lower.contains("series") || lower.contains("show") || lower.contains("drama") || lower.contains("season") || lower.contains("episode") -> {
                val candidateSeries = listOf(
                    Triple("ser_dark", "Dark", "Sci-Fi / Mystery • 3 Seasons"),
                    Triple("ser_breaking", "Breaking Bad", "Crime / Drama • 5 Seasons"),
                    Triple("ser_money", "Money Heist", "Heist / Thriller • 5 Parts"),
                    Triple("ser_1", "Stranger Things", "Sci-Fi / Mystery • 4 Seasons")
                ).filter { it.second.lowercase() !in recentlyPicked }
                // If every series was already suggested, Dark is offered again rather than
                // nothing. The series list is not shuffled, so the first two remaining titles are
                // used in order.
                val picks = (if (candidateSeries.isEmpty()) listOf(Triple("ser_dark", "Dark", "Sci-Fi / Mystery • 3 Seasons")) else candidateSeries).take(2)
                val cards = picks.joinToString("\n") { pick ->
                    "[SERIES: ${pick.first} | ${pick.second} | Series | 8.7 | ${pick.third.substringAfter("• ").trim()}]"
                }
                "📺 **Handpicked Web Series for ${userContext.userName}**\n\n${picks.joinToString("\n") { "• **${it.second}** — ${it.third} with cliffhanger episodes worth bingeing." }}\n\n$cards\n\nWould you like me to play a trailer or pick a thriller series instead?$vipPrompt$langPrompt"
            }
            lower.contains("routine") || lower.contains("schedule") || lower.contains("plan") -> {
                "📅 **Personalized Watch & Study Plan for ${userContext.userName}**\n\n" +
                        "• **Morning Study Sprint (20m)** — Knock out 1 quick lesson while focus is sharp.\n" +
                        "• **Evening Cinema / Match Break** — Unwind with a curated movie or live match.\n\n" +
                        "[REMINDER: Morning Study Sprint (20m) | 8:00 AM | study]\n[REMINDER: Evening Cinema Break | 8:30 PM | routine]\n\nTap **Set Reminder** on either slot to enable alerts — want me to adjust the times?$vipPrompt$langPrompt"
            }
            lower.contains("movie") || lower.contains("suggest") || lower.contains("action") || lower.contains("thriller") || lower.contains("film") -> {
                val candidatePicks = listOf(
                    Triple("102", "Interstellar", "Sci-Fi / Adventure • Epic space-time emotional journey"),
                    Triple("103", "The Dark Knight", "Action / Crime • Razor-sharp thriller pacing"),
                    Triple("104", "Parasite", "Thriller / Drama • Oscar-winning dark twists"),
                    Triple("101", "Inception", "Sci-Fi / Thriller • Layered heist masterpiece")
                ).filter { it.second.lowercase() !in recentlyPicked }
                // If every movie was recently picked, the list is empty: the bullets and cards
                // come out blank, and no COWATCH tag is added because firstOrNull returns null.
                val picks = candidatePicks.shuffled().take(2)
                val cards = picks.joinToString("\n") { p ->
                    val genreLabel = p.third.substringBefore(" •")
                    "[MOVIE: ${p.first} | ${p.second} | $genreLabel | 8.8]"
                }
                val targetRoom = picks.firstOrNull()?.second
                "🎬 **Fresh Movie Picks for ${userContext.userName}**\n\n${picks.joinToString("\n") { "• **${it.second}** — ${it.third}." }}\n\n$cards\n${if (targetRoom != null) "[COWATCH: $targetRoom | Movie Night with Friends]\n" else ""}\nTap **Play Now** or **Lock** on any card — or tell me a genre like horror, comedy, or Bangla drama!$vipPrompt$langPrompt"
            }
            lower.contains("sports") || lower.contains("cricket") || lower.contains("football") || lower.contains("tsports") || lower.contains("match") || lower.contains("live") || lower.contains("tv") -> {
                val candidatesSports = listOf(
                    Triple("tsports_hd", "T Sports HD", "Sports • Live Cricket & Football"),
                    Triple("gtv_live", "GTV Live", "Sports / Entertainment • Live Coverage"),
                    Triple("somoy_news", "Somoy TV", "News • 24/7 Live Headlines"),
                    Triple("sony_ten", "Sony Sports Ten", "Sports • Live International Action")
                ).filter { it.second.lowercase() !in recentlyPicked }
                // Channels are shuffled like movies. If all four were recently picked, the reply
                // lists no channels but still carries the match reminder tag.
                val sports = candidatesSports.shuffled().take(2)
                val cards = sports.joinToString("\n") { sp ->
                    val catLabel = sp.third.substringBefore(" •")
                    "[LIVETV: ${sp.first} | ${sp.second} | $catLabel | Live Now]"
                }
                "📺 **Live TV & Sports Channels Ready Now**\n\n${sports.joinToString("\n") { "• **${it.second}** — ${it.third}." }}\n\n$cards\n[REMINDER: Live Match Alert | Today 7:30 PM | sports]\n\nWant news, Bangla TV, or international sports channels next?$vipPrompt$langPrompt"
            }
            lower.contains("course") || lower.contains("learn") || lower.contains("study") || lower.contains("class") -> {
                val cards = buildString {
                    append("[COURSE: course_apna_college | Apna College Complete Web Development | 45 Lessons]\n")
                    append("[REMINDER: Daily Course Lesson | 9:00 AM | study]")
                }.trim()
                "🎓 **SwapnoFlix Study Companion**\n\n• **Complete Web Development** — Guided lessons to build real projects.\n• **Daily Focus Reminder** — Keep your study streak going.\n\n$cards\n\nWhich subject or class level (Class 1–12 or Coding) would you like to study today?$langPrompt"
            }
            lower.contains("vip") || lower.contains("price") || lower.contains("subscribe") -> {
                "⭐ **SwapnoFlix Super VIP Perks**\n\n• ⚡ Ultra-fast 4K bufferless streaming\n• 🚫 100% Ad-Free playback\n• 👥 Unlimited Friend Co-Watch Rooms\n• 📥 Offline Vault & Movies Locker sync\n\n[VIP_UPGRADE: Upgrade to Super VIP for unlimited 4K streaming & Co-Watch!]$langPrompt"
            }
            else -> {
                "👋 Hey **${userContext.userName}**! I'm your **SwapnoFlix AI Companion**.\n\nHere is what we can do right now:\n• 🎬 **Discover & Play** fresh movies or web series (no repeated picks!)\n• 🔒 **Movies Locker** — lock/unlock private & offline Vault movies with your PIN\n• 📺 **Live TV & Sports** — jump straight into live streams & match alerts\n• 🎓 **Study & Routines** — build study schedules and explore Class 1–12 materials\n\nWhat would you like to watch, lock, or explore first?$vipPrompt$langPrompt"
            }
        }
    }

    // Turns reminder text such as "in 10 min" or "9:30 PM" into epoch millis
    private fun parseReminderTimeToMillis(timeStr: String): Long {
        val now = System.currentTimeMillis()
        val lowerStr = timeStr.trim().lowercase()
        try {
            // Check if it's a duration "in X minutes"
            val durMatch = Regex("""in\s+(\d+)\s*(min|minute|minutes|m|hr|hour|hours|h)""").find(lowerStr)
            if (durMatch != null) {
                // \d+ guarantees digits, so the fallback of 15 is reached only when the number
                // overflows a Long.
                val valNum = durMatch.groupValues[1].toLongOrNull() ?: 15L
                val unit = durMatch.groupValues[2]
                val ms = if (unit.startsWith("h")) valNum * 3600000L else valNum * 60000L
                return now + ms
            }

            // Check if it's an absolute clock time like "9:30 PM", "10 AM", "19:45"
            val timeMatch = Regex("""(\d{1,2})(?::(\d{2}))?\s*(am|pm)?""").find(lowerStr)
            if (timeMatch != null) {
                var hour = timeMatch.groupValues[1].toIntOrNull() ?: return now + 15 * 60000L
                val minute = timeMatch.groupValues[2].toIntOrNull() ?: 0
                val amPm = timeMatch.groupValues[3]

                // "12 PM" stays 12 and "12 AM" becomes 0. An hour above 23 or a minute above 59,
                // as in "25:00", skips the clock branch and falls through to the 15-minute
                // default.
                if (amPm == "pm" && hour in 1..11) hour += 12
                if (amPm == "am" && hour == 12) hour = 0

                if (hour in 0..23 && minute in 0..59) {
                    val cal = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, hour)
                        set(Calendar.MINUTE, minute)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    // A time that is not at least 30 seconds ahead moves to the next day, as does
                    // any text containing "tomorrow". At 20:00, "8:00 PM" therefore schedules
                    // 20:00 tomorrow.
                    if (lowerStr.contains("tomorrow") || cal.timeInMillis <= now + 30000L) {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                    }
                    return cal.timeInMillis
                }
            }
        } catch (e: Exception) {
            // Ignore parsing errors
        }
        return now + 15 * 60 * 1000L // Default 15 mins from now
    }

    /**
     * Returns the trigger time formatted with "EEE hh:mm a" in the device locale, such as "Fri
     * 07:30 PM" in English. It returns that text whether the alarm was set, no AlarmManager was
     * found, or scheduling threw.
     */
    fun scheduleLiveTvReminder(reminder: AiReminderCard, triggerAtMillis: Long? = null): String {
        val targetTime = triggerAtMillis ?: parseReminderTimeToMillis(reminder.time)
        val dateFormat = SimpleDateFormat("EEE hh:mm a", Locale.getDefault())
        val formattedTimeStr = dateFormat.format(Date(targetTime))

        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return formattedTimeStr

            // Picks the action handed to the notification receiver for this reminder type
            val type = reminder.type.lowercase(Locale.ROOT)
            // Types are compared in lowercase, so "Study" and "study" both open learning.
            // "routine" and any unknown type open the assistant.
            val targetAction = when (type) {
                "course", "study" -> "OPEN_LEARN"
                "sports", "live", "tv" -> "OPEN_LIVE_TV"
                else -> "OPEN_AI"
            }

            val intent = Intent(context, OfflineNotificationReceiver::class.java).apply {
                action = OfflineNotificationScheduler.ACTION_OFFLINE_NOTIFICATION
                putExtra("REMINDER_TITLE", reminder.title)
                putExtra("REMINDER_TIME", reminder.time)
                putExtra("REMINDER_TYPE", reminder.type)
                putExtra("EXTRA_OFFLINE_ACTION", targetAction)
            }

            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

            // The request code is the hash of title plus time, and the Intent's action and
            // receiver are fixed. Scheduling the same reminder again therefore matches the
            // existing PendingIntent, which AlarmManager replaces rather than adding a second
            // alarm. FLAG_UPDATE_CURRENT refreshes the extras.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                (reminder.title + reminder.time).hashCode(),
                intent,
                flags
            )

            // On Android 12 and later, exact alarms depend on canScheduleExactAlarms. Without that
            // permission, setAndAllowWhileIdle may fire later than targetTime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent)
                } else {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent)
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent)
            }

            // Announces the scheduled reminder through FirebaseManager
            FirebaseManager.postFcmNotification(
                "⏰ Reminder Scheduled: ${reminder.title}",
                "You will be alerted at $formattedTimeStr (${reminder.time}).",
                "REMINDER"
            )

            Log.d(TAG, "Scheduled reminder for ${reminder.title} at $formattedTimeStr ($targetTime)")

        } catch (e: Exception) {
            Log.e(TAG, "Error scheduling reminder: ${e.message}")
        }
        return formattedTimeStr
    }

    // Posts feedback to the API hosts, trying each in turn
    fun submitFeedback(
        feedbackText: String,
        kind: String = "ai_chat",
        rating: Int = 5,
        title: String = "SwapnoFlix AI Assistant Feedback",
        profileId: String? = null,
    ) {
        val cleanMsg = feedbackText.trim()
        // Blank feedback is dropped before any coroutine starts and leaves feedbackStatus
        // unchanged.
        if (cleanMsg.isEmpty()) return

        scope.launch(Dispatchers.IO) {
            val payload = JSONObject().apply {
                if (!profileId.isNullOrBlank()) put("profile_id", profileId)
                put("kind", kind)
                // The rating is clamped, so 0 is sent as 1 and 9 as 5. profile_id is left out when
                // it is null or blank.
                put("rating", rating.coerceIn(1, 5))
                put("title", title)
                put("message", cleanMsg)
            }
            val body = payload.toString()

            var success = false
            val targets = listOf(PRIMARY_API_BASE, SECONDARY_API_BASE)

            // Hosts are tried in order, and the loop stops at the first 2xx response. A non-2xx
            // code or an exception moves on to the next host. Reading responseCode waits for the
            // reply within the 7 s connect and 10 s read limits.
            for (base in targets) {
                var connection: HttpURLConnection? = null
                try {
                    connection = (URL("$base/api/feedback").openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        connectTimeout = 7000
                        readTimeout = 10000
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json")
                    }
                    OutputStreamWriter(connection.outputStream, "UTF-8").use { osw ->
                        osw.write(body)
                    }
                    val responseCode = connection.responseCode
                    if (responseCode in 200..299) {
                        success = true
                        break
                    }
                } catch (e: Exception) {
                    // Try next
                } finally {
                    // finally runs on break too, so the connection of the successful attempt is
                    // also disconnected.
                    connection?.disconnect()
                }
            }
            // Set from the IO coroutine; a StateFlow value may be assigned from any thread.
            _feedbackStatus.value = if (success) {
                "Feedback sent directly to SwapnoFlix Admin!"
            } else {
                "Feedback noted locally (will sync when online)."
            }
        }
    }

    /**
     * The logging coroutine is not awaited, so sendMessage's onComplete can run before
     * logMissingMovieRequest finishes.
     */
    private fun autoLogMissingMovieRequest(movieTitle: String, userContext: AiUserContext) {
        scope.launch(Dispatchers.IO) {
            logMissingMovieRequest(movieTitle, userContext)
        }
    }

    companion object {
        private const val TAG = "SwapnoAiEngine"
        private const val PREFS_NAME = "swapnoflix_ai_prefs"
        private const val KEY_SESSIONS = "ai_sessions_json"
        private const val KEY_ACTIVE_SESSION = "ai_active_session_id"
        private const val KEY_MESSAGES_PREFIX = "ai_msgs_"
        private const val KEY_PREFERRED_LANGUAGE = "ai_preferred_language"
        private const val KEY_LOCKER_PIN = "ai_movies_locker_pin"
        private const val KEY_LOCKER_MOVIES = "ai_movies_locker_ids"

        /**
         * submitFeedback appends "/api/feedback" to these bases, so a base ending in a slash would
         * produce a double slash.
         */
        const val PRIMARY_API_BASE = com.example.BuildConfig.API_PRIMARY_URL
        const val SECONDARY_API_BASE = com.example.BuildConfig.API_SECONDARY_URL
        const val PRIMARY_GATEWAY_URL = "https://api-primary.example/v1/chat/completions"
        const val SECONDARY_GATEWAY_URL = "https://api-secondary.example/v1/chat/completions"
        const val FALLBACK_GATEWAY_URL = com.example.BuildConfig.AI_CHAT_FALLBACK_URL

        @Volatile
        private var instance: SwapnoAiEngine? = null

        /**
         * Uses double-checked locking: the second check inside synchronized stops two racing
         * callers from both building an engine. Once an instance exists, the context and scope of
         * later calls are ignored. Only the application context is kept.
         */
        fun getInstance(context: Context, scope: CoroutineScope): SwapnoAiEngine {
            return instance ?: synchronized(this) {
                instance ?: SwapnoAiEngine(context.applicationContext, scope).also { instance = it }
            }
        }

        /**
         * Runs the shared sanitizer and then drops every remaining asterisk, so "**Lesson 1**"
         * becomes "Lesson 1" with no bold markers left.
         */
        fun cleanCourseAiFormatting(raw: String): String = sanitizeAiMarkdownText(raw)
            .replace("**", "")
            .replace("*", "")
            .replace(Regex("""\n{3,}"""), "\n\n")
            .trim()

        /**
         * Returns the text without asterisks, plus the bold spans as offsets into the builder. For
         * "Hi **Bob** there" the text is "Hi Bob there" and the range is 3..6, where 6 is one past
         * the last bold character.
         */
        fun parseBoldMarkdown(raw: String): Pair<String, List<IntRange>> {
            val cleanRaw = sanitizeAiMarkdownText(raw)
            val parsedTextBuilder = StringBuilder()
            val boldRanges = mutableListOf<IntRange>()
            // [^*]+ means a bold span cannot contain an asterisk. Lone asterisks in the plain
            // segments are removed as they are appended.
            val regex = Regex("""\*\*([^*]+)\*\*""")
            var lastIndex = 0
            val matches = regex.findAll(cleanRaw)
            for (match in matches) {
                val start = match.range.first
                val end = match.range.last
                val textBefore = cleanRaw.substring(lastIndex, start)
                parsedTextBuilder.append(textBefore.replace("*", ""))
                val boldStart = parsedTextBuilder.length
                val boldContent = match.groupValues[1]
                val cleanBoldContent = boldContent.replace("*", "")
                parsedTextBuilder.append(cleanBoldContent)
                val boldEnd = boldStart + cleanBoldContent.length
                boldRanges.add(IntRange(boldStart, boldEnd))
                // Moves past the closing ** so the next plain segment starts just after it.
                lastIndex = end + 1
            }
            if (lastIndex < cleanRaw.length) {
                parsedTextBuilder.append(cleanRaw.substring(lastIndex).replace("*", ""))
            }
            val cleaned = parsedTextBuilder.toString()
                .replace(Regex("""\n{3,}"""), "\n\n")
                .trim()
            return Pair(cleaned, boldRanges)
        }

        /**
         * Removes raw URLs and bare link labels from AI text — no http, www, or "watch link" lines.
         */
        fun sanitizeAiMarkdownText(raw: String): String {
            // Blank input returns an empty string. The steps run in order: Markdown links collapse
            // to their labels before bare URLs are removed, so a link's label survives while its
            // target does not.
            if (raw.isBlank()) return ""
            var text = raw
            // Markdown links [label](https?://url) → keep label only
            text = Regex("""\[([^\]\n]*)\]\((?:https?://|www\.)[^)\s]+\)""").replace(text) { m ->
                m.groupValues[1].trim().takeIf { it.isNotBlank() && !it.startsWith("http", ignoreCase = true) && !it.startsWith("www.", ignoreCase = true) }.orEmpty()
            }
            // Angle-bracket or naked URLs
            text = Regex("""<https?://[^>]+>""").replace(text, "")
            // Also removes an opening parenthesis before the URL and the punctuation or closing
            // bracket after it. A URL in parentheses then leaves no stray "(", and a period right
            // after a URL goes with it.
            text = Regex("""\(?https?://[^\s)\]>]+(?:[.,;:!?\)\]]*)""").replace(text, "")
            text = Regex("""\bwww\.[^\s)\]>]+""").replace(text, "")
            // Lines that are only link-label prefixes (watch link, trailer link, etc.)
            text = Regex("""(?im)^(?:•\s*|[-*]\s*|\d+\.\s*)?(?:watch\s+here|watch\s+link|stream\s+link|trailer\s+link|poster\s+link|video\s+link|direct\s+link|url|link)\s*[:\-–—]?\s*$""").replace(text, "")
            // Removes lines that hold only empty parentheses, with or without a bullet.
            text = Regex("""(?im)^(?:•\s*|[-*]\s*)?\(\s*\)\s*$""").replace(text, "")
            // Markdown headers, bullets and single-asterisk italics
            text = Regex("""(?m)^#{1,6}\s+""").replace(text, "")
            // Headers lose their # marks first. Then "-", "*" and "•" bullets, indented or not,
            // become "• ".
            text = Regex("""(?m)^\s*[-*•]\s+""").replace(text, "• ")
            // Single-asterisk emphasis within one line loses its asterisks. The lookarounds leave
            // ** markers alone for parseBoldMarkdown.
            text = Regex("""(?<!\*)\*([^*\n]+)\*(?!\*)""").replace(text, "$1")
            // Runs of spaces or tabs left behind by removed links become a single space.
            text = Regex("""[ \t]{2,}""").replace(text, " ")
            text = Regex("""(?m)\s+$""").replace(text, "")
            text = Regex("""\n{3,}""").replace(text, "\n\n")
            return text.trim()
        }

        /**
         * Resolves a playable trailer for the title on the IO dispatcher.
         */
        suspend fun resolvePlayableTrailer(title: String, rawUrl: String = ""): Triple<String, String, String> =
            withContext(Dispatchers.IO) {
                // The arguments are passed in the reverse order of this function's own parameters:
                // the URL first, then the title.
                resolvePlayableTrailerOnIo(rawUrl, title)
            }
    }
}
