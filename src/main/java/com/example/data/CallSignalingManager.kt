/*
 * Coordinates friend audio calls, co-watch invites and friend or message notifications against an
 * HTTP gateway, and holds the current incoming and active call in state flows that UI code
 * observes. Each send builds its JSON payload on the calling thread and posts it from an IO
 * coroutine through postJson, which tries the base URLs from getBaseUrls in order. An outgoing
 * call is set as active before the invite is posted. The invite's ICE servers then go to the P2P
 * audio manager, whose fallback callback moves the call onto LiveKit. Incoming calls arrive
 * through onIncomingCallReceived or pollIncomingCalls and leave through accept, decline or an end
 * path, which clear the flows, stop ringing, cancel the notification and post a respond action.
 */
package com.example.data

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

object CallSignalingManager {
    private const val TAG = "CallSignaling"
    /**
     * SupervisorJob stops one failed network coroutine from cancelling the others, and
     * Dispatchers.IO suits postJson because it blocks on HttpURLConnection.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    /**
     * The invite currently ringing on this device, or null. onIncomingCallReceived and
     * pollIncomingCalls set it, and accept, decline and remote end clear it.
     */
    private val _incomingCall = MutableStateFlow<CallInviteSession?>(null)
    val incomingCall: StateFlow<CallInviteSession?> = _incomingCall.asStateFlow()
    
    /**
     * The audio call this device is in, whether outgoing or accepted. Async steps compare its
     * callId with their own before writing, so a late response cannot revive a call that was ended
     * or replaced.
     */
    private val _activeAudioCall = MutableStateFlow<CallInviteSession?>(null)
    val activeAudioCall: StateFlow<CallInviteSession?> = _activeAudioCall.asStateFlow()
    
    /**
     * The buffer of 16 lets tryEmit succeed without suspending. With no replay, an event emitted
     * while nothing collects is lost.
     */
    private val _callAcceptedEvent = MutableSharedFlow<CallInviteSession>(extraBufferCapacity = 16)
    val callAcceptedEvent: SharedFlow<CallInviteSession> = _callAcceptedEvent.asSharedFlow()
    
    /**
     * Carries the call id of each call ended remotely or declined here, for listeners that must
     * close call UI.
     */
    private val _callEndedSignal = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val callEndedSignal: SharedFlow<String> = _callEndedSignal.asSharedFlow()
    
    /**
     * The same id must be used wherever the call notification is posted, or cancelCallNotification
     * will not remove it.
     */
    const val CALL_NOTIFICATION_ID = 94021

    /**
     * The saved preference URL comes first, then the build-config URL, each with trailing slashes
     * removed. Blank or non-http entries are dropped and duplicates collapse: a saved "X/" equal
     * to a build URL "X" yields one entry. With a null context only the build URL can remain.
     */
    private fun getBaseUrls(context: Context? = null): List<String> {
        val prefs = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val saved = prefs?.getString("terabox_gateway_url", null)?.trim()?.trimEnd('/')
        return listOf(
            saved.orEmpty(),
            com.example.BuildConfig.GATEWAY_URL.trimEnd('/')
        ).filter { it.isNotBlank() && it.startsWith("http") }.distinct()
    }

    /**
     * Returns the parsed body of the first 2xx response, an empty JSONObject for a blank body, or
     * null when every base fails. A non-2xx status or any exception, including a 2xx body that is
     * not JSON, is logged and moves on to the next base. The call blocks, so callers run it inside
     * scope.
     */
    private fun postJson(baseUrls: List<String>, path: String, payload: JSONObject): JSONObject? {
        for (base in baseUrls) {
            try {
                val conn = URL("$base$path").openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 6000
                conn.readTimeout = 8000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept", "application/json")
                conn.outputStream.use { os ->
                    os.write(payload.toString().toByteArray(Charsets.UTF_8))
                }
                val code = conn.responseCode
                // The error body is read only to drain the connection, and its text is discarded.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val response = stream?.bufferedReader()?.use { it.readText() }
                conn.disconnect()
                if (code in 200..299) {
                    return if (!response.isNullOrBlank()) JSONObject(response) else JSONObject()
                }
            } catch (e: Exception) {
                Log.w(TAG, "POST $base$path failed: ${e.message}")
            }
        }
        return null
    }

