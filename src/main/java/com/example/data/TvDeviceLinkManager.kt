/*
 * Links a TV acting as host with a phone acting as controller, either over a minimal HTTP/1.1
 * exchange on raw sockets within the local network or through a list of gateway URLs tried in
 * order. On the TV, startTvServer publishes a six-digit code in tvHostState, runs an accept loop
 * whose connections handleIncomingClient parses, and starts a poller that pulls queued commands
 * from the gateways. Both paths feed incomingCommands and incomingAuthProfiles. On the phone,
 * pairWithTv, connectDirectly and the cloud calls update mobileClientState and persist the link in
 * SharedPreferences. sendCommand then tries the TV socket first and the gateways second, with
 * blocking work on one IO scope and result callbacks switched to the main dispatcher.
 */
package com.example.data

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.example.BuildConfig
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * TvDeviceLinkManager
 *
 * Links an Android TV (TV Host) and a mobile phone (Mobile Controller) through
 * a small HTTP server on the TV's local network or through cloud gateways.
 */
object TvDeviceLinkManager {
    private const val TAG = "TvDeviceLinkManager"
    /**
     * Port the TV server binds and the phone dials when no port is given; it is also written into
     * the pairing deep link and used as the default for saved history entries.
     */
    const val DEFAULT_PORT = 8999

    /**
     * Profile a phone hands to the TV during pairing, read field by field from a JSON authProfile
     * object. token is filled only when the sender includes one, which the local pair request in
     * pairWithTvSession never does.
     */
    data class AuthProfilePayload(
        val userId: String = "",
        val displayName: String = "",
        val email: String = "",
        val tier: String = "VIP",
        val avatarUrl: String = "",
        val token: String = ""
    )

    // TV Host side state
    data class TvHostInfo(
        val isRunning: Boolean = false,
        val localIp: String = "127.0.0.1",
        val port: Int = DEFAULT_PORT,
        val pairingCode: String = "842691",
        val isPaired: Boolean = false,
        val pairedClientName: String = "",
        val directLinkUrl: String = "",
        val tvName: String = "SwapnoFlix Android TV 4K",
        val isConnectedMobile: Boolean = false,
        val mobileDeviceName: String = ""
    )

    // Mobile Phone side state
    data class MobileClientInfo(
        val isLinked: Boolean = false,
        val linkedTvIp: String = "",
        val linkedTvPort: Int = DEFAULT_PORT,
        val linkedTvName: String = "SwapnoFlix Android TV",
        val isConnecting: Boolean = false,
        val lastError: String? = null,
        val lastPairedCode: String = ""
    )

    // Discovered TV on Wi-Fi
    data class DiscoveredTv(
        val ip: String,
        val port: Int = DEFAULT_PORT,
        val tvName: String = "SwapnoFlix Android TV 4K",
        val isPaired: Boolean = false,
        val pairingCode: String = ""
    )

    // Saved paired TV history
    data class SavedTvDevice(
        val ip: String,
        val port: Int = DEFAULT_PORT,
        val tvName: String = "SwapnoFlix Android TV 4K",
        val code: String = "",
        val lastUsedTimestamp: Long = System.currentTimeMillis()
    )

    // Remote command from Mobile
    data class TvRemoteCommand(
        val action: String,
        val value: String = "",
        val extra: String = ""
    )

    /**
     * Every background task in this object is launched here. The SupervisorJob keeps an exception
     * in one client handler or poller from cancelling the accept loop or other sessions. The scope
     * itself is never cancelled in this object.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Pairing codes act as secrets, so they come from a cryptographically strong source
    private val secureRandom: Random = SecureRandom().asKotlinRandom()

    // OkHttpClient for Cloud/Gateway synchronization requests
    internal val httpClient by lazy {
        // Short timeouts keep each gateway attempt brief, because the pollers walk up to three
        // gateway URLs every cycle and one slow gateway delays the rest. Being lazy, the client is
        // built on the first gateway call.
        OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .build()
    }

    // ─── State Flows ───
    private val _tvHostState = MutableStateFlow(TvHostInfo())
    /**
     * All writes go through copy() on _tvHostState, so each change replaces the whole snapshot and
     * collectors always see a consistent set of fields.
     */
    val tvHostState: StateFlow<TvHostInfo> = _tvHostState.asStateFlow()

    private val _mobileClientState = MutableStateFlow(MobileClientInfo())
    /**
     * Phone-side view, written by the pairing, direct-connect, disconnect and send paths and
     * replaced wholesale by loadLastPairedTv and disconnectFromTv.
     */
    val mobileClientState: StateFlow<MobileClientInfo> = _mobileClientState.asStateFlow()

    /**
     * Internal, so code elsewhere in the module can write it; nothing in this object assigns it.
     */
    internal val _discoveredTvs = MutableStateFlow<List<DiscoveredTv>>(emptyList())
    val discoveredTvs: StateFlow<List<DiscoveredTv>> = _discoveredTvs.asStateFlow()

    // Stream of auth profiles received from paired phones
    private val _incomingAuthProfiles = MutableSharedFlow<AuthProfilePayload>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * With replay 0, profiles emitted while no collector is subscribed are lost. With collectors
     * present, tryEmit never suspends, and a slow collector loses the oldest of 16 buffered items
     * first.
     */
    val incomingAuthProfiles = _incomingAuthProfiles.asSharedFlow()

    // Stream of incoming commands for the TV
    private val _incomingCommands = MutableSharedFlow<TvRemoteCommand>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Same delivery rules as incomingAuthProfiles, with room for 64 pending commands. Both the
     * local /command handler and the gateway poller emit into it.
     */
    val incomingCommands = _incomingCommands.asSharedFlow()

    private val _savedTvHistory = MutableStateFlow<List<SavedTvDevice>>(emptyList())
    /**
     * Mirror of the JSON history in preferences. It stays empty until loadSavedTvHistory or
     * saveLastPairedTv runs, and sendCommand reads its first entry as a fallback target.
     */
    val savedTvHistory: StateFlow<List<SavedTvDevice>> = _savedTvHistory.asStateFlow()

    /**
     * Kept so stopTvServer can close it from another thread. Closing it makes the blocking accept
     * in runTvServer throw, which ends the loop.
     */
    private var serverSocket: ServerSocket? = null
    /**
     * Guards startTvServer against a second start and is the loop condition for both runTvServer
     * and pollCloudRemoteCommands. Clearing it alone does not unblock accept, so stopTvServer also
     * closes the socket.
     */
    private var isServerActive = false
    /**
     * One preferences file holds both the single last-TV keys and the history array.
     */
    private const val PREFS_NAME = "tv_device_link_prefs"

    // ───────────────────────────────────────────────────────────────────────────
    // 1. ANDROID TV HOST LOGIC (TCP / Cloud Gateway Command Hub)
    // ───────────────────────────────────────────────────────────────────────────

