/*
 * Builds a chat-completion request from the conversation history and user context, posts it to a
 * list of gateway endpoints in turn, and returns the reply text from the first endpoint that
 * answers with a choice. A StringBuilder assembles one system prompt: language rules picked by the
 * stored preference and the number of user turns, then formatting, no-URL and anti-repetition
 * rules, profile facts, optional locker and catalog sections, and the action-tag formats. That
 * prompt and at most the last 12 history messages form the JSON messages array, wrapped with the
 * model name and sampling settings. Failed endpoints are logged, and an exception is thrown only
 * after every endpoint has been tried.
 */
package com.example.data

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sent as the "model" field of every request body.
 */
internal const val AI_GATEWAY_MODEL = "swapnoflix-smart-ai"

/**
 * Does blocking HttpURLConnection I/O, so on Android it must run off the main thread. Each
 * message's role string goes to the API unchanged.
 */
internal fun requestNetworkChatCompletion(history: List<AiMessage>, userContext: AiUserContext): String {
    val messagesArray = JSONArray()
    // Counts user turns over the whole history, not just the 12 messages sent. For example, [user,
    // assistant] gives 1, which still counts as the opening turn below.
    val userTurnCount = history.count { it.role == "user" }
    // A blank or whitespace-only preference becomes "ask", and trimming turns " English " into
    // "English".
    val selectedLang = userContext.preferredLanguage.trim().ifBlank { "ask" }
    val systemPrompt = StringBuilder()
    systemPrompt.append("You are SwapnoFlix AI Companion — a warm, attentive, super friendly movie, Live TV, sports, Movies Locker & study buddy.\n")
    systemPrompt.append("Speak naturally like a knowledgeable friend. Keep answers clean, structured, and joyful.\n\n")
    
    systemPrompt.append("=== LANGUAGE & CONVERSATION STYLE ===\n")
    // The language question and the [LANG_CHOICE] tag are requested only in "ask" mode while there
    // are 0 or 1 user turns.
    if (selectedLang.equals("ask", ignoreCase = true) && userTurnCount <= 1) {
        systemPrompt.append("- This is the start of a new conversation and language preference isn't locked yet.\n")
        systemPrompt.append("- Warmly answer the user's message first, AND kindly ask which language they prefer for our chat (e.g., English, বাংলা / Bangla, हिन्दी / Hindi) and include [LANG_CHOICE] on its own line.\n")
    } else if (selectedLang.equals("ask", ignoreCase = true) || selectedLang.equals("Auto", ignoreCase = true)) {
        systemPrompt.append("- Match the user's language (English, বাংলা, हिन्दी, or Tanglish/Banglish) warmly and naturally.\n")
    } else {
        // Any other preference is inserted into the prompt as written.
        systemPrompt.append("- ALWAYS converse in $selectedLang (unless the user explicitly writes this message in another language and asks to switch).\n")
    }

    systemPrompt.append("- Format answers neatly:\n")
    systemPrompt.append("  1) Short warm greeting (1 line).\n")
    systemPrompt.append("  2) Clean bulleted recommendations using '• **Title** — brief compelling reason tailored to their taste'.\n")
    systemPrompt.append("  3) Friendly follow-up question asking what vibe/genre or action they'd like next.\n\n")

    systemPrompt.append("=== STRICT ZERO-RAW-URL RULE ===\n")
    systemPrompt.append("- NEVER write or list raw http://, https://, www., CDN links, or markdown [title](url) links anywhere in your reply.\n")
    systemPrompt.append("- NEVER print 'Watch here:', 'Link:', or raw stream/poster/trailer URLs in text.\n")
    systemPrompt.append("- The app automatically renders rich clickable poster cards & video players from the structured action tags below.\n\n")

    systemPrompt.append("=== ANTI-REPETITION RULE ===\n")
    // The section header above is always written, but the title list appears only when there is
    // something to list.
    if (userContext.avoidRepeatingTitles.isNotEmpty()) {
        systemPrompt.append("- NEVER repeat these recently shown titles unless the user specifically asks about one again: ")
        // distinct() runs before take(40), so up to 40 unique titles are listed, in order of first
        // occurrence.
        systemPrompt.append(userContext.avoidRepeatingTitles.distinct().take(40).joinToString(", "))
        systemPrompt.append(".\n")
    }
    systemPrompt.append("- Give fresh, diverse picks matched to the user's prompt instead of repeating the same top few items.\n\n")

    systemPrompt.append("=== USER PROFILE MEMORY ===\n")
    systemPrompt.append("Name: ${userContext.userName}, Subscription: ${if (userContext.isVip) "SUPER VIP ACTIVE" else "FREE TIER (gently suggest Super VIP when helpful via [VIP_UPGRADE: short reason])"}.\n")
    // Each profile line from here on appears only when its list is non-empty or its summary is
    // non-blank.
    if (userContext.recentMovies.isNotEmpty()) {
        systemPrompt.append("Watch History: ").append(userContext.recentMovies.joinToString(", ")).append(".\n")
    }
    if (userContext.favoriteGenres.isNotEmpty()) {
        systemPrompt.append("Favorite Genres: ").append(userContext.favoriteGenres.joinToString(", ")).append(".\n")
    }
    if (userContext.enrolledCourses.isNotEmpty()) {
        systemPrompt.append("Learning Courses: ").append(userContext.enrolledCourses.joinToString(", ")).append(".\n")
    }
    if (userContext.learningStatsSummary.isNotBlank()) {
        systemPrompt.append("Learning Stats: ").append(userContext.learningStatsSummary).append("\n")
    }
    if (userContext.dailyRoutineSummary.isNotBlank()) {
        systemPrompt.append("Daily Routine: ").append(userContext.dailyRoutineSummary).append("\n")
    }
    if (userContext.lockerSummary.isNotBlank()) {
        systemPrompt.append("\n=== USER MOVIES LOCKER & OFFLINE VAULT ===\n")
        systemPrompt.append(userContext.lockerSummary).append("\n")
    }

    // The catalog gives the model the ids and titles it should use inside MOVIE, SERIES and other
    // tags.
    if (userContext.catalogContext.isNotBlank()) {
        systemPrompt.append("\n=== REAL SWAPNOFLIX CATALOG (PICK EXACT IDS & TITLES FROM HERE) ===\n")
        systemPrompt.append(userContext.catalogContext).append("\n")
    }

    // Only describes tag syntax to the model; the reply content is returned here as-is, with no
    // parsing.
    systemPrompt.append("\n=== STRUCTURED ACTION TAGS (PLACE EACH ON ITS OWN LINE — APP HYDRATES ALL MEDIA AUTOMATICALLY) ===\n")
    systemPrompt.append("[MOVIE: id | title | genre | rating]\n")
    systemPrompt.append("[SERIES: id | title | genre | rating | seasons_count]\n")
    systemPrompt.append("[LIVETV: id | channel_name | category | schedule_time]\n")
    systemPrompt.append("[LOCKER: movie_id | title | PLAY_OR_LOCK]\n")
    systemPrompt.append("[TRAILER: movie_title]\n")
    systemPrompt.append("[PLAYTUBE: id | title | channel_name]\n")
    systemPrompt.append("[COURSE: id | title | lessons_count]\n")
    systemPrompt.append("[REMINDER: title | time_eg_7_30_PM_or_in_15_min | sports_or_tv_or_routine_or_study]\n")
    systemPrompt.append("[COWATCH: movie_or_match_title | suggested_room_name]\n")
    systemPrompt.append("[VIP_UPGRADE: short_persuasive_reason]\n")
    systemPrompt.append("[NOT_FOUND_REQUEST: exact_requested_title]\n")
    systemPrompt.append("[LANG_CHOICE]\n\n")

    systemPrompt.append("RULES:\n")
    systemPrompt.append("- Use pipe `|` inside tags and DO NOT put any URLs inside text or tags unless specifically citing a YouTube trailer.\n")
    systemPrompt.append("- When user asks to open Movies Locker, lock/hide a movie, unlock/check vault downloads, or play from Locker, use [LOCKER: movie_id | title | PLAY] or [LOCKER: locker | Open Movies Locker | OPEN].\n")
    systemPrompt.append("- If a specific requested title is absent from REAL SWAPNOFLIX CATALOG, apologize kindly, state it has been requested for Admin upload, and include [NOT_FOUND_REQUEST: <title>].\n")

    // The system message is added first, so it comes before all history entries.
    val sysMsg = JSONObject()
    sysMsg.put("role", "system")
    sysMsg.put("content", systemPrompt.toString())
    messagesArray.put(sysMsg)

    // takeLast(12) caps what is sent: 20 history messages send the last 12, and 5 send all 5. The
    // system message is not counted toward the 12.
    for (msg in history.takeLast(12)) {
        val mObj = JSONObject()
        mObj.put("role", msg.role)
        mObj.put("content", msg.content)
        messagesArray.put(mObj)
    }

    val requestBody = JSONObject()
    requestBody.put("model", AI_GATEWAY_MODEL)
    requestBody.put("messages", messagesArray)
    requestBody.put("temperature", 0.85)
    requestBody.put("presence_penalty", 0.45)
    requestBody.put("frequency_penalty", 0.35)
    // With streaming off, the whole reply arrives as one JSON body, which is read in a single pass
    // below.
    requestBody.put("stream", false)

    // Tried in this order: primary, backup, then the fixed fallback gateway.
    val endpointsToTry = listOf(
        com.example.BuildConfig.AI_CHAT_PRIMARY_URL,
        com.example.BuildConfig.AI_CHAT_BACKUP_URL,
        SwapnoAiEngine.FALLBACK_GATEWAY_URL
    )

    // Try each endpoint in order; the first one returning a choice wins
    var lastException: Exception? = null
    for (endpointUrl in endpointsToTry) {
        try {
            val url = URL(endpointUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            // A short connect timeout makes an unreachable host fail fast, while the 45 s read
            // timeout leaves time for slow generation.
            conn.connectTimeout = 9000
            conn.readTimeout = 45000
            conn.doOutput = true
            conn.doInput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")

            // use closes the writer and the request stream. UTF-8 keeps Bangla and Hindi text
            // intact.
            OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
                writer.write(requestBody.toString())
                writer.flush()
            }

            // Reading responseCode sends the request and waits for the status line.
            val responseCode = conn.responseCode
            val responseJSON = if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader(InputStreamReader(conn.inputStream, "UTF-8")).use { reader ->
                    reader.readText()
                }
            } else {
                // Falls back to inputStream when errorStream is null. The error body text goes
                // into the exception message.
                val errStream = conn.errorStream ?: conn.inputStream
                val errorReader = BufferedReader(InputStreamReader(errStream, "UTF-8")).use { it.readText() }
                // Thrown inside the try, so the catch records it and the loop moves on to the next
                // endpoint.
                throw RuntimeException("Gateway HTTP $responseCode: $errorReader")
            }

            // Malformed JSON, or a missing "choices" key, throws JSONException, which is handled
            // like any other endpoint failure.
            val parsed = JSONObject(responseJSON)
            val choices = parsed.getJSONArray("choices")
            // An empty choices array records no exception; the loop just tries the next endpoint.
            if (choices.length() > 0) {
                // Only the first choice's message content is returned; getJSONObject and getString
                // throw if those keys are missing.
                return choices.getJSONObject(0).getJSONObject("message").getString("content")
            }
        } catch (e: Exception) {
            lastException = e
            Log.w("SwapnoAiEngine", "Endpoint $endpointUrl failed: ${e.message}")
        }
    }
    // If every endpoint returned an empty choices array, lastException is still null and this
    // generic error is thrown instead.
    throw lastException ?: RuntimeException("All AI endpoints failed")
}
