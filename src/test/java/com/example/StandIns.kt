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
    private val dataDir: File by lazy { Files.createTempDirectory("stand-ins").toFile() }

    private fun portOpen(port: Int) = try { Socket("127.0.0.1", port).close(); true } catch (e: Exception) { false }

    private fun start(port: Int, vararg command: String) {
        if (portOpen(port)) return
        val process = ProcessBuilder(*command).redirectErrorStream(true).redirectOutput(File(dataDir, "${command[1].substringAfter("stubs/").substringBefore('/')}.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(100) { if (portOpen(port)) return; Thread.sleep(100) }
        error("stand-in on port $port did not start")
    }

    /**
     * A rule for before MainActivity starts: the stand-ins run, and the view-model factory, a process-wide
     * singleton holding the previous test's Application, is dropped.
     */
    fun beforeLaunch(): TestRule = object : ExternalResource() {
        override fun before() {
            supabase()
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        }
    }

    fun supabase() {
        start(2525, "python3", "stubs/smtp/server.py", "--port", "2525", "--http-port", "2580", "--mail-dir", File(dataDir, "mail").path)
        start(54321, "python3", "stubs/supabase/server.py", "--port", "54321", "--data-dir", File(dataDir, "supabase").path, "--smtp-port", "2525")
    }

    /** The update stand-in offers [info] (the JSON of /latest.json, re-read on each request) and [apk] at /app.apk. */
    fun update(info: String, apk: ByteArray = ByteArray(0)) {
        val dir = File(dataDir, "update").apply { mkdirs() }
        File(dir, "latest.json").writeText(info)
        File(dir, "app.apk").writeBytes(apk)
        start(54330, "python3", "stubs/update/server.py", "--port", "54330", "--info", File(dir, "latest.json").path, "--apk", File(dir, "app.apk").path)
    }

    /**
     * The gateway stand-in answers /api/sports/home with [sports] and the MovieBox endpoints from [catalogue] (JSON files,
     * re-read on each request); uploads need the passcode "stand-in-pass".
     */
    fun gateway(sports: String? = null, catalogue: String? = null) {
        val sportsFile = File(dataDir, "gateway-sports.json").apply { sports?.let { writeText(it) } }
        val catalogueFile = File(dataDir, "gateway-catalogue.json").apply { catalogue?.let { writeText(it) } }
        start(54340, "python3", "stubs/gateway/server.py", "--port", "54340", "--sports", sportsFile.path, "--catalogue", catalogueFile.path,
            "--upload-passcode", "stand-in-pass")
    }

    /** The catalogue API stand-in answers from [subjects] (JSON, re-read on each request). */
    fun catalogue(subjects: String) {
        val file = File(dataDir, "catalogue-subjects.json").apply { writeText(subjects) }
        start(54350, "python3", "stubs/catalogue/server.py", "--port", "54350", "--subjects", file.path)
    }

    /**
     * The AI chat stand-in (chat completions of AI_CHAT_*_URL, /api/feedback and /api/movie-requests of API_* and MEDIA_*)
     * answers from [data] (JSON, re-read on each request).
     */
    fun aiChat(data: String) {
        val file = File(dataDir, "aichat.json").apply { writeText(data) }
        start(54360, "python3", "stubs/aichat/server.py", "--port", "54360", "--data", file.path)
    }

    /** The bodies the AI chat stand-in kept for [path], as a JSON array. */
    fun aiChatPosts(path: String): String = get("http://127.0.0.1:54360/__stub/posts?path=$path").orEmpty()

    private fun get(url: String): String? = (URL(url).openConnection() as HttpURLConnection).run {
        if (responseCode != 200) null else inputStream.bufferedReader().readText()
    }

    /** The 6-digit code of the latest mail to [email], as the user reads it. */
    fun mailedCode(email: String): String? =
        get("http://127.0.0.1:2580/latest?to=$email")?.let { Regex("\\b\\d{6}\\b").find(it)?.value }

    /** The latest code the stand-in sent to a phone (an SMS provider is not here). */
    fun phoneCode(phone: String): String? =
        get("http://127.0.0.1:54321/__stub/otp?target=${java.net.URLEncoder.encode(phone, "UTF-8")}")?.let { Regex("\"code\"\\s*:\\s*\"(\\d+)\"").find(it)?.groupValues?.get(1) }
}