    fun startTvServer(context: Context) {
        // A second call while running returns without changing the code or rebinding the port.
        if (isServerActive) return

        val localIp = getLocalIpAddress(context)
        // nextInt excludes its upper bound, so the value is 100000 to 999998. It already has six
        // digits, so %06d only converts it to text.
        val code = String.format("%06d", secureRandom.nextInt(100000, 999999))
        // Deep link that carries ip, port, code and name in one string. The name part is already
        // percent-encoded, and the code is digits only.
        val directUrl = "swapnoflix://tv-link?ip=$localIp&port=$DEFAULT_PORT&code=$code&name=SwapnoFlix%20Android%20TV%204K"

        // Pairing is reset on every start, so a phone paired in an earlier session must pair again
        // with the new code.
        _tvHostState.value = _tvHostState.value.copy(
            isRunning = true,
            localIp = localIp,
            port = DEFAULT_PORT,
            pairingCode = code,
            isPaired = false,
            pairedClientName = "",
            directLinkUrl = directUrl,
            tvName = "SwapnoFlix Android TV 4K"
        )

        // Set before the poller and server are launched, because both loop only while this flag is
        // true. Setting it afterwards could let the poller's first loop check fail and exit at
        // once.
        isServerActive = true
        // Gateway polling runs beside the local server, so commands queued on a gateway under this
        // code reach incomingCommands even when the phone cannot open a socket to the TV.
        startCloudRemoteCommandPoller(code)

        // The accept loop blocks, so it runs on the IO scope and this method returns immediately.
        scope.launch {
            runTvServer(localIp)
        }
    }

    /**
     * Issues a fresh code and clears pairing without touching the server socket. The poller is
     * restarted because it polls with the code it was given, so the old code stops receiving
     * gateway commands. If the server is stopped, the new poller exits on its first loop check.
     */
    fun regeneratePairingCode(context: Context) {
        val localIp = getLocalIpAddress(context)
        val code = String.format("%06d", secureRandom.nextInt(100000, 999999))
        val directUrl = "swapnoflix://tv-link?ip=$localIp&port=$DEFAULT_PORT&code=$code&name=SwapnoFlix%20Android%20TV%204K"
        _tvHostState.value = _tvHostState.value.copy(pairingCode = code, isPaired = false, pairedClientName = "", directLinkUrl = directUrl)
        startCloudRemoteCommandPoller(code)
    }

    /**
     * Clears only TV-side pairing state; the phone is not contacted and keeps its own link state.
     */
    fun unlinkClient() {
        _tvHostState.value = _tvHostState.value.copy(isPaired = false, pairedClientName = "")
    }

    /**
     * The flag is cleared first so the poller and the accept loop see it when they wake. Closing
     * the socket is what wakes accept.
     */
    fun stopTvServer() {
        isServerActive = false
        cloudRemotePollJob?.cancel()
        cloudRemotePollJob = null
        try {
            serverSocket?.close()
            serverSocket = null
        } catch (e: Exception) {}
        // A gateway poll that finishes after this point checks isServerActive before setting
        // isRunning, so isRunning stays false.
        _tvHostState.value = _tvHostState.value.copy(isRunning = false, isPaired = false)
    }

    /**
     * At most one poller is kept, because each start cancels the previous job first.
     */
    private var cloudRemotePollJob: kotlinx.coroutines.Job? = null

    fun startCloudRemoteCommandPoller(code: String) {
        cloudRemotePollJob?.cancel()
        // Normalizes the code the same way as the pair handler and the phone-side calls, e.g.
        // "SWAP-123-456" becomes "123456".
        val cleanCode = code.trim().replace("SWAP-", "").replace("-", "")
        // A code that is blank after cleaning starts no poller; the previous one has already been
        // cancelled above.
        if (cleanCode.isBlank()) return
        
        cloudRemotePollJob = scope.launch {
            pollCloudRemoteCommands(cleanCode)
        }
    }

