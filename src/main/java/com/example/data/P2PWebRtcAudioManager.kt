/*
 * Runs a one-to-one audio call over a direct WebRTC peer connection, exchanging offers, answers
 * and ICE candidates with a signaling server. startCall resets the per-call state and returns at
 * once; on an IO coroutine it builds the shared factory, the peer connection and the local audio
 * track, then starts a WebSocket listener, an HTTP poll loop and a watchdog, and only the
 * initiator sends the first offer. Signals from both channels go through handleIncomingSignal,
 * which drops repeated ids and queues candidates until a remote description is set. An ICE
 * failure, a watchdog timeout or a setup error calls triggerLiveKitFallback at most once per call,
 * which tears down WebRTC and invokes the caller's callback. disconnect ends everything and marks
 * the manager closed.
 */
package com.example.data

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.util.Log
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import livekit.org.webrtc.AudioSource
import livekit.org.webrtc.AudioTrack
import livekit.org.webrtc.DataChannel
import livekit.org.webrtc.IceCandidate
import livekit.org.webrtc.MediaConstraints
import livekit.org.webrtc.MediaStream
import livekit.org.webrtc.PeerConnection
import livekit.org.webrtc.PeerConnectionFactory
import livekit.org.webrtc.RtpReceiver
import livekit.org.webrtc.SdpObserver
import livekit.org.webrtc.SessionDescription
import livekit.org.webrtc.audio.JavaAudioDeviceModule
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Direct peer-to-peer WebRTC audio transport.
 *
 * Signaling runs over a WebSocket with HTTP POST and polling alongside it.
 * If ICE fails or stalls after the SDP exchange, fallbackCallback hands the
 * call over to the LiveKit relay.
 */
class P2PWebRtcAudioManager private constructor() {

    companion object {
        private const val TAG = "P2PWebRtcAudio"

        @Volatile
        private var instance: P2PWebRtcAudioManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second null check inside synchronized stops two threads from each building a
         * manager.
         */
        fun getInstance(): P2PWebRtcAudioManager {
            return instance ?: synchronized(this) {
                instance ?: P2PWebRtcAudioManager().also { instance = it }
            }
        }
    }

    /**
     * SupervisorJob keeps one failing child (poll loop, POST, watchdog) from cancelling the
     * others; nothing in this class cancels the scope, so it lives as long as the singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * readTimeout bounds each poll GET and signal POST; pingInterval keeps the signaling WebSocket
     * alive and lets OkHttp detect a dead socket, which then surfaces in onFailure.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .pingInterval(20, TimeUnit.SECONDS)
        .build()

    private var webSocket: WebSocket? = null
    private var pollJob: Job? = null
    private var watchdogJob: Job? = null

    /**
     * Used when startCall receives a blank baseUrl; startCall stores the base without a trailing
     * slash so the joined paths such as "/ws/calls/..." do not get a double slash.
     */
    private var currentBaseUrl: String = "https://signal.example"
    private var currentCallId: String = ""
    private var currentProfileId: String = ""
    /**
     * May start blank; handleIncomingSignal fills it from the first sender that is not this
     * profile, and sendSignal puts it in every outgoing target_id.
     */
    private var currentPeerId: String = ""
    private var isInitiatorRole: Boolean = false

    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var peerConnection: PeerConnection? = null
    private var localAudioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null

    private var audioDeviceModule: JavaAudioDeviceModule? = null
    /**
     * PeerConnectionFactory.initialize runs once per process; the factory and the audio device
     * module are then reused across calls and are not disposed by disconnect.
     */
    @Volatile
    private var factoryInitialized = false

    /**
     * Remote candidates that arrive before a remote description is applied; access goes through
     * the list's own monitor, and flushPendingCandidates drains it.
     */
    private val pendingIceCandidates = mutableListOf<IceCandidate>()
    /**
     * Starts true so isActive is false before the first startCall; it gates signal handling,
     * sending, polling, the watchdog and the fallback.
     */
    @Volatile
    private var closed = true
    @Volatile
    private var hasRemoteDescription = false
    @Volatile
    private var offerCreated = false
    /**
     * Highest id returned by the poll, sent back as after_id; startCall resets it to 0 so a new
     * call polls from that call's first signal.
     */
    @Volatile
    private var lastSignalId: Long = 0L
    /**
     * Ids already handled from either channel; it grows for the whole call and only startCall
     * clears it.
     */
    private val seenSignalIds = mutableSetOf<Long>()
    @Volatile
    private var webSocketOpen = false
    /**
     * Read by triggerLiveKitFallback before cleanup; disconnect clears it.
     */
    private var fallbackCallback: (() -> Unit)? = null
    @Volatile
    private var fallbackTriggered = false

