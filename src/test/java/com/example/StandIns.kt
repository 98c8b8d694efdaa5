package com.example

import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule

/** Starts the stand-ins of stubs/ on this machine, once per test JVM, on the ports the build's settings name. */
object StandIns {
    // One folder per JVM (a system property): each Robolectric sandbox loads its own copy of this object, the stand-ins run once.
    private val dataDir: File by lazy {
        File(System.getProperty("stand-ins.dir") ?: Files.createTempDirectory("stand-ins").toString().also { System.setProperty("stand-ins.dir", it) })
    }

    private fun portOpen(port: Int) = try { Socket("127.0.0.1", port).close(); true } catch (e: Exception) { false }

    private fun start(port: Int, vararg command: String) {
        if (portOpen(port)) return
        val process = ProcessBuilder(*command).redirectErrorStream(true).redirectOutput(File(dataDir, "${command[1].substringAfter("stubs/").substringBefore('/')}.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(100) { if (portOpen(port)) return; Thread.sleep(100) }
        error("stand-in on port $port did not start")
    }

    /**
     * A rule for before MainActivity starts: the stand-ins (Supabase, mail, gateway, Android Keystore) run, and the view-model factory
     * and LearningManager, process-wide singletons holding the previous test's Application (and view-model scope), are dropped.
     */
    fun beforeLaunch(): TestRule = object : ExternalResource() {
        override fun before() {
            AndroidKeyStoreStandIn.install()
            supabase()
            gateway()
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            com.example.data.LearningManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
    }

    fun supabase() {
        start(2525, "python3", "stubs/smtp/server.py", "--port", "2525", "--http-port", "2580", "--mail-dir", File(dataDir, "mail").path)
        start(24321, "python3", "stubs/supabase/server.py", "--port", "24321", "--data-dir", File(dataDir, "supabase").path, "--smtp-port", "2525")
    }

    /** The update stand-in offers [info] (the JSON of /latest.json, re-read on each request) and [apk] at /app.apk. */
    fun update(info: String, apk: ByteArray = ByteArray(0)) {
        val dir = File(dataDir, "update").apply { mkdirs() }
        File(dir, "latest.json").writeText(info)
        File(dir, "app.apk").writeBytes(apk)
        start(24330, "python3", "stubs/update/server.py", "--port", "24330", "--info", File(dir, "latest.json").path, "--apk", File(dir, "app.apk").path)
    }

    /**
     * The gateway stand-in answers /api/sports/home with [sports] and the MovieBox endpoints from [catalogue] (JSON files,
     * re-read on each request; video uploads need the passcode "stand-in-pass"), and serves support uploads and tickets,
     * VIP pricing and the admin sign-in of [adminAccount], and /api/shorts with the clips under /media/shorts from [shorts].
     */
    fun gateway(sports: String? = null, catalogue: String? = null, shorts: String? = null) {
        sports?.let { File(dataDir, "gateway-sports.json").writeText(it) }
        shorts?.let { File(dataDir, "gateway-shorts.json").writeText(it) }
        catalogue?.let { File(dataDir, "gateway-catalogue.json").writeText(it) }
        if (!adminFile.exists()) adminFile.writeText("""{"accounts": []}""")
        start(24340, "python3", "stubs/gateway/server.py", "--port", "24340", "--sports", File(dataDir, "gateway-sports.json").path,
            "--catalogue", File(dataDir, "gateway-catalogue.json").path, "--shorts", File(dataDir, "gateway-shorts.json").path,
            "--live-channels", File(dataDir, "gateway-live-channels.json").path, "--upload-passcode", "stand-in-pass",
            "--data-dir", File(dataDir, "gateway").path, "--admin", adminFile.path)
    }

    // Downloads
    /** The gateway stand-in's downloads routes (PlayTube download stream, vault search, qualities, files) answer from [json]. */
    fun downloads(json: String) {
        gateway()
        File(dataDir, "gateway/downloads.json").writeText(json)
    }

    // Home: the gateway stand-in's /api/movies and /api/cast/… answer the movies of [json] ({"movies": […]}, re-read on each request).
    fun homeMovies(json: String) = File(dataDir, "gateway/home.json").apply { parentFile.mkdirs() }.writeText(json)

    /** The gateway stand-in's /api/live-channels answers [json] (re-read on each request) and streams the channels listed in it. */
    fun liveChannels(json: String) = File(dataDir, "gateway-live-channels.json").writeText(json)

    /** The M3U host stand-in on 24380 (IPTV_ORG_URL, RAW_GITHUB_URL) serves [files] (path to M3U text). */
    fun m3uHosts(files: Map<String, String>) {
        files.forEach { (path, text) -> File(dataDir, "m3u/$path").apply { parentFile.mkdirs() }.writeText(text) }
        start(24380, "python3", "stubs/m3u/server.py", "--port", "24380", "--dir", File(dataDir, "m3u").path)
    }

    /** The catalogue API stand-in answers from [subjects] (JSON, re-read on each request). */
    fun catalogue(subjects: String) {
        val file = File(dataDir, "catalogue-subjects.json").apply { writeText(subjects) }
        start(24350, "python3", "stubs/catalogue/server.py", "--port", "24350", "--subjects", file.path)
    }

    private val adminAccounts = mutableMapOf<String, String>()
    private val adminFile: File get() = File(dataDir, "gateway-admin.json")

    /** An admin account of the gateway stand-in (PIN and TOTP required, locked for 900 s after 3 failures); [totpSecret] is base32. */
    fun adminAccount(username: String, password: String, passcode: String, totpSecret: String) {
        adminAccounts[username] = """{"username":"$username","password":"$password","passcode":"$passcode","totp_secret":"$totpSecret"}"""
        adminFile.writeText("""{"requires_pin":true,"requires_totp":true,"max_attempts":3,"lockout_seconds":900,"accounts":[${adminAccounts.values.joinToString(",")}]}""")
    }

    /** The code an authenticator app shows now for [secret] (base32; RFC 6238: HMAC-SHA1, 30 s steps, 6 digits). */
    fun totp(secret: String): String {
        val bits = secret.uppercase().map { "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(it).toString(2).padStart(5, '0') }.joinToString("")
        val key = bits.chunked(8).filter { it.length == 8 }.map { it.toInt(2).toByte() }.toByteArray()
        val mac = javax.crypto.Mac.getInstance("HmacSHA1").apply { init(javax.crypto.spec.SecretKeySpec(key, "HmacSHA1")) }
        val h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30_000).array())
        val code = (java.nio.ByteBuffer.wrap(h, h.last().toInt() and 0xF, 4).int and 0x7FFFFFFF) % 1_000_000
        return code.toString().padStart(6, '0')
    }

    /** What the gateway stand-in answers to GET [path], or null for a refused request. */
    fun gatewayGet(path: String): String? = get("http://127.0.0.1:24340$path")

    /** The TV-link cloud gateway stand-in on 8000, the port the app's gateway list names (sessions in a fresh data file). */
    fun tvLinkGateway() {
        start(8000, "python3", "stubs/tvlink/server.py", "--port", "8000", "--data", File(dataDir, "tvlink.json").path)
    }

    /** The gateway stand-in with its call gateway and /api/notifications, which keep what they are sent. */
    fun callGateway() {
        if (!portOpen(24340)) gateway("{}")
    }

    /** POSTs [json] to the gateway stand-in as another device does (a friend's call invite). */
    fun gatewayPost(path: String, json: String): Int = (URL("http://127.0.0.1:24340$path").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(json.toByteArray()) }
        responseCode
    }

    /** What the gateway stand-in was sent: registrations, calls (with their responses), signals, notifications. */
    fun gatewayState() = org.json.JSONObject(get("http://127.0.0.1:24340/__stub/calls")!!)

    /** The payment stand-in reads [data] (JSON: paid, promo_codes, crypto_address…) on each request; unpaid unless a test says so. */
    fun payment(data: String = """{"paid":false}""") {
        val file = File(dataDir, "payment.json").apply { writeText(data) }
        start(24360, "python3", "stubs/payment/server.py", "--port", "24360", "--data", file.path)
    }

    /**
     * The AI chat stand-in (chat completions of AI_CHAT_*_URL, /api/feedback and /api/movie-requests of API_* and MEDIA_*)
     * answers from [data] (JSON, re-read on each request).
     */
    fun aiChat(data: String) {
        val file = File(dataDir, "aichat.json").apply { writeText(data) }
        start(24370, "python3", "stubs/aichat/server.py", "--port", "24370", "--data", file.path)
    }

    /** The bodies the AI chat stand-in kept for [path], as a JSON array. */
    fun aiChatPosts(path: String): String = get("http://127.0.0.1:24370/__stub/posts?path=$path").orEmpty()

    // PlayTube
    /** The gateway stand-in's /api/playtube, /api/playtube-config and streams answer [json] (re-read on each request). */
    fun playTube(json: String) = File(dataDir, "gateway/playtube.json").apply { parentFile.mkdirs() }.writeText(json)

    /** The video-API stand-in on 24390 (Invidious instances, their directory, Piped, the Data API, RSS) answers from [data]. */
    fun videoApi(data: String) {
        val file = File(dataDir, "videoapi.json").apply { writeText(data) }
        start(24390, "python3", "stubs/videoapi/server.py", "--port", "24390", "--data", file.path)
    }

    // Learn
    /** The academy API stand-in on 24400 with the badge definitions of [badges] (a JSON array); learners synced to it are kept. */
    fun academy(badges: String) {
        val file = File(dataDir, "academy.json").apply { writeText("""{"badges":$badges}""") }
        start(24400, "python3", "stubs/academy/server.py", "--port", "24400", "--data", file.path)
    }

    // Player
    /** The player's media proxy and trailer resolver stand-in on 24420 answers from [data] (JSON: clips, broken, trailers, videos). */
    fun playerMedia(data: String) {
        val file = File(dataDir, "player.json").apply { writeText(data) }
        start(24420, "python3", "stubs/player/server.py", "--port", "24420", "--data", file.path)
    }

    /** The paths (with query) the player stand-in was asked for, as a JSON array. */
    fun playerRequests(): String = get("http://127.0.0.1:24420/__stub/requests").orEmpty()

    // Co-watch
    /** The LiveKit page stand-in on 24410 (the call gateway's LiveKit URL): a page naming the room and person its token admits. */
    fun liveKitPage() = start(24410, "python3", "stubs/livekit/server.py", "--port", "24410")

    private fun get(url: String): String? = (URL(url).openConnection() as HttpURLConnection).run {
        if (responseCode != 200) null else inputStream.bufferedReader().readText()
    }

    /** The 6-digit code of the latest mail to [email], as the user reads it. */
    fun mailedCode(email: String): String? =
        get("http://127.0.0.1:2580/latest?to=$email")?.let { Regex("\\b\\d{6}\\b").find(it)?.value }

    /** The latest code the stand-in sent to a phone (an SMS provider is not here). */
    fun phoneCode(phone: String): String? =
        get("http://127.0.0.1:24321/__stub/otp?target=${java.net.URLEncoder.encode(phone, "UTF-8")}")?.let { Regex("\"code\"\\s*:\\s*\"(\\d+)\"").find(it)?.groupValues?.get(1) }
}