    /**
     * Serves one connection: it parses the request line, skips headers except Content-Length,
     * reads the body, routes by path prefix to a JSON answer, and always closes the socket.
     */
    private fun handleIncomingClient(socket: Socket) {
        try {
            // A 4-second read timeout makes a silent client, or one that sends a short body, end
            // in an exception that the catch logs instead of holding the coroutine.
            socket.soTimeout = 4000
            // The reader buffers ahead of what it returns, so the body must be read from this same
            // reader afterwards, not from the raw socket stream.
            val input = BufferedReader(InputStreamReader(socket.getInputStream()))
            val output = socket.getOutputStream()

            // A connection closed before sending a line returns here, and finally still closes the
            // socket.
            val requestLine = input.readLine() ?: return
            // The request line is split on spaces, e.g. "POST /pair?code=123456 HTTP/1.1" gives
            // method POST and the path with its query string. The protocol version is ignored.
            val parts = requestLine.split(" ")
            if (parts.size < 2) return
            val method = parts[0] // "GET", "POST", "OPTIONS"
            val path = parts[1]   // "/pair?code=123456&ip=192.168.*.*&deviceName=*"

            // Answer CORS preflight requests without a body
            if (method.equals("OPTIONS", ignoreCase = true)) {
                // A 204 carrying the allow headers lets browser pages post JSON to this server.
                // Every other response repeats the same allow headers.
                val preflight = "HTTP/1.1 204 No Content\r\n" +
                        "Access-Control-Allow-Origin: *\r\n" +
                        "Access-Control-Allow-Methods: GET, POST, OPTIONS\r\n" +
                        "Access-Control-Allow-Headers: Content-Type\r\n" +
                        "Connection: close\r\n\r\n"
                output.write(preflight.toByteArray(Charsets.UTF_8))
                output.flush()
                return
            }

            // Read headers to extract Content-Length and check for empty line
            var contentLength = 0
            var line: String? = null
            // Reads lines until the blank line that ends the headers or the end of stream. Only
            // Content-Length is used, and a missing or non-numeric value leaves 0, which means no
            // body is read.
            while (input.readLine()?.also { line = it } != null) {
                if (line.isNullOrBlank()) {
                    break
                }
                // The header name match is case-insensitive, so "content-length: 42" is also
                // found.
                if (line!!.startsWith("Content-Length:", ignoreCase = true)) {
                    contentLength = line!!.substringAfter(":").trim().toIntOrNull() ?: 0
                }
            }

            // Read body chars if Content-Length is specified
            val bodyStr = if (contentLength > 0) readUtf8Body(input, contentLength) else ""

            // Every branch assigns a JSON string, and all of them are sent with status 200.
            // Failure shows only through a success field in the body.
            var responseJson: String
            
            // Handle standard JSON pairing & command endpoints
            if (path.startsWith("/status")) {
                // The match uses startsWith, so paths such as "/status?x=1" also reach this
                // branch. It reports the TV name and pairing state.
                val statusObj = JSONObject().apply {
                    put("status", "online")
                    put("tvName", _tvHostState.value.tvName)
                    put("isPaired", _tvHostState.value.isPaired)
                    put("pairedClientName", _tvHostState.value.pairedClientName)
                }
                responseJson = statusObj.toString()
            } else if (path.startsWith("/pair")) {
                // A missing or malformed body becomes an empty object, so the code can still
                // arrive through the query string.
                val json = try {
                    if (bodyStr.isNotBlank()) JSONObject(bodyStr) else JSONObject()
                } catch (e: Exception) {
                    JSONObject()
                }
                val incomingCodeRaw = json.optString("code", "")
                // Also check query params
                val queryCode = queryParam(path, "code")
                // A code in the query string takes precedence over one in the body.
                val finalCode = queryCode ?: incomingCodeRaw
                val activeCode = _tvHostState.value.pairingCode
                
                // Both codes are cleaned the same way before comparing, so a phone sending
                // "SWAP-123-456" matches an active code "123456".
                val c1 = finalCode.trim().replace("SWAP-", "").replace("-", "")
                val c2 = activeCode.trim().replace("SWAP-", "").replace("-", "")

                // The active code must be non-blank, so an empty active code never matches an
                // empty submitted one.
                if (c2.isNotBlank() && c1 == c2) {
                    val queryDeviceName = queryParam(path, "deviceName")
                    // The device name comes from the query first, then the body's deviceName, then
                    // clientDeviceName (which pairWithTvSession sends), and finally a fixed
                    // default.
                    val deviceName = queryDeviceName ?: json.optString("deviceName", json.optString("clientDeviceName", "SwapnoFlix Android"))
                    val authProfileObj = json.optJSONObject("authProfile")
                    // displayName falls back to the profile's name field, then to the device name
                    // chosen above.
                    val authProfile = if (authProfileObj != null) {
                        AuthProfilePayload(
                            userId = authProfileObj.optString("userId", ""),
                            displayName = authProfileObj.optString("displayName", authProfileObj.optString("name", deviceName)),
                            email = authProfileObj.optString("email", ""),
                            tier = authProfileObj.optString("tier", "VIP"),
                            avatarUrl = authProfileObj.optString("avatarUrl", ""),
                            token = authProfileObj.optString("token", "")
                        )
                    } else null

                    // The profile's display name wins over the device name. A later successful
                    // pair replaces pairedClientName, and the code stays active.
                    _tvHostState.value = _tvHostState.value.copy(
                        isPaired = true,
                        pairedClientName = authProfile?.displayName ?: deviceName
                    )

                    if (authProfile != null) {
                        // tryEmit is used because this runs in a plain blocking function and
                        // cannot suspend.
                        _incomingAuthProfiles.tryEmit(authProfile)
                    }

                    val successObj = JSONObject().apply {
                        put("success", true)
                        put("message", "Paired successfully")
                        put("tvName", _tvHostState.value.tvName)
                        put("pairingCode", activeCode)
                        // authorized reports only whether an authProfile object arrived, not
                        // whether it carried a token.
                        put("authorized", authProfile != null)
                    }
                    responseJson = successObj.toString()
                } else {
                    val failObj = JSONObject().apply {
                        put("success", false)
                        put("message", "Invalid pairing code. Please enter the 6-digit PIN shown on TV.")
                    }
                    responseJson = failObj.toString()
                }
            } else if (path.startsWith("/disconnect")) {
                // Clears TV pairing for any request to this path. The code is kept, so the phone
                // can pair again with it.
                _tvHostState.value = _tvHostState.value.copy(isPaired = false, pairedClientName = "")
                val discObj = JSONObject().apply {
                    put("success", true)
                    put("message", "Unpaired successfully")
                }
                responseJson = discObj.toString()
            } else if (path.startsWith("/command")) {
                val json = try {
                    if (bodyStr.isNotBlank()) JSONObject(bodyStr) else JSONObject()
                } catch (e: Exception) {
                    JSONObject()
                }
                // Each field prefers a non-blank body value and falls back to the query parameter.
                // For example, body {"action":"PLAY"} with "?value=10" yields action PLAY and
                // value 10.
                val action = if (json.optString("action", "").isNotBlank()) json.optString("action") else (queryParam(path, "action") ?: "")
                val value = if (json.optString("value", "").isNotBlank()) json.optString("value") else (queryParam(path, "value") ?: "")
                val extra = if (json.optString("extra", "").isNotBlank()) json.optString("extra") else (queryParam(path, "extra") ?: "")

                // A command without an action is answered with success false and is not emitted.
                if (action.isNotBlank()) {
                    _incomingCommands.tryEmit(TvRemoteCommand(action, value, extra))
                    val cmdObj = JSONObject().apply {
                        put("success", true)
                        put("receivedAction", action)
                        put("receivedValue", value)
                    }
                    responseJson = cmdObj.toString()
                } else {
                    val errObj = JSONObject().apply {
                        put("success", false)
                        put("error", "Missing action")
                    }
                    responseJson = errObj.toString()
                }
            } else {
                // Any path not matched above gets this descriptive object rather than an error.
                val rootObj = JSONObject().apply {
                    put("name", "SwapnoFlix TV Link Gateway")
                    put("version", "2.0")
                    put("tvName", _tvHostState.value.tvName)
                }
                responseJson = rootObj.toString()
            }

            // Content-Length counts the UTF-8 bytes of the body, not characters, which matches
            // what readUtf8Body on the phone side counts.
            val responseBytes = responseJson.toByteArray(Charsets.UTF_8)
            val httpHeaders = "HTTP/1.1 200 OK\r\n" +
                    "Content-Type: application/json; charset=utf-8\r\n" +
                    "Access-Control-Allow-Origin: *\r\n" +
                    "Access-Control-Allow-Methods: GET, POST, OPTIONS\r\n" +
                    "Access-Control-Allow-Headers: Content-Type\r\n" +
                    "Content-Length: ${responseBytes.size}\r\n" +
                    "Connection: close\r\n\r\n"
                    
            // Headers and body go out as two writes on the same stream. Connection: close tells
            // the client the socket ends after this response.
            val headerBytes = httpHeaders.toByteArray(Charsets.UTF_8)
            output.write(headerBytes)
            output.write(responseBytes)
            output.flush()

        } catch (e: Exception) {
            // Timeouts, resets and parse errors from any branch end here and are only logged; the
            // client receives no response.
            Log.w(TAG, "Error handling client: ${e.message}")
        } finally {
            try { socket.close() } catch (e: Exception) {}
        }
    }

    // Helper to extract query parameters from raw path
    private fun queryParam(path: String, key: String): String? {
        // Takes everything after the first '?', or an empty string when there is none, so a path
        // without a query returns null.
        val queryString = path.substringAfter("?", "")
        if (queryString.isBlank()) return null
        val params = queryString.split("&")
        for (p in params) {
            // limit = 2 keeps '=' inside a value, e.g. "name=a=b" yields "a=b". A pair without '='
            // is skipped.
            val kv = p.split("=", limit = 2)
            // The key is compared before decoding, and the first matching pair wins.
            if (kv.size == 2 && kv[0] == key) {
                // URLDecoder turns '+' into a space and %XX escapes into UTF-8 bytes. A malformed
                // escape throws IllegalArgumentException into the caller's catch.
                return URLDecoder.decode(kv[1], "UTF-8")
            }
        }
        return null
    }

    // Reads a body of [byteLength] UTF-8 bytes, char by char; each half of a surrogate pair
    // counts 2 of its 4 bytes
    private fun readUtf8Body(reader: java.io.Reader, byteLength: Int): String {
        val body = StringBuilder()
        var readBytes = 0
        // Stops once the counted bytes reach byteLength or the stream ends. For example, "aé€"
        // counts 1 + 2 + 3 = 6.
        while (readBytes < byteLength) {
            val r = reader.read()
            // At end of stream, whatever has been read so far is returned.
            if (r == -1) break
            val c = r.toChar()
            body.append(c)
            // Each char is counted by its UTF-8 length: below 0x80 it is one byte, below 0x800
            // two, and otherwise three.
            readBytes += when {
                c.code < 0x80 -> 1
                c.code < 0x800 || c.isSurrogate() -> 2
                else -> 3
            }
        }
        return body.toString()
    }

    // ───────────────────────────────────────────────────────────────────────────
    // HISTORY & PERSISTENCE MANAGEMENT
    // ───────────────────────────────────────────────────────────────────────────