    /**
     * States are plain strings (DISCONNECTED, RINGING_P2P, CONNECTING_P2P, CONNECTED_P2P,
     * FALLBACK_LIVEKIT), and the watchdog and isActive compare against these exact values.
     */
    private val _connectionState = MutableStateFlow("DISCONNECTED")
    val connectionState: StateFlow<String> = _connectionState.asStateFlow()

    private val _isMicEnabled = MutableStateFlow(true)
    val isMicEnabled: StateFlow<Boolean> = _isMicEnabled.asStateFlow()

    private val _transportLabel = MutableStateFlow("P2P WebRTC HD")
    val transportLabel: StateFlow<String> = _transportLabel.asStateFlow()

    /** SdpObserver that logs failures and ignores successes unless overridden. */
    open class SimpleSdpObserver(private val tagName: String) : SdpObserver {
        // Successes do nothing here; the anonymous subclasses override onCreateSuccess or
        // onSetSuccess to chain the next SDP step.
        override fun onCreateSuccess(sdp: SessionDescription?) {}
        override fun onSetSuccess() {}
        override fun onCreateFailure(err: String?) {
            Log.w(TAG, "$tagName onCreateFailure: $err")
        }
        override fun onSetFailure(err: String?) {
            Log.w(TAG, "$tagName onSetFailure: $err")
        }
    }

    /** Peer is estimated active if WebRTC is running or attempting connection. */
    fun isActive(): Boolean = !closed && _connectionState.value != "DISCONNECTED"