    /**
     * Same base-by-base fallback as postJson, but with shorter timeouts and exceptions ignored
     * without logging. It runs on the caller's thread.
     */
    private fun getJson(baseUrls: List<String>, path: String): JSONObject? {
        for (base in baseUrls) {
            try {
                val conn = URL("$base$path").openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 5000
                conn.readTimeout = 7000
                conn.setRequestProperty("Accept", "application/json")
                val code = conn.responseCode
                if (code !in 200..299) {
                    conn.disconnect()
                    continue
                }
                val raw = conn.inputStream.bufferedReader().use { it.readText() }
                conn.disconnect()
                return if (raw.isNotBlank()) JSONObject(raw) else JSONObject()
            } catch (_: Exception) { }
        }
        return null
    }

    /**
     * Registers the FCM token with the gateway.
     */
    fun registerFcmTokenWithGateway(
        context: Context? = AppContextHolder.appContext,
        profileId: String,
        shortUid: String = "",
        fcmToken: String = ""
    ) {
        val prefs = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val pid = profileId.trim()
        // The profile id and short uid are saved only when a non-blank profile id is passed, so
        // later calls with a blank id can reuse them.
        if (pid.isNotBlank()) {
            prefs?.edit()?.putString("last_known_profile_id", pid)?.apply()
            if (shortUid.isNotBlank()) prefs?.edit()?.putString("user_short_uid", shortUid)?.apply()
        }
        // The token comes from the argument first, then FirebaseManager's latest token, then the
        // stored one.
        val token = fcmToken.ifBlank { FirebaseManager.lastFcmToken.value.ifBlank { prefs?.getString("fcm_device_token", "") ?: "" } }.trim()
        val resolvedProfile = pid.ifBlank { prefs?.getString("last_known_profile_id", "") ?: "" }.trim()
        // Nothing is sent or stored unless both a profile id and a token resolve.
        if (resolvedProfile.isBlank() || token.isBlank()) return
        prefs?.edit()?.putString("fcm_device_token", token)?.apply()

        val baseUrls = getBaseUrls(context)
        val payload = JSONObject().apply {
            put("profile_id", resolvedProfile)
            // A blank shortUid falls back to the one stored earlier.
            put("short_uid", shortUid.ifBlank { prefs?.getString("user_short_uid", "") ?: "" })
            put("fcm_token", token)
            put("device_name", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
            put("platform", "android")
        }
        scope.launch {
            postJson(baseUrls, "/api/fcm/register", payload)
        }
    }

    fun notifyFriendEvent(
        context: Context? = AppContextHolder.appContext,
        senderId: String,
        targetId: String,
        event: String,
        senderName: String
    ) {
        // A fire-and-forget post; event and senderName are sent unchecked.
        if (senderId.isBlank() || targetId.isBlank()) return
        val baseUrls = getBaseUrls(context)
        val payload = JSONObject().apply {
            put("sender_id", senderId)
            put("target_id", targetId)
            put("event", event)
            put("sender_name", senderName)
        }
        scope.launch {
            postJson(baseUrls, "/api/friends/notify-event", payload)
        }
    }

    fun notifyDirectMessage(
        context: Context? = AppContextHolder.appContext,
        senderId: String,
        recipientId: String,
        senderName: String,
        messageText: String,
        roomId: String
    ) {
        // Blank message text is not sent; roomId is not checked.
        if (senderId.isBlank() || recipientId.isBlank() || messageText.isBlank()) return
        val baseUrls = getBaseUrls(context)
        val payload = JSONObject().apply {
            put("sender_id", senderId)
            put("recipient_id", recipientId)
            put("sender_name", senderName)
            put("message", messageText)
            put("room_id", roomId)
        }
        scope.launch {
            postJson(baseUrls, "/api/messages/notify", payload)
        }
    }

    /**
     * Sends co-watch invites for the given room to the listed friends.
     */
    fun sendCoWatchVideoInvite(
        context: Context? = AppContextHolder.appContext,
        callerId: String,
        callerName: String,
        calleeIds: List<String>,
        roomId: String,
        mediaTitle: String,
        mediaType: String,
        mediaId: String
    ) {
        // Trims ids and drops blanks, the caller and duplicates. For example, [" a", "a", "me",
        // ""] with callerId "me" becomes ["a"].
        val cleanCallees = calleeIds.map { it.trim() }.filter { it.isNotBlank() && it != callerId }.distinct()
        if (callerId.isBlank() || cleanCallees.isEmpty() || roomId.isBlank()) return
        val baseUrls = getBaseUrls(context)
        val payload = JSONObject().apply {
            put("caller_id", callerId)
            put("caller_name", callerName)
            put("callee_ids", JSONArray().apply {
                cleanCallees.forEach { put(it) }
            })
            put("media_title", mediaTitle)
            put("media_type", mediaType)
            put("media_id", mediaId)
        }
        scope.launch {
            postJson(baseUrls, "/api/co-watch/rooms/$roomId/invite", payload)
        }
    }

    fun startFriendAudioCall(
        context: Context,
        callerId: String,
        callerName: String,
        callerAvatar: String,
        calleeId: String,
        calleeName: String,
        onStarted: ((CallInviteSession) -> Unit)? = null
    ) {
        // Both ids come from the current time in milliseconds, so the room id always embeds the
        // call id.
        val callId = "call_${System.currentTimeMillis()}"
        val roomId = "audiocall_$callId"
        val session = CallInviteSession(
            callId = callId,
            roomId = roomId,
            callerId = callerId,
            callerName = callerName,
            callerAvatar = callerAvatar,
            calleeId = calleeId,
            calleeName = calleeName,
            callType = "audio",
            transport = "p2p_webrtc",
            mediaTitle = "Voice Call with $calleeName",
            isIncoming = false,
            status = "ringing"
        )
        // Set before any network work so the UI shows ringing at once and endActiveAudioCall can
        // cancel the call while the invite is in flight.
        _activeAudioCall.value = session

        val baseUrls = getBaseUrls(context)
        scope.launch {
            val payload = JSONObject().apply {
                put("call_id", callId)
                put("room_id", roomId)
                put("caller_id", callerId)
                put("caller_name", callerName)
                put("caller_avatar", callerAvatar)
                put("callee_id", calleeId)
                put("call_type", "audio")
                put("transport", "p2p_webrtc")
                put("media_title", "Voice Call")
            }
            val res = postJson(baseUrls, "/api/calls/invite", payload)
            // The ICE servers are passed on as a JSON string, which is empty when the invite
            // failed or the response had no list.
            val arr = res?.optJSONArray("ice_servers")
            val iceJson = arr?.toString() ?: ""
            // Uses the first base URL, which is not necessarily the one that accepted the invite.
            val baseUrl = baseUrls.firstOrNull() ?: com.example.BuildConfig.GATEWAY_URL
            val p2pSession = session.copy(transport = "p2p_webrtc", iceServersJson = iceJson)
            // If the call was ended or replaced while the invite was pending, audio is not
            // started.
            if (_activeAudioCall.value?.callId != callId) return@launch
            _activeAudioCall.value = p2pSession
            // This device is the initiator. The fallback captures p2pSession, so LiveKit joins the
            // same room id.
            P2PWebRtcAudioManager.getInstance().startCall(
                context = context.applicationContext,
                baseUrl = baseUrl,
                callId = callId,
                profileId = callerId,
                peerId = calleeId,
                isInitiator = true,
                iceServersJson = iceJson,
                onFallbackNeeded = {
                    connectAudioViaLiveKitFallback(
                        context.applicationContext,
                        p2pSession,
                        callerId,
                        callerName
                    )
                }
            )
            CallRingtoneController.setSpeakerphone(context, false)
            // onStarted runs on the IO coroutine, not the main thread.
            onStarted?.invoke(p2pSession)
        }
    }

    /** The call gateway's LiveKit URL and token (`url`, `token`) for [localId] in [roomId]; null when no base answers. */
    fun requestLiveKitToken(context: Context?, roomId: String, localId: String, localName: String): JSONObject? =
        postJson(getBaseUrls(context), "/api/calls/livekit-token", JSONObject().apply {
            put("room_id", roomId)
            put("profile_id", localId)
            put("name", localName)
        })

    /**
     * Asks the gateway for LiveKit credentials only when the session lacks a URL or token, then
     * marks the active call as livekit and connects.
     */
    private fun connectAudioViaLiveKitFallback(
        context: Context,
        session: CallInviteSession,
        localId: String,
        localName: String
    ) {
        scope.launch {
            var url = session.livekitUrl
            var token = session.livekitToken
            if (url.isBlank() || token.isBlank()) {
                val res = requestLiveKitToken(context, session.roomId, localId, localName)
                // A failed request (null) keeps the old values, but a response missing a field
                // yields "".
                url = res?.optString("url", "") ?: url
                token = res?.optString("token", "") ?: token
            }
            // Guards against a call that ended while the token request ran.
            if (_activeAudioCall.value?.callId != session.callId) return@launch
            _activeAudioCall.value = _activeAudioCall.value?.copy(
                transport = "livekit",
                livekitUrl = url,
                livekitToken = token
            )
            LiveKitCoWatchManager.getInstance().connectAudioCall(
                context.applicationContext,
                session.roomId,
                localName,
                localId,
                livekitUrlOverride = url.takeIf { it.isNotBlank() },
                livekitTokenOverride = token.takeIf { it.isNotBlank() }
            )
        }
    }

    fun onIncomingCallReceived(session: CallInviteSession) {
        // Ignores an invite for the call already active here, such as a push for a call this
        // device accepted.
        if (_activeAudioCall.value?.callId == session.callId) return
        _incomingCall.value = session
    }

    /**
     * A blank callId matches any incoming or active call, but emits no ended signal.
     */
    fun onCallEndedFromRemote(context: Context? = AppContextHolder.appContext, callId: String) {
        CallRingtoneController.stopRinging()
        cancelCallNotification(context)
        if (_incomingCall.value?.callId == callId || callId.isBlank()) {
            _incomingCall.value = null
        }
        val active = _activeAudioCall.value
        if (active != null && (active.callId == callId || callId.isBlank())) {
            _activeAudioCall.value = null
            // notifyRemote is false because the other side ended the call.
            P2PWebRtcAudioManager.getInstance().disconnect(notifyRemote = false)
            LiveKitCoWatchManager.getInstance().disconnect()
            if (context != null) CallRingtoneController.resetAudioMode(context)
        }
        if (callId.isNotBlank()) {
            _callEndedSignal.tryEmit(callId)
        }
    }

    fun acceptIncomingCall(
        context: Context,
        session: CallInviteSession,
        accepterId: String,
        accepterName: String
    ) {
        CallRingtoneController.stopRinging()
        cancelCallNotification(context)
        // Cleared before connecting, so the ringing UI closes even if connecting fails.
        _incomingCall.value = null
        val active = session.copy(isIncoming = false, status = "accepted")
        if (session.callType == "audio") {
            _activeAudioCall.value = active
            val baseUrls = getBaseUrls(context)
            val baseUrl = baseUrls.firstOrNull() ?: com.example.BuildConfig.GATEWAY_URL
            // LiveKit is used only when the session says livekit and carries a token. Every other
            // audio call goes P2P as the non-initiator, with the caller as peer.
            if (session.transport == "livekit" && session.livekitToken.isNotBlank()) {
                LiveKitCoWatchManager.getInstance().connectAudioCall(
                    context.applicationContext,
                    session.roomId,
                    accepterName,
                    accepterId,
                    livekitUrlOverride = session.livekitUrl.takeIf { it.isNotBlank() },
                    livekitTokenOverride = session.livekitToken.takeIf { it.isNotBlank() }
                )
            } else {
                P2PWebRtcAudioManager.getInstance().startCall(
                    context = context.applicationContext,
                    baseUrl = baseUrl,
                    callId = session.callId,
                    profileId = accepterId,
                    peerId = session.callerId,
                    isInitiator = false,
                    iceServersJson = session.iceServersJson,
                    onFallbackNeeded = {
                        connectAudioViaLiveKitFallback(context.applicationContext, active, accepterId, accepterName)
                    }
                )
            }
            CallRingtoneController.setSpeakerphone(context, false)
        }
        // Emitted for every call type. Non-audio calls do not touch activeAudioCall.
        _callAcceptedEvent.tryEmit(active)
        val baseUrls = getBaseUrls(context)
        scope.launch {
            val payload = JSONObject().apply {
                put("profile_id", accepterId)
                put("action", "accept")
            }
            // Sent after the local connection starts; a failed respond post goes unnoticed.
            postJson(baseUrls, "/api/calls/${session.callId}/respond", payload)
        }
    }

    fun declineIncomingCall(context: Context?, session: CallInviteSession, declinerId: String) {
        CallRingtoneController.stopRinging()
        cancelCallNotification(context)
        _incomingCall.value = null
        // Emitted locally so listeners close invite UI without waiting for the gateway.
        _callEndedSignal.tryEmit(session.callId)
        val baseUrls = getBaseUrls(context)
        scope.launch {
            val payload = JSONObject().apply {
                put("profile_id", declinerId)
                put("action", "decline")
            }
            postJson(baseUrls, "/api/calls/${session.callId}/respond", payload)
        }
    }

    /**
     * P2P takes precedence while active. Otherwise the LiveKit mic is toggled and its state read
     * back.
     */
    fun toggleAudioCallMicrophone(): Boolean {
        val p2p = P2PWebRtcAudioManager.getInstance()
        if (p2p.isActive()) return p2p.toggleMicrophone()
        val live = LiveKitCoWatchManager.getInstance()
        live.toggleMicrophone()
        return live.isMicEnabled.value
    }

    fun endActiveAudioCall(context: Context?, actorId: String) {
        // Does nothing when no call is active. The flow is cleared first, so a pending start or
        // fallback sees the mismatch and stops.
        val session = _activeAudioCall.value ?: return
        _activeAudioCall.value = null
        CallRingtoneController.stopRinging()
        cancelCallNotification(context)
        P2PWebRtcAudioManager.getInstance().disconnect(notifyRemote = true)
        LiveKitCoWatchManager.getInstance().disconnect()
        if (context != null) CallRingtoneController.resetAudioMode(context)
        val baseUrls = getBaseUrls(context)
        scope.launch {
            val payload = JSONObject().apply {
                put("profile_id", actorId)
                // "cancel" while still ringing, "end" once the status is "accepted" (set by accept
                // or by polling).
                put("action", if (session.status == "ringing") "cancel" else "end")
            }
            postJson(baseUrls, "/api/calls/${session.callId}/respond", payload)
        }
    }

    /**
     * Performs the GET on the calling thread, so the caller must not be on the main thread. It
     * handles new invites and the status of this device's outgoing call.
     */
    fun pollIncomingCalls(context: Context, profileId: String) {
        if (profileId.isBlank()) return
        val baseUrls = getBaseUrls(context)
        val activeId = _activeAudioCall.value?.callId.orEmpty()
        // The active call id lets the gateway report that call's status under outgoing_call.
        val query = "profile_id=${URLEncoder.encode(profileId, "UTF-8")}" +
            if (activeId.isNotBlank()) "&active_call_id=${URLEncoder.encode(activeId, "UTF-8")}" else ""
        val res = getJson(baseUrls, "/api/calls/incoming?$query") ?: return
        val calls = res.optJSONArray("incoming_calls")
        if (calls != null && calls.length() > 0) {
            // Only the first listed incoming call is considered on each poll.
            val c = calls.getJSONObject(0)
            val callId = c.optString("call_id", "")
            val alreadyShowing = _incomingCall.value?.callId == callId
            val alreadyActive = _activeAudioCall.value?.callId == callId
            if (callId.isNotBlank() && !alreadyShowing && !alreadyActive) {
                val session = CallInviteSession(
                    callId = callId,
                    roomId = c.optString("room_id", ""),
                    callerId = c.optString("caller_id", ""),
                    callerName = c.optString("caller_name", "Friend"),
                    callerAvatar = c.optString("caller_avatar", ""),
                    calleeId = c.optString("callee_id", profileId),
                    calleeName = c.optString("callee_name", ""),
                    callType = c.optString("call_type", "audio"),
                    transport = c.optString(
                        "transport",
                        if (c.optString("call_type", "audio") == "cowatch_video") "livekit" else "p2p_webrtc"
                    ),
                    iceServersJson = c.optJSONArray("ice_servers")?.toString() ?: "",
                    mediaTitle = c.optString("media_title", ""),
                    mediaType = c.optString("media_type", ""),
                    mediaId = c.optString("media_id", ""),
                    livekitUrl = c.optString("livekit_url", ""),
                    livekitToken = c.optString("livekit_token", ""),
                    isIncoming = true,
                    status = "ringing"
                )
                _incomingCall.value = session
                // A fresh invite starts ringing; one already shown or active does not ring again.
                CallRingtoneController.startRinging(context)
            }
        }

        val outgoing = res.optJSONObject("outgoing_call")
        // Outgoing status is applied only while an audio call is active.
        if (outgoing != null && _activeAudioCall.value != null) {
            val status = outgoing.optString("status", "")
            // "accepted" is applied once; later polls see the status already set.
            if (status == "accepted" && _activeAudioCall.value?.status != "accepted") {
                _activeAudioCall.value = _activeAudioCall.value?.copy(status = "accepted")
                return
            }
            if (status == "declined" || status == "ended") {
                // Uses the response's call id, or the active id when absent; a blank id would
                // clear any call.
                onCallEndedFromRemote(context, outgoing.optString("call_id", activeId))
            }
        }
    }

    fun cancelCallNotification(context: Context?) {
        // Failures are swallowed, and a null context makes this a no-op.
        runCatching {
            val mgr = context?.applicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            mgr?.cancel(CALL_NOTIFICATION_ID)
        }
    }
}