    fun loadSavedTvHistory(context: Context): List<SavedTvDevice> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as an empty array.
        val jsonStr = prefs.getString("paired_tvs_history", "[]") ?: "[]"
        return try {
            // Any malformed entry throws, and the whole result becomes an empty list. In that case
            // _savedTvHistory keeps its previous value.
            val array = JSONArray(jsonStr)
            val list = mutableListOf<SavedTvDevice>()
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                list.add(
                    SavedTvDevice(
                        ip = obj.optString("ip"),
                        port = obj.optInt("port", DEFAULT_PORT),
                        tvName = obj.optString("tvName", "SwapnoFlix TV"),
                        code = obj.optString("code", ""),
                        lastUsedTimestamp = obj.optLong("lastUsedTimestamp", 0L)
                    )
                )
            }
            // Publishes the list as well as returning it, so the flow is refreshed whenever
            // history is loaded.
            _savedTvHistory.value = list
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Writes the single last-TV keys and sets was_linked, then rebuilds the history list with this
     * TV first.
     */
    fun saveLastPairedTv(context: Context, ip: String, port: Int, tvName: String, code: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putString("last_tv_ip", ip)
            .putInt("last_tv_port", port)
            .putString("last_tv_name", tvName)
            .putString("last_tv_code", code)
            .putBoolean("was_linked", true)
            .apply()

        // Add to history cache
        try {
            // Any existing entry with the same IP is dropped, so the TV moves to the front instead
            // of appearing twice. Port is not part of the match.
            val currentHistory = loadSavedTvHistory(context).filter { it.ip != ip }.toMutableList()
            currentHistory.add(0, SavedTvDevice(ip = ip, port = port, tvName = tvName, code = code, lastUsedTimestamp = System.currentTimeMillis()))
            // Keeps at most five entries, newest first; a sixth distinct TV pushes out the oldest.
            val cappedHistory = currentHistory.take(5)
            
            val array = JSONArray()
            cappedHistory.forEach { device ->
                val obj = JSONObject().apply {
                    put("ip", device.ip)
                    put("port", device.port)
                    put("tvName", device.tvName)
                    put("code", device.code)
                    put("lastUsedTimestamp", device.lastUsedTimestamp)
                }
                array.put(obj)
            }
            // apply() writes asynchronously, while the flow is updated right away with the same
            // list.
            prefs.edit().putString("paired_tvs_history", array.toString()).apply()
            _savedTvHistory.value = cappedHistory
        } catch (e: Exception) {}
    }

    fun loadLastPairedTv(context: Context): MobileClientInfo? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns null only when no IP was ever saved.
        val ip = prefs.getString("last_tv_ip", null) ?: return null
        val port = prefs.getInt("last_tv_port", DEFAULT_PORT)
        val name = prefs.getString("last_tv_name", "SwapnoFlix Android TV 4K") ?: "SwapnoFlix Android TV 4K"
        val code = prefs.getString("last_tv_code", "") ?: ""
        // disconnectFromTv clears was_linked but leaves the IP, so after a disconnect this returns
        // the last TV with isLinked false.
        val wasLinked = prefs.getBoolean("was_linked", false) && ip.isNotBlank()