    /**
     * All blocking setup runs on scope, so the caller only sees progress through connectionState:
     * RINGING_P2P for the initiator or CONNECTING_P2P for the answerer until ICE reports.
     */
    fun startCall(
        context: Context,
        baseUrl: String,
        callId: String,
        profileId: String,
        peerId: String,
        isInitiator: Boolean,
        iceServersJson: String = "",
        onFallbackNeeded: (() -> Unit)? = null,
    ) {
        // disconnect sets closed to true, so the reset below must come after it for the new call
        // to run.
        disconnect(notifyRemote = false)

        // Only the application context is handed to the long-lived factory and audio module built
        // in ensureFactory.
        val appCtx = context.applicationContext
        closed = false
        fallbackTriggered = false
        hasRemoteDescription = false
        offerCreated = false
        lastSignalId = 0L
        seenSignalIds.clear()
        pendingIceCandidates.clear()

        // Clean base URL
        currentBaseUrl = baseUrl.ifBlank { "https://signal.example" }.trimEnd('/')
        currentCallId = callId
        currentProfileId = profileId
        currentPeerId = peerId
        isInitiatorRole = isInitiator
        fallbackCallback = onFallbackNeeded

        _isMicEnabled.value = true
        _transportLabel.value = "P2P WebRTC HD (Direct)"
        _connectionState.value = if (isInitiator) "RINGING_P2P" else "CONNECTING_P2P"

        scope.launch {
            try {
                // Prepare Android Audio system
                try {
                    // Communication mode sets the platform audio up for a voice call; any error is
                    // swallowed so setup continues, and nothing here restores the previous mode.
                    val am = appCtx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                    am?.mode = AudioManager.MODE_IN_COMMUNICATION
                } catch (e: Throwable) {
                }

                ensureFactory(appCtx)
                // The reused audio module may still be muted by toggleMicrophone from a previous
                // call, matching the mic flow reset to true above.
                audioDeviceModule?.setMicrophoneMute(false)
                val factory = peerConnectionFactory ?: throw IllegalStateException("PeerConnectionFactory unavailable")

                // Parse ICE servers from JSON, falling back to public STUN servers
                val iceServers = parseIceServers(iceServersJson)
                // Unified Plan fits the addTrack call with stream ids below; continual gathering
                // keeps producing candidates as networks change, each sent through onIceCandidate,
                // and the pool pre-gathers candidates before the offer.
                val rtcConfig = PeerConnection.RTCConfiguration(iceServers).apply {
                    sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                    continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
                    iceCandidatePoolSize = 4
                }

                val pc = factory.createPeerConnection(rtcConfig, object : PeerConnection.Observer {
                    // Each local candidate goes out as its own trickle signal; a missing sdpMid is
                    // sent as "0", the same default used when parsing remote candidates.
                    override fun onIceCandidate(candidate: IceCandidate?) {
                        if (candidate == null) return
                        val payload = JSONObject().apply {
                            put("candidate", candidate.sdp)
                            put("sdpMid", candidate.sdpMid ?: "0")
                            put("sdpMLineIndex", candidate.sdpMLineIndex)
                        }
                        sendSignal("candidate", payload)
                    }

                    override fun onSignalingChange(state: PeerConnection.SignalingState?) {}
                    // Only CONNECTED or COMPLETED stop the watchdog; CHECKING never downgrades an
                    // established CONNECTED_P2P; any other state, including DISCONNECTED, leaves
                    // connectionState unchanged.
                    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                        Log.d(TAG, "ICE state=$state callId=$currentCallId")
                        when (state) {
                            PeerConnection.IceConnectionState.CONNECTED,
                            PeerConnection.IceConnectionState.COMPLETED -> {
                                watchdogJob?.cancel()
                                _connectionState.value = "CONNECTED_P2P"
                                _transportLabel.value = "P2P WebRTC HD (Direct)"
                            }
                            PeerConnection.IceConnectionState.CHECKING -> {
                                if (_connectionState.value != "CONNECTED_P2P") {
                                    _connectionState.value = "CONNECTING_P2P"
                                }
                            }
                            PeerConnection.IceConnectionState.FAILED -> {
                                // Fallback is launched on scope, so teardown and the callback run
                                // off the WebRTC observer thread.
                                scope.launch { triggerLiveKitFallback("Direct P2P ICE failed on symmetric NAT") }
                            }
                            PeerConnection.IceConnectionState.CLOSED -> {
                                // During disconnect closed is already true, so this branch stays
                                // out of the way and disconnect sets the state itself.
                                if (!closed) {
                                    _connectionState.value = "DISCONNECTED"
                                }
                            }
                            else -> {}
                        }
                    }

                    override fun onIceConnectionReceivingChange(receiving: Boolean) {}
                    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}
                    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
                    override fun onAddStream(stream: MediaStream?) {}
                    override fun onRemoveStream(stream: MediaStream?) {}
                    override fun onDataChannel(dc: DataChannel?) {}
                    override fun onRenegotiationNeeded() {}
                    // Remote audio is played through the audio device module once the received
                    // track is enabled; no other handling of incoming media exists.
                    override fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {
                        try {
                            val track = receiver?.track()
                            if (track is AudioTrack) {
                                track.setEnabled(true)
                            }
                        } catch (e: Throwable) {}
                    }
                }) ?: throw IllegalStateException("createPeerConnection returned null")

                // Stored before signaling starts because handleIncomingSignal returns early while
                // peerConnection is null.
                peerConnection = pc

                // Add Local HD Audio Stream
                val constraints = MediaConstraints().apply {
                    // Requests software echo cancellation, noise suppression, gain control and
                    // high-pass filtering on the capture source, alongside the hardware effects
                    // chosen in ensureFactory.
                    mandatory.add(MediaConstraints.KeyValuePair("googEchoCancellation", "true"))
                    mandatory.add(MediaConstraints.KeyValuePair("googNoiseSuppression", "true"))
                    mandatory.add(MediaConstraints.KeyValuePair("googAutoGainControl", "true"))
                    mandatory.add(MediaConstraints.KeyValuePair("googHighpassFilter", "true"))
                }
                val source = factory.createAudioSource(constraints)
                val track = factory.createAudioTrack("ARDAMSa0", source).apply {
                    setEnabled(true)
                }
                // Kept in fields so toggleMicrophone can mute the track and cleanupWebRtcOnly can
                // disable and dispose both.
                localAudioSource = source
                localAudioTrack = track
                pc.addTrack(track, listOf("ARDAMS"))

                // Open WebSocket for signaling
                connectSignalingWebSocket()

                // Poll signals over HTTP alongside the WebSocket
                startSignalPollLoop()

                // Fall back to LiveKit if ICE doesn't connect
                startFallbackWatchdog()

                // The answerer never offers here; it waits for an offer, while the initiator also
                // answers a later "peer_ready" by resending or creating one.
                if (isInitiator) {
                    createAndSendOffer(pc)
                }
            } catch (e: Throwable) {
                Log.e(TAG, "P2P initialization error: ${e.message}", e)
                // closed is false at this point, so the fallback fires unless one already ran for
                // this call.
                triggerLiveKitFallback("WebRTC init error: ${e.message}")
            }
        }
    }

    /**
     * Two stages: the static initialize runs once per process, and the factory with its audio
     * module is created once and then reused.
     */
    private fun ensureFactory(appCtx: Context) {
        if (!factoryInitialized) {
            val options = PeerConnectionFactory.InitializationOptions.builder(appCtx)
                .setEnableInternalTracer(false)
                .createInitializationOptions()
            PeerConnectionFactory.initialize(options)
            factoryInitialized = true
        }
        if (peerConnectionFactory == null) {
            // Hardware echo cancellation and noise suppression are enabled only when the device
            // reports them; the attributes mark playback as voice communication speech.
            val adm = JavaAudioDeviceModule.builder(appCtx)
                .setUseHardwareAcousticEchoCanceler(JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported())
                .setUseHardwareNoiseSuppressor(JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported())
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .createAudioDeviceModule()
            audioDeviceModule = adm

            peerConnectionFactory = PeerConnectionFactory.builder()
                .setAudioDeviceModule(adm)
                .createPeerConnectionFactory()
        }
    }

    /**
     * Expects a JSON array of objects whose "urls" is an array or a single string, with optional
     * "username" and "credential". Entries without a usable URL are skipped, and a parse error
     * keeps the servers built so far; for example [{"urls":"stun:a"},{"x":1}] yields one server.
     */
    private fun parseIceServers(iceJson: String): List<PeerConnection.IceServer> {
        val servers = mutableListOf<PeerConnection.IceServer>()
        try {
            if (iceJson.isNotBlank()) {
                val arr = JSONArray(iceJson)
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    val urlsArr = obj.optJSONArray("urls")
                    val urls = mutableListOf<String>()
                    if (urlsArr != null) {
                        for (j in 0 until urlsArr.length()) {
                            val uStr = urlsArr.optString(j)
                            if (uStr.isNotBlank()) urls.add(uStr)
                        }
                    } else {
                        val singleUrl = obj.optString("urls")
                        if (singleUrl.isNotBlank()) urls.add(singleUrl)
                    }
                    if (urls.isNotEmpty()) {
                        val builder = PeerConnection.IceServer.builder(urls)
                        val username = obj.optString("username", "")
                        val password = obj.optString("credential", "")
                        if (username.isNotBlank()) builder.setUsername(username)
                        if (password.isNotBlank()) builder.setPassword(password)
                        servers.add(builder.createIceServer())
                    }
                }
            }
        } catch (e: Throwable) {
        }

        // Used when nothing usable was parsed (blank, malformed, or no entry with URLs); these are
        // STUN servers only and give no relay path.
        if (servers.isEmpty()) {
            // Primary fallback stun pool
            servers.add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer())
            servers.add(PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer())
            servers.add(PeerConnection.IceServer.builder("stun:stun2.l.google.com:19302").createIceServer())
            servers.add(PeerConnection.IceServer.builder("stun:stun.cloudflare.com:3478").createIceServer())
        }

        return servers
    }

    /**
     * offerCreated makes the offer one-shot per peer connection, so a "peer_ready" racing with
     * startCall cannot start a second offer; cleanupWebRtcOnly resets it. The offer is sent as
     * soon as it is created, without waiting for setLocalDescription to succeed.
     */
    private fun createAndSendOffer(pc: PeerConnection) {
        if (closed || offerCreated) return
        offerCreated = true

        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
        }

        pc.createOffer(object : SimpleSdpObserver("createOffer") {
            override fun onCreateSuccess(sdp: SessionDescription?) {
                if (sdp == null) return
                pc.setLocalDescription(SimpleSdpObserver("setLocalOffer"), sdp)
                val payload = JSONObject().apply {
                    put("type", "offer")
                    put("sdp", sdp.description)
                }
                sendSignal("offer", payload)
            }
        }, constraints)
    }

    private fun connectSignalingWebSocket() {
        val wsUrl = currentBaseUrl
            .replaceFirst("https://", "wss://")
            .replaceFirst("http://", "ws://") + "/ws/calls/${URLEncoder.encode(currentCallId, "UTF-8")}/${URLEncoder.encode(currentProfileId, "UTF-8")}"

        val request = Request.Builder().url(wsUrl).build()
        // Stays false until onOpen, so sendSignal POSTs everything while the socket is still
        // connecting or after onFailure.
        webSocketOpen = false
        webSocket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocketOpen = true
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    // WebSocket messages use the same shape as polled signals; text that is not a
                    // JSON object is dropped.
                    handleIncomingSignal(JSONObject(text))
                } catch (e: Throwable) {
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                webSocketOpen = false
                Log.w(TAG, "WS signaling fallback to HTTP polling: ${t.message}")
            }
        })
    }

    /**
     * Polls about every 1.1 s plus request time, even while the WebSocket is open, and relies on
     * id deduplication in handleIncomingSignal; it stops once closed is set or when cleanup
     * cancels it.
     */
    private fun startSignalPollLoop() {
        pollJob?.cancel()
        pollJob = scope.launch {
            while (!closed) {
                try {
                    // `after_id` makes the server return only signals after the last polled id; 0
                    // fetches from the start of the call.
                    val url = "$currentBaseUrl/api/calls/${URLEncoder.encode(currentCallId, "UTF-8")}/signals?target_id=${URLEncoder.encode(currentProfileId, "UTF-8")}&after_id=$lastSignalId"
                    val request = Request.Builder().url(url).get().build()
                    httpClient.newCall(request).execute().use { response ->
                        if (response.isSuccessful) {
                            val bodyStr = response.body?.string().orEmpty()
                            if (bodyStr.isNotBlank()) {
                                val root = JSONObject(bodyStr)
                                val signalsArr = root.optJSONArray("signals")
                                if (signalsArr != null) {
                                    for (i in 0 until signalsArr.length()) {
                                        val sig = signalsArr.optJSONObject(i) ?: continue
                                        handleIncomingSignal(sig)
                                        // Taking the maximum keeps after_id from moving backwards
                                        // on out-of-order ids; a signal without an id leaves it
                                        // unchanged.
                                        lastSignalId = maxOf(lastSignalId, sig.optLong("id", 0L))
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
                delay(1100)
            }
        }
    }

    /**
     * Checks every 1.5 s, tick n falling about 1.5·n s after start, so the earliest fallback is at
     * tick 10, about 15 s in, and only once a remote description is set; without one it keeps
     * waiting until connected, closed or already fallen back.
     */
    private fun startFallbackWatchdog() {
        watchdogJob?.cancel()
        watchdogJob = scope.launch {
            if (closed || fallbackTriggered) return@launch
            delay(1500)
            var ticks = 0
            while (true) {
                ticks++
                if (_connectionState.value == "CONNECTED_P2P") return@launch

                // Give up once the SDP exchange is done but ICE is still stuck
                if (hasRemoteDescription && ticks >= 10) {
                    triggerLiveKitFallback("Direct P2P ICE timed out (symmetric NAT)")
                    return@launch
                }
                if (closed || fallbackTriggered) return@launch
                delay(1500)
            }
        }
    }

    @Synchronized
    private fun handleIncomingSignal(signal: JSONObject) {
        if (closed) return
        val sigId = signal.optLong("id", 0L)
        // Signals can arrive twice, once over the WebSocket and once from the HTTP poll, so an id
        // already seen is dropped. A signal with no id (or id 0) is never deduplicated.
        if (sigId > 0L && sigId in seenSignalIds) return
        // `lastSignalId`, the `after_id` in the poll URL, moves only with signals the poll returns,
        // so a WebSocket signal cannot skip stored ones.
        if (sigId > 0L) seenSignalIds.add(sigId)

        val senderId = signal.optString("sender_id", "")
        // Echoes of this profile's own signals are ignored, which also keeps currentPeerId from
        // being set to itself.
        if (senderId == currentProfileId) return
        if (currentPeerId.isBlank() && senderId.isNotBlank()) {
            currentPeerId = senderId
        }

        val type = signal.optString("type", "").lowercase(Locale.ROOT)
        // The signal fields may be nested under "payload" or sit flat in the signal object.
        val payload = signal.optJSONObject("payload") ?: signal
        val pc = peerConnection ?: return

        when (type) {
            "offer" -> {
                // Answerer chain: apply the remote offer, then on success flush queued candidates,
                // create the answer, set it locally and send it, without waiting for the local set
                // to succeed.
                val sdpText = payload.optString("sdp", "")
                if (sdpText.isBlank()) return
                val sdp = SessionDescription(SessionDescription.Type.OFFER, sdpText)
                pc.setRemoteDescription(object : SimpleSdpObserver("setRemoteOffer") {
                    override fun onSetSuccess() {
                        hasRemoteDescription = true
                        flushPendingCandidates(pc)
                        val constraints = MediaConstraints().apply {
                            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
                            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
                        }
                        pc.createAnswer(object : SimpleSdpObserver("createAnswer") {
                            override fun onCreateSuccess(ans: SessionDescription?) {
                                if (ans == null) return
                                pc.setLocalDescription(SimpleSdpObserver("setLocalAnswer"), ans)
                                val answerPayload = JSONObject().apply {
                                    put("type", "answer")
                                    put("sdp", ans.description)
                                }
                                sendSignal("answer", answerPayload)
                            }
                        }, constraints)
                    }
                }, sdp)
            }
            "answer" -> {
                val sdpText = payload.optString("sdp", "")
                // An answer is ignored while signaling is STABLE, meaning no local offer awaits
                // one, so the copy arriving on the second channel or a late repeat is not applied
                // again.
                if (sdpText.isBlank() || pc.signalingState() == PeerConnection.SignalingState.STABLE) return
                val sdp = SessionDescription(SessionDescription.Type.ANSWER, sdpText)
                pc.setRemoteDescription(object : SimpleSdpObserver("setRemoteAnswer") {
                    override fun onSetSuccess() {
                        hasRemoteDescription = true
                        flushPendingCandidates(pc)
                    }
                }, sdp)
            }
            "candidate" -> {
                val candidateSdp = payload.optString("candidate", "")
                if (candidateSdp.isBlank()) return
                val cand = IceCandidate(
                    payload.optString("sdpMid", "0"),
                    payload.optInt("sdpMLineIndex", 0),
                    candidateSdp
                )
                // The check and the add share the list's monitor, and flushPendingCandidates sets
                // nothing but takes the same monitor after hasRemoteDescription is true, so each
                // candidate is either queued before the flush or added directly after it.
                val queued = synchronized(pendingIceCandidates) { !hasRemoteDescription && pendingIceCandidates.add(cand) }
                if (!queued) pc.addIceCandidate(cand)
            }
            "peer_ready" -> {
                // Lets an answerer that joined late get the offer: the initiator resends its
                // existing local description, or creates one if none exists; an answerer ignores
                // this signal.
                if (isInitiatorRole) {
                    val localDesc = pc.localDescription
                    if (localDesc != null) {
                        val offerPayload = JSONObject().apply {
                            put("type", "offer")
                            put("sdp", localDesc.description)
                        }
                        sendSignal("offer", offerPayload)
                    } else {
                        createAndSendOffer(pc)
                    }
                }
            }
            "bye" -> {
                // A remote bye ends the call without sending a bye back.
                disconnect(notifyRemote = false)
            }
        }
    }

    private fun flushPendingCandidates(pc: PeerConnection) {
        synchronized(pendingIceCandidates) {
            for (cand in pendingIceCandidates) {
                pc.addIceCandidate(cand)
            }
            pendingIceCandidates.clear()
        }
    }

    /**
     * Does nothing once closed or without a call id. A candidate that the WebSocket accepts is not
     * POSTed, while every other type is both sent on the socket and POSTed; with the socket down
     * every signal is POSTed.
     */
    private fun sendSignal(type: String, payload: JSONObject) {
        if (closed || currentCallId.isBlank()) return
        val messageObj = JSONObject().apply {
            put("type", type)
            put("sender_id", currentProfileId)
            put("target_id", currentPeerId)
            put("payload", payload)
        }
        val messageStr = messageObj.toString()

        val wsSent = try {
            // WebSocket.send returns false when the socket is closing or its outgoing queue is
            // full; true means queued, not delivered.
            if (webSocketOpen) webSocket?.send(messageStr) ?: false else false
        } catch (e: Throwable) {
            false
        }

        // Also POST everything except a candidate already sent over the WebSocket
        if (!wsSent || type != "candidate") {
            scope.launch {
                try {
                    val postUrl = "$currentBaseUrl/api/calls/${URLEncoder.encode(currentCallId, "UTF-8")}/signal"
                    val request = Request.Builder()
                        .url(postUrl)
                        .post(messageStr.toRequestBody("application/json; charset=utf-8".toMediaType()))
                        .build()
                    // The response is closed without reading it, and a non-success status is not
                    // checked.
                    httpClient.newCall(request).execute().close()
                } catch (e: Throwable) {
                    Log.w(TAG, "Signal POST fallback failed ($type): ${e.message}")
                }
            }
        }
    }

    /**
     * Runs at most once per call. The callback is captured before cleanup, and state and label are
     * set before it runs. closed stays false, so isActive still reports true with FALLBACK_LIVEKIT
     * and a later disconnect still POSTs a bye.
     */
    private fun triggerLiveKitFallback(reason: String) {
        if (closed || fallbackTriggered) return
        fallbackTriggered = true
        Log.w(TAG, "Switching to LiveKit relay fallback: $reason")
        val cb = fallbackCallback
        cleanupWebRtcOnly()
        _connectionState.value = "FALLBACK_LIVEKIT"
        _transportLabel.value = "LiveKit Relay Fallback"
        cb?.invoke()
    }

    /**
     * Mutes both the track and the audio module; the flow flips even when no track exists, and
     * startCall resets it to true.
     */
    fun toggleMicrophone(): Boolean {
        val nextEnabled = !_isMicEnabled.value
        _isMicEnabled.value = nextEnabled
        try {
            localAudioTrack?.setEnabled(nextEnabled)
            audioDeviceModule?.setMicrophoneMute(!nextEnabled)
        } catch (e: Throwable) {
        }
        return nextEnabled
    }

    /**
     * Stops signaling and media for the current call while keeping the factory and audio module,
     * and resets the negotiation flags so a new peer connection can start clean; closed,
     * fallbackTriggered and connectionState are left to the callers.
     */
    private fun cleanupWebRtcOnly() {
        pollJob?.cancel()
        pollJob = null
        watchdogJob?.cancel()
        watchdogJob = null

        try {
            // 1000 is the WebSocket normal-closure code.
            webSocket?.close(1000, "done")
        } catch (e: Throwable) {}
        webSocket = null
        webSocketOpen = false

        try {
            localAudioTrack?.setEnabled(false)
            localAudioTrack?.dispose()
        } catch (e: Throwable) {}
        localAudioTrack = null

        try {
            localAudioSource?.dispose()
        } catch (e: Throwable) {}
        localAudioSource = null

        try {
            // close ends the session before dispose frees the native object; the field is cleared
            // even if either call throws.
            peerConnection?.close()
            peerConnection?.dispose()
        } catch (e: Throwable) {}
        peerConnection = null
        pendingIceCandidates.clear()
        hasRemoteDescription = false
        offerCreated = false
    }

    /**
     * The bye is sent before closed is set because sendSignal returns early once closed; its POST
     * runs on scope and may finish after the teardown below.
     */
    fun disconnect(notifyRemote: Boolean = true) {
        if (notifyRemote && !closed) {
            sendSignal("bye", JSONObject())
        }
        closed = true
        fallbackCallback = null
        cleanupWebRtcOnly()
        _connectionState.value = "DISCONNECTED"
        _isMicEnabled.value = true
    }
}