        val client = MobileClientInfo(
            isLinked = wasLinked,
            linkedTvIp = ip,
            linkedTvPort = port,
            linkedTvName = name,
            lastPairedCode = code,
            isConnecting = false
        )
        // Replaces the whole phone state, which also clears any lastError or in-progress connect
        // flag.
        _mobileClientState.value = client
        return client
    }

    /**
     * Gateways in order: the configured URL, the configured IP on port 8000, then the device's own
     * loopback. authorizeTvViaCloudSession and generateCloudPairingSessionRequest build their own
     * lists on the same three bases.
     */
    val CLOUD_GATEWAY_URLS = listOf(
        BuildConfig.TV_LINK_GATEWAY_URL,
        "http://${BuildConfig.TV_LINK_GATEWAY_IP}:8000",
        "http://localhost:8000"
    )

    /**
     * Polling command queue from Cloud gateway for QR token codes
     */
    private suspend fun pollCloudRemoteCommands(cleanCode: String) {
        // The loop ends when stopTvServer clears the flag, or when the job is cancelled at a
        // suspension point. Each pass asks every gateway rather than stopping at the first that
        // answers, so a command queued on any gateway is picked up.
        while (isServerActive && cleanCode.isNotBlank()) {
            for (url in CLOUD_GATEWAY_URLS) {
                try {
                    val request = Request.Builder()
                        .url("$url/api/device-link/command/poll?code=$cleanCode")
                        .get()
                        .build()

                    // use() closes the response on every path, including when body parsing throws.
                    httpClient.newCall(request).execute().use { response ->
                        if (response.isSuccessful) {
                            // isRunning is set again only while the server flag is set, so a poll
                            // that completes after stopTvServer does not mark the host running.
                            if (!_tvHostState.value.isRunning && isServerActive) {
                                _tvHostState.value = _tvHostState.value.copy(isRunning = true)
                            }

                            val bodyStr = response.body?.string() ?: ""
                            // Empty, "null" and "[]" bodies mean nothing is queued. Any other body
                            // must be a JSON array; a parse error skips to the next gateway.
                            if (bodyStr.isNotBlank() && bodyStr != "null" && bodyStr != "[]") {
                                val array = JSONArray(bodyStr)
                                for (i in 0 until array.length()) {
                                    val obj = array.getJSONObject(i)
                                    // Entries without a payload object are skipped, and entries
                                    // without an action are not emitted.
                                    val payload = obj.optJSONObject("payload") ?: continue
                                    val action = payload.optString("action", "")
                                    val value = payload.optString("value", "")
                                    val extra = payload.optString("extra", "")

                                    if (action.isNotBlank()) {
                                        _incomingCommands.tryEmit(TvRemoteCommand(action, value, extra))
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Try next gateway
                }
            }
            // One-second pause between full passes. A cancelled job stops here, because the
            // blocking HTTP calls do not react to cancellation.
            kotlinx.coroutines.delay(1000)
        }
    }

    /**
     * Runs the TV's local HTTP server and hands each connection to handleIncomingClient
     */
    private suspend fun runTvServer(localIp: String) {
        try {
            // The socket is created unbound so reuseAddress can be set before bind; the option has
            // no effect once the socket is bound.
            val server = ServerSocket()
            // Lets a restarted server bind the port while connections from a previous socket are
            // still in TIME_WAIT.
            server.reuseAddress = true
            // Binds all interfaces. localIp is used only in the log line.
            server.bind(InetSocketAddress(DEFAULT_PORT))
            serverSocket = server
            Log.d(TAG, "TV link server listening on $localIp:$DEFAULT_PORT")
            while (isServerActive) {
                // accept blocks until a client connects or stopTvServer closes the socket.
                val client = server.accept()
                // Each connection gets its own coroutine, so a slow client does not delay
                // accepting the next one.
                scope.launch {
                    handleIncomingClient(client)
                }
            }
        } catch (e: Exception) {
            // Closing the server socket in stopTvServer ends the accept loop
            if (isServerActive) {
                // A closed socket after stopTvServer lands in this catch with the flag already
                // false, so only unexpected failures such as a bind error are logged.
                Log.w(TAG, "TV link server stopped: ${e.message}")
            }
        }
    }

    /**
     * Pairs with an Android TV over its local HTTP server using the pairing code
     */
    fun pairWithTv(
        ip: String,
        port: Int = DEFAULT_PORT,
        code: String,
        authProfile: AuthProfilePayload? = null,
        applicationContext: Context? = null,
        onResult: (Boolean, String) -> Unit = { _, _ -> }
    ) {
        // isConnecting is set synchronously, before the coroutine starts, so the UI reflects it at
        // once. Every exit path of pairWithTvSession clears it again.
        _mobileClientState.value = _mobileClientState.value.copy(
            isConnecting = true,
            lastError = null
        )

        scope.launch {
            pairWithTvSession(ip, code, port, authProfile, applicationContext, onResult)
        }
    }

    /**
     * 2. Pairing handshake over the TV's local HTTP server
     */
    private suspend fun pairWithTvSession(
        ip: String,
        code: String,
        port: Int,
        authProfile: AuthProfilePayload?,
        context: Context?,
        onResult: (Boolean, String) -> Unit
    ) {
        // Created outside the try so finally can close it on every path, including early returns.
        val socket = Socket()
        try {
            // A 3-second read timeout bounds the wait for the TV's reply; timing out ends in the
            // outer catch.
            socket.soTimeout = 3000
            try {
                // A connect failure gets its own message, then returns; finally still closes the
                // socket.
                socket.connect(InetSocketAddress(ip, port), 3000)
            } catch (e: Exception) {
                _mobileClientState.value = _mobileClientState.value.copy(
                    isConnecting = false,
                    lastError = "Connection failed: $ip:$port. Ensure both are in same Wi-Fi."
                )
                withContext(Dispatchers.Main) {
                    onResult(false, "Could not connect to TV. Check if both devices are on the same Wi-Fi network.")
                }
                return
            }

            // The PrintWriter's autoflush applies only to println, so the explicit flush after
            // print is what sends the request.
            val writer = java.io.PrintWriter(socket.getOutputStream(), true)
            val reader = BufferedReader(InputStreamReader(socket.getInputStream()))

            val requestObj = JSONObject().apply {
                // The code is sent trimmed but not cleaned; the TV cleans both codes before
                // comparing them.
                put("code", code.trim())
                put("clientDeviceName", android.os.Build.MODEL ?: "Android Device")
                // With no profile the value is null, and org.json's put then leaves authProfile
                // out, so the TV answers with authorized false.
                put("authProfile", authProfile?.let { profile ->
                    JSONObject().apply {
                        put("userId", profile.userId)
                        put("displayName", profile.displayName)
                        put("name", profile.displayName)
                        put("email", profile.email)
                        put("tier", profile.tier)
                        put("avatarUrl", profile.avatarUrl)
                        // No auth token: this link is plain HTTP, and the TV shows only the name
                    }
                })
            }

            val postJson = requestObj.toString()
            // Minimal request without a Host header. Content-Length counts UTF-8 bytes, so a
            // non-ASCII device or display name still matches the TV's byte-counted read.
            val postReq = "POST /pair HTTP/1.1\r\n" +
                    "Content-Type: application/json\r\n" +
                    "Content-Length: ${postJson.toByteArray(Charsets.UTF_8).size}\r\n\r\n" +
                    postJson
            writer.print(postReq)
            writer.flush()

            var inputLine: String?
            var contentLength = 0
            // Reads response headers up to the blank line, keeping only Content-Length.
            while (reader.readLine().also { inputLine = it } != null) {
                if (inputLine.isNullOrBlank()) break
                if (inputLine!!.startsWith("Content-Length:", ignoreCase = true)) {
                    contentLength = inputLine!!.substringAfter(":").trim().toIntOrNull() ?: 0
                }
            }
            
            // Without a Content-Length, the body is read to end of stream. That ends because the
            // TV sends Connection: close and then closes the socket.
            val responseBody = if (contentLength > 0) {
                readUtf8Body(reader, contentLength)
            } else {
                reader.readText()
            }
            socket.close()

            // Only a body starting with '{' is parsed; anything else is reported as an invalid
            // response. A JSON parse error still falls through to the outer catch.
            if (responseBody.trim().startsWith("{")) {
                val resultJson = JSONObject(responseBody)
                val success = resultJson.optBoolean("success", false)
                val msg = resultJson.optString("message", "Pairing failed")

                if (success) {
                    _mobileClientState.value = _mobileClientState.value.copy(
                        isLinked = true,
                        isConnecting = false,
                        lastPairedCode = code.trim(),
                        linkedTvName = resultJson.optString("tvName", "SwapnoFlix Android TV"),
                        linkedTvIp = ip,
                        linkedTvPort = port,
                        lastError = null
                    )
                    // History and the last-TV keys are saved only when a context was passed.
                    if (context != null) {
                        saveLastPairedTv(
                            context, ip, port, 
                            resultJson.optString("tvName", "SwapnoFlix Android TV"), 
                            code.trim()
                        )
                    }
                    // Callbacks run on the main dispatcher, so callers can touch UI directly.
                    withContext(Dispatchers.Main) { onResult(true, "TV linked successfully!") }
                } else {
                    _mobileClientState.value = _mobileClientState.value.copy(isConnecting = false, lastError = msg)
                    withContext(Dispatchers.Main) { onResult(false, msg) }
                }
            } else {
                _mobileClientState.value = _mobileClientState.value.copy(
                    isConnecting = false,
                    lastError = "Invalid TV response"
                )
                withContext(Dispatchers.Main) { onResult(false, "TV did not respond correctly.") }
            }
        } catch (e: Exception) {
            _mobileClientState.value = _mobileClientState.value.copy(
                isConnecting = false,
                lastError = "Connection failed: ${e.message}"
            )
            withContext(Dispatchers.Main) {
                onResult(false, "Network error: please ensure both devices are on the same Wi-Fi network.")
            }
        } finally {
            try { socket.close() } catch (e: Exception) {}
        }
    }

    /**
     * Pairs with an Android TV using a 6-digit code via the remote gateway
     */
    fun authorizeTvViaCloud(
        code: String,
        authProfile: AuthProfilePayload?,
        clientDeviceName: String,
        onResult: (Boolean, String) -> Unit = { _, _ -> }
    ) {
        // Fire and forget on the IO scope; the outcome arrives only through onResult.
        scope.launch {
            authorizeTvViaCloudSession(code, clientDeviceName, authProfile, onResult)
        }
    }

    private suspend fun authorizeTvViaCloudSession(
        code: String,
        clientDeviceName: String,
        authProfile: AuthProfilePayload?,
        onResult: (Boolean, String) -> Unit
    ) {
        // Cleans the code the same way as the TV side, e.g. "SWAP-123-456" is sent as "123456".
        val cleanCode = code.trim().replace("SWAP-", "").replace("-", "")
        val requestObj = JSONObject().apply {
            put("code", cleanCode)
            put("clientDeviceName", clientDeviceName)
            put("authProfile", authProfile?.let { profile ->
                JSONObject().apply {
                    put("userId", profile.userId)
                    put("displayName", profile.displayName)
                    put("name", profile.displayName)
                    put("email", profile.email)
                    put("tier", profile.tier)
                    put("avatarUrl", profile.avatarUrl)
                    put("token", profile.token)
                }
            })
        }
        
        // Tried in order; the loop stops at the first gateway that answers with a 2xx.
        val urls = listOf(
            "${BuildConfig.TV_LINK_GATEWAY_URL}/api/device-link/authorize",
            "http://${BuildConfig.TV_LINK_GATEWAY_IP}:8000/api/device-link/authorize",
            "http://localhost:8000/api/device-link/authorize"
        )

        var success = false
        // This message stays when no gateway answers at all, for example when every attempt
        // throws.
        var errorMessage = "No TV found on network. Please ensure your Android TV is powered on and generating a pairing code."

        for (url in urls) {
            try {
                // The auth token goes only to HTTPS gateways
                val body = if (url.startsWith("https://")) requestObj else JSONObject(requestObj.toString()).apply { optJSONObject("authProfile")?.remove("token") }
                val request = Request.Builder()
                    .url(url)
                    .post(body.toString().toRequestBody("application/json".toMediaType()))
                    .build()

                // Any 2xx counts as authorized, and the response body is not read.
                httpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        success = true
                    } else {
                        // This message stays unless a later gateway succeeds; a later gateway that
                        // throws leaves it in place.
                        errorMessage = "Invalid or expired code. Please check the code on your TV."
                    }
                }
                if (success) break
            } catch (e: Exception) {
                // Try next gateway
            }
        }

        // Exactly one callback is made, on the main dispatcher, after all attempts are done.
        withContext(Dispatchers.Main) {
            if (success) {
                onResult(true, "Authorized successfully")
            } else {
                onResult(false, errorMessage)
            }
        }
    }

    /**
     * Polls the cloud gateway for pairing status updates (phone polling)
     */
    fun pollCloudPairingSession(
        code: String,
        onAuthorized: (AuthProfilePayload) -> Unit,
        onStatusUpdate: (String) -> Unit = {}
    ): kotlinx.coroutines.Job {
        // Returns the Job so the caller can stop polling. Otherwise the loop ends only on
        // authorization with a profile, on a 404, or on a blank code.
        return scope.launch {
            pollCloudPairingSessionLoop(code, onStatusUpdate, onAuthorized)
        }
    }

    private suspend fun pollCloudPairingSessionLoop(
        code: String,
        onStatusUpdate: (String) -> Unit,
        onAuthorized: (AuthProfilePayload) -> Unit
    ) {
        // Starts at 0, so before any success the elapsed time is huge, and the first failing cycle
        // reports connection_lost at once.
        var lastConnectionSuccessAt = 0L
        val cleanCode = code.trim().replace("SWAP-", "").replace("-", "")
        
        // cleanCode never changes, so this only rules out a blank code, which returns without any
        // request.
        while (cleanCode.isNotBlank()) {
            var anySuccessInThisCycle = false
            // Every gateway is asked in each cycle; only an authorization or a 404 cuts the pass
            // short.
            for (url in CLOUD_GATEWAY_URLS) {
                try {
                    val request = Request.Builder()
                        .url("$url/api/device-link/poll-status?code=$cleanCode")
                        .get()
                        .build()

                    httpClient.newCall(request).execute().use { response ->
                        if (response.isSuccessful) {
                            anySuccessInThisCycle = true
                            lastConnectionSuccessAt = System.currentTimeMillis()
                            val bodyStr = response.body?.string() ?: ""
                            if (bodyStr.isNotBlank()) {
                                val statusJson = JSONObject(bodyStr)
                                val status = statusJson.optString("status", "waiting")
                                
                                // An authorized status without an authProfile object keeps the
                                // loop polling.
                                if (status == "authorized") {
                                    val authObj = statusJson.optJSONObject("authProfile")
                                    if (authObj != null) {
                                        val authProfile = AuthProfilePayload(
                                            userId = authObj.optString("userId", "tv-device-user"),
                                            displayName = authObj.optString("displayName", "SwapnoFlix TV User"),
                                            email = authObj.optString("email", "tv-user@mail.example"),
                                            tier = authObj.optString("tier", "VIP"),
                                            avatarUrl = authObj.optString("avatarUrl", ""),
                                            token = authObj.optString("token", "")
                                        )
                                        withContext(Dispatchers.Main) {
                                            onAuthorized(authProfile)
                                        }
                                        return // Stop polling once authorized!
                                    }
                                }
                            }
                        } else if (response.code == 404) {
                            // Session expired or removed
                            return
                        }
                    }
                } catch (e: Exception) {}
            }
            
            // connection_lost is reported only once more than 5 s have passed since the last
            // success. With a success at t = 10 s, a failing cycle at t = 13 s stays silent, while
            // one at t = 16 s reports it.
            if (!anySuccessInThisCycle) {
                withContext(Dispatchers.Main) {
                    if (System.currentTimeMillis() - lastConnectionSuccessAt > 5000L) {
                        onStatusUpdate("connection_lost")
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    // Any successful response in a cycle reports connecting, even while the status
                    // is still waiting.
                    onStatusUpdate("connecting")
                }
            }
            kotlinx.coroutines.delay(1000) // Poll every 1 second
        }
    }

    /**
     * Generates or retrieves a pairing token with remote gateways
     */
    fun generateCloudPairingSession(
        localIp: String,
        port: Int,
        tvName: String,
        code: String? = null,
        onResult: (String, String) -> Unit
    ) {
        // Fire and forget; onResult receives either a token with an empty message, or an empty
        // token with an error message.
        scope.launch {
            generateCloudPairingSessionRequest(code, localIp, port, tvName, onResult)
        }
    }

    private suspend fun generateCloudPairingSessionRequest(
        code: String?,
        localIp: String,
        port: Int,
        tvName: String,
        onResult: (String, String) -> Unit
    ) {
        // A null or blank code creates a new session keyed by a random UUID; otherwise the cleaned
        // code is sent to activate an existing one.
        val cleanCode = code?.trim()?.replace("SWAP-", "")?.replace("-", "") ?: ""
        val requestObj = JSONObject().apply {
            if (cleanCode.isBlank()) {
                put("action", "create")
                put("code", java.util.UUID.randomUUID().toString())
                put("tvName", tvName)
                put("localIp", localIp)
                put("port", port)
            } else {
                put("action", "activate")
                put("pairingCode", cleanCode)
                put("tvName", tvName)
                put("localIp", localIp)
                put("port", port)
            }
        }

        // Tried in order until one yields a token.
        val urls = listOf(
            "${BuildConfig.TV_LINK_GATEWAY_URL}/api/tv-pairing/session",
            "http://${BuildConfig.TV_LINK_GATEWAY_IP}:8000/api/tv-pairing/session",
            "http://localhost:8000/api/tv-pairing/session"
        )
        
        // Non-null only after a 2xx response with a non-blank body.
        var token: String? = null
        var errorMessage = "No TV found on network. Please ensure your Android TV is powered on and generating a pairing code."

        for (url in urls) {
            try {
                val request = Request.Builder()
                    .url(url)
                    .post(requestObj.toString().toRequestBody("application/json".toMediaType()))
                    .build()

                httpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val bodyStr = response.body?.string() ?: ""
                        if (bodyStr.isNotBlank()) {
                            val resJson = JSONObject(bodyStr)
                            // The fallback is cleanCode, which is empty in the create case, so a
                            // body without a token field yields an empty but non-null token that
                            // still ends the loop.
                            token = resJson.optString("token", cleanCode)
                        }
                    } else {
                        // This message stays if no later gateway returns a token.
                        errorMessage = "Invalid or expired code. Please check the code on your TV."
                    }
                }
                // A 2xx response with a blank body leaves token null, so the next gateway is
                // tried.
                if (token != null) break
            } catch (e: Exception) {}
        }

        withContext(Dispatchers.Main) {
            if (token != null) {
                // The !! is needed because token is a captured var, which the compiler will not
                // smart-cast.
                onResult(token!!, "")
            } else {
                onResult("", errorMessage)
            }
        }
    }

    /**
     * Connects DIRECTLY to an Android TV by its IP address over TCP/HTTP - No backend cloud required!
     */
    fun connectDirectly(
        ip: String,
        port: Int = DEFAULT_PORT,
        tvName: String = "SwapnoFlix Android TV 4K",
        context: Context? = null,
        onResult: (Boolean, String) -> Unit = { _, _ -> }
    ) {
        val cleanIp = ip.trim().removePrefix("http://").removePrefix("https://").substringBefore(":")
        if (cleanIp.isBlank()) {
            // This early error is reported synchronously on the caller's thread, not through the
            // main dispatcher.
            onResult(false, "Please enter a valid TV IP address")
            return
        }

        // Set before the coroutine starts, and cleared on both the success path and the failure
        // path.
        _mobileClientState.value = _mobileClientState.value.copy(
            isConnecting = true,
            lastError = null
        )

        scope.launch {
            connectDirectlySession(cleanIp, port, tvName, context, onResult)
        }
    }

    private suspend fun connectDirectlySession(
        cleanIp: String,
        port: Int,
        tvName: String,
        context: Context?,
        onResult: (Boolean, String) -> Unit
    ) {
        val socket = Socket()
        try {
            // 2.5-second limits for both connect and read keep a wrong IP from hanging the
            // attempt.
            socket.soTimeout = 2500
            // Try to directly access the TV local HTTP server over TCP
            socket.connect(InetSocketAddress(cleanIp, port), 2500)
            
            val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
            val writer = java.io.PrintWriter(socket.getOutputStream(), true)

            // Get TV status
            writer.print("GET /status HTTP/1.1\r\n\r\n")
            // The status request has no headers at all; the TV's parser needs only the request
            // line and the blank line.
            writer.flush()
            var inputLine: String?
            var contentLength = 0
            // Reads response headers up to the blank line, keeping only Content-Length.
            while (reader.readLine().also { inputLine = it } != null) {
                if (inputLine.isNullOrBlank()) break
                if (inputLine!!.startsWith("Content-Length:", ignoreCase = true)) {
                    contentLength = inputLine!!.substringAfter(":").trim().toIntOrNull() ?: 0
                }
            }

            // Without a Content-Length, the body is read until the TV closes the socket.
            val bodyStr = if (contentLength > 0) {
                readUtf8Body(reader, contentLength)
            } else {
                reader.readText()
            }
            socket.close()

            // Parses from the first '{'. A body without one makes indexOf return -1, substring
            // then throws, and the catch reports a failed connection.
            val jsonObj = JSONObject(bodyStr.substring(bodyStr.indexOf("{")))
            // The TV's own name wins, and the tvName argument is only the fallback.
            val tvNameResolved = jsonObj.optString("tvName", tvName)

            // Mark as linked and save locally
            _mobileClientState.value = _mobileClientState.value.copy(
                isLinked = true,
                isConnecting = false,
                linkedTvIp = cleanIp,
                linkedTvPort = port,
                linkedTvName = tvNameResolved,
                lastError = null
            )

            // Connected successfully! Ask the TV to refresh the profile
            sendCommand(action = "REFRESH_PROFILE", value = "")

            // Saved with the marker code "DIRECT-IP". loadLastPairedTv later restores it as
            // lastPairedCode, which sendCommand also sends to the gateways.
            if (context != null) {
                saveLastPairedTv(
                    context = context,
                    ip = cleanIp,
                    port = port,
                    tvName = tvNameResolved,
                    code = "DIRECT-IP"
                )
            }

            // The success callback runs on the main dispatcher after state and history are
            // updated.
            withContext(Dispatchers.Main) {
                onResult(true, "Directly connected to $cleanIp successfully!")
            }
        } catch (e: Exception) {
            _mobileClientState.value = _mobileClientState.value.copy(
                isConnecting = false,
                lastError = "Could not connect directly to $cleanIp:$port. Check if the IP is correct and both are on the same network."
            )
            withContext(Dispatchers.Main) {
                onResult(false, "Direct connection failed. Make sure both devices are on the same Wi-Fi.")
            }
        } finally {
            try { socket.close() } catch (e: Exception) {}
        }
    }

    fun disconnectFromTv(context: Context? = null) {
        // The IP and port are read before the state reset below, because the launched coroutine
        // may run after the reset.
        val current = _mobileClientState.value
        if (current.linkedTvIp.isNotBlank()) {
            val ip = current.linkedTvIp
            val port = current.linkedTvPort
            scope.launch {
                // Send disconnect request
                disconnectFromTvSession(ip, port)
            }
        }

        // Clear the linked flag
        if (context != null) {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Only was_linked is cleared. The last IP, code and history stay, so loadLastPairedTv
            // still returns this TV with isLinked false.
            prefs.edit().putBoolean("was_linked", false).apply()
        }

        // Resets to defaults right away, without waiting for the TV to answer the disconnect.
        _mobileClientState.value = MobileClientInfo()
    }

    private suspend fun disconnectFromTvSession(
        ip: String,
        port: Int
    ) {
        try {
            // Fire and forget: the reply is not read and every error is ignored. Connect is
            // limited to 1.5 s.
            val socket = Socket()
            socket.connect(InetSocketAddress(ip, port), 1500)
            val writer = java.io.PrintWriter(socket.getOutputStream(), true)
            writer.print("GET /disconnect HTTP/1.1\r\n\r\n")
            writer.flush()
            socket.close()
        } catch (e: Exception) {}
    }

    /**
     * 3. Send Commands directly to Android TV (or URL Proxy Cloud Gateway)
     */
    fun sendCommand(action: String, value: String = "", extra: String = "") {
        val currentClient = _mobileClientState.value
        val linkedIp = currentClient.linkedTvIp.trim()
        // A stored port of 0 or less falls back to the default port.
        val linkedPort = if (currentClient.linkedTvPort > 0) currentClient.linkedTvPort else DEFAULT_PORT
        val linkedCode = currentClient.lastPairedCode.trim()

        // If we are not connected but we have a saved history TV, use the top-most saved TV!
        val targetIp = if (linkedIp.isNotBlank()) {
            linkedIp
        } else {
            // When no TV is linked, the most recent history entry is the target.
            _savedTvHistory.value.firstOrNull()?.ip?.trim() ?: ""
        }

        // Either a target IP or a code is needed. With only a code, the direct step is skipped and
        // only the gateways are tried.
        if (targetIp.isBlank() && linkedCode.isBlank()) {
            Log.w(TAG, "Cannot send command: no TV IP or code set")
            return
        }

        // Fire and forget; the outcome is visible only through mobileClientState and the log.
        scope.launch {
            sendCommandSession(targetIp, linkedPort, linkedCode, action, value, extra)
        }
    }

    private suspend fun sendCommandSession(
        targetIp: String,
        linkedPort: Int,
        linkedCode: String,
        action: String,
        value: String,
        extra: String
    ) {
        // Send to TV Local Link server if IP is available
        if (targetIp.isNotBlank()) {
            var directSuccess = false
            try {
                val socket = Socket()
                // The 2-second connect limit is the only timeout, since nothing is read back.
                socket.connect(InetSocketAddress(targetIp, linkedPort), 2000)
                val writer = java.io.PrintWriter(socket.getOutputStream(), true)

                val commandObj = JSONObject().apply {
                    // The code travels with the command, but the TV's /command handler reads only
                    // action, value and extra.
                    put("code", linkedCode)
                    put("action", action)
                    put("value", value)
                    put("extra", extra)
                }

                val postJson = commandObj.toString()
                // Content-Length counts UTF-8 bytes, matching the TV's byte-counted body read.
                val postReq = "POST /command HTTP/1.1\r\n" +
                        "Content-Type: application/json\r\n" +
                        "Content-Length: ${postJson.toByteArray(Charsets.UTF_8).size}\r\n\r\n" +
                        postJson
                writer.print(postReq)
                writer.flush()
                // Closed right after writing, without reading the reply, so directSuccess means
                // only that the bytes were written.
                socket.close()
                directSuccess = true
            } catch (e: Exception) {
                Log.w(TAG, "Failed to send command directly to $targetIp: ${e.message}")
            }

            // If direct succeeded, automatically populate the current link info; the cloud is only the fallback
            if (directSuccess) {
                // A successful send to a history IP makes it the linked TV, so later commands skip
                // the history lookup.
                _mobileClientState.value = _mobileClientState.value.copy(
                    isLinked = true,
                    linkedTvIp = targetIp,
                    linkedTvPort = linkedPort
                )
                // Returning here skips the gateway fallback.
                return
            }
        }

        // Fallback: Cloud sync using Web Gateway / QR pairing code
        if (linkedCode.isNotBlank()) {
            try {
                val commandObj = JSONObject().apply {
                    put("code", linkedCode)
                    put("payload", JSONObject().apply {
                        put("action", action)
                        put("value", value)
                        put("extra", extra)
                    })
                }

                // Tried in order. The return inside use() leaves sendCommandSession at the first
                // 2xx, which also skips the error log.
                for (baseUrl in CLOUD_GATEWAY_URLS) {
                    try {
                        val request = Request.Builder()
                            .url("$baseUrl/api/device-link/command/send")
                            .post(commandObj.toString().toRequestBody("application/json".toMediaType()))
                            .build()

                        httpClient.newCall(request).execute().use { response ->
                            if (response.isSuccessful) return // Sent successfully to at least one gateway
                        }
                    } catch (e: Exception) {}
                }
                // Reached only when every gateway failed or answered with a non-2xx status.
                Log.e(TAG, "Command [$action:$value] could not be delivered via LAN or any cloud gateway")
            } catch (e: Exception) {
                Log.e(TAG, "Cloud fallback command failed: ${e.message}")
            }
        }
    }

    /**
     * Active Scan network subnet to automatically find running SwapnoFlix TV servers
     */
    fun discoverTvOnSubnet(context: Context, onTvFound: ((String, Int, String) -> Unit)? = null) {
        scope.launch {
            // The package-level function is named in full, because an unqualified call inside this
            // object would resolve to this member. The nullable callback is wrapped so the callee
            // always gets a non-null lambda.
            com.example.data.discoverTvOnSubnet(context) { host, port, name -> onTvFound?.invoke(host, port, name) }
        }
    }

    /**
     * Gets local IP address of the device on Wi-Fi, Cellular, or Emulator
     */
    fun getLocalIpAddress(context: Context): String {
        try {
            // Check standard WifiManager (for reliable Wi-Fi IP)
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val wifiInfo = wifiManager?.connectionInfo
            val ip = wifiInfo?.ipAddress ?: 0
            // 0 means no Wi-Fi address, so the interface scan below runs instead.
            if (ip != 0) {
                return String.format(
                    "%d.%d.%d.%d",
                    ip and 0xff,
                    ip shr 8 and 0xff,
                    ip shr 16 and 0xff,
                    ip shr 24 and 0xff
                )
            }
        } catch (e: Exception) {}

        try {
            // Fallback: loop through system interfaces
            val candidates = mutableListOf<String>()
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val isUp = networkInterface.isUp
                val isLoopback = networkInterface.isLoopback
                // Down and loopback interfaces are skipped entirely.
                if (isUp && !isLoopback) {
                    val name = networkInterface.name.lowercase()
                    val addrs = networkInterface.inetAddresses
                    while (addrs.hasMoreElements()) {
                        val addr = addrs.nextElement()
                        if (!addr.isLoopbackAddress && addr is Inet4Address) {
                            val hostAddress = addr.hostAddress ?: continue
                            if (hostAddress.startsWith("127.") || hostAddress == "0.0.0.0") continue
                            
                            // The first usable address on an interface named wlan, eth or en is
                            // returned at once; addresses on other interfaces are only collected.
                            if (name.startsWith("wlan") || name.startsWith("eth") || name.startsWith("en")) {
                                return hostAddress
                            }
                            candidates.add(hostAddress)
                        }
                    }
                }
            }
            
            // Prefer private subnets (192.168.x.x or 10.x.x.x)
            val preferred = candidates.find { it.startsWith("192.168.") || it.startsWith("10.") }
            // Among collected addresses, one in a common private range is preferred, otherwise the
            // first one found.
            if (preferred != null) return preferred
            if (candidates.isNotEmpty()) return candidates.first()
            
        } catch (e: Exception) {}
        // Loopback fallback when no other address turns up; errors in either lookup also lead
        // here.
        return "127.0.0.1"
    }

    /**
     * Suspending overload that polls a different endpoint every 2 s. It ends on authorization,
     * coroutine cancellation, or after 300 attempts, and its parameter order differs from the
     * Job-returning version.
     */
    suspend fun pollCloudPairingSession(
        code: String,
        onStatusUpdate: (String) -> Unit,
        onAuthorized: (AuthProfilePayload) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            val cleanCode = code.trim().replace("SWAP-", "").replace("-", "")
            var isAuthorized = false
            var attempts = 0
            // Each attempt waits 2 s first, so the waits alone add up to 300 × 2 = 600 s, with
            // request time on top.
            val maxAttempts = 300 // 10 minutes max

            // isActive ends the loop once the coroutine is cancelled; delay also throws on
            // cancellation.
            while (!isAuthorized && isActive && attempts < maxAttempts) {
                attempts++
                delay(2000) // wait 2 seconds

                for (gateway in CLOUD_GATEWAY_URLS) {
                    try {
                        // The status path embeds the cleaned code, e.g. "SWAP-123-456" polls
                        // ".../api/pair/status/123456".
                        val request = Request.Builder().url("$gateway/api/pair/status/$cleanCode").get().build()
                        val response = httpClient.newCall(request).execute()
                        val bodyString = response.body?.string() ?: ""
                        // Non-2xx responses are skipped without a status update, and the next
                        // gateway is tried.
                        if (response.isSuccessful) {
                            val obj = JSONObject(bodyString)
                            val status = obj.optString("status", "")
                            // Every successful answer reports its status, so the callback may fire
                            // once per gateway in each attempt.
                            withContext(Dispatchers.Main) {
                                onStatusUpdate(status)
                            }
                            // Matched case-insensitively, so "authorized" and "AUTHORIZED" both
                            // count.
                            if (status.equals("AUTHORIZED", ignoreCase = true)) {
                                val profile = obj.optJSONObject("authProfile")
                                val payload = if (profile != null) {
                                    AuthProfilePayload(
                                        userId = profile.optString("userId", ""),
                                        displayName = profile.optString("displayName", "User"),
                                        email = profile.optString("email", ""),
                                        tier = profile.optString("tier", "VIP"),
                                        avatarUrl = profile.optString("avatarUrl", ""),
                                        token = profile.optString("token", "")
                                    )
                                } else {
                                    // Without a profile object, only a display name is taken, from
                                    // linkedDevice or a fixed default.
                                    AuthProfilePayload(displayName = obj.optString("linkedDevice", "SwapnoFlix User"))
                                }
                                isAuthorized = true

                                // Marks the TV host as connected to this phone under the payload's
                                // display name.
                                val hostInfo = _tvHostState.value
                                _tvHostState.value = hostInfo.copy(
                                    isConnectedMobile = true,
                                    mobileDeviceName = payload.displayName
                                )

                                // Tells the gateway the code has been used. Any failure here is
                                // ignored and does not block authorization.
                                val consumeJSON = JSONObject().apply { put("code", cleanCode) }
                                try {
                                    val bReq = Request.Builder().url("$gateway/api/pair/consume")
                                        .post(consumeJSON.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                                        .build()
                                    httpClient.newCall(bReq).execute().close()
                                } catch (ex: Exception) { }

                                withContext(Dispatchers.Main) {
                                    onAuthorized(payload)
                                }
                                // break leaves only the gateway loop; isAuthorized then ends the
                                // outer while loop.
                                break
                            }
                        }
                    } catch (e: Exception) {
                        // try the next gateway
                    }
                }
            }
        }
    }
}
