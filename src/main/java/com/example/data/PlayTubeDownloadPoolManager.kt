/*
 * Keeps a persisted list of media downloads, runs at most two transfers at a time, and writes each
 * one into a private app directory, resuming partial files with HTTP Range requests. init must run
 * first: it stores the application context and preferences, removes small leftover placeholder
 * files, rebuilds the list from the saved JSON plus any unlisted files on disk, and starts the
 * queue. enqueueDownload, pauseDownload, resumeDownload and deleteDownload change entries in the
 * shared StateFlow, save it, and call processQueue, which launches one coroutine for each Queued
 * entry while activeJobs has free slots. Each job resolves a URL through resolveStreamUrl when
 * none is stored, streams the body to disk with throttled progress updates, and then frees its
 * slot and calls processQueue again.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.os.StatFs
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object PlayTubeDownloadPoolManager {

    private const val TAG = "DownloadPoolManager"
    private const val PREFS_NAME = "playtube_downloads_pref"
    /**
     * The whole download list is stored as one JSON array string under this key, and both loading
     * and saving read or write it here.
     */
    private const val PREF_KEY_DOWNLOADS = "playtube_real_downloads_v1"
    /**
     * Caps both the dispatcher's parallelism and the number of running jobs in activeJobs that
     * processQueue allows.
     */
    private const val MAX_CONCURRENT_DOWNLOADS = 2

    /**
     * Stays null until init runs; because saveDownloads and loadDownloadsFromStorage use safe
     * calls on it, they store nothing and read nothing before then.
     */
    @Volatile
    private var prefs: SharedPreferences? = null

    /**
     * Stays null until init runs. While it is null, startDownloadJob returns without launching,
     * and enqueueDownload records an empty localFilePath.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Job bodies run on this view of the IO pool, so at most two transfer coroutines hold threads
     * at once even while their reads block.
     */
    private val poolDispatcher = Dispatchers.IO.limitedParallelism(MAX_CONCURRENT_DOWNLOADS)
    /**
     * SupervisorJob keeps a failing download job from cancelling the scope or the other running
     * jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Holds the list that both the UI and the queue read. Every change made through this object is
     * followed by saveDownloads, so the stored JSON follows it.
     */
    private val _downloads = MutableStateFlow<List<PlayTubeDownload>>(emptyList())
    val downloads: StateFlow<List<PlayTubeDownload>> = _downloads.asStateFlow()

    /**
     * Maps each videoId to its running job. Its size is what processQueue counts as occupied
     * slots.
     */
    private val activeJobs = ConcurrentHashMap<String, Job>()

    /**
     * One client is shared by downloads and resolver probes. The 120 s read timeout limits how
     * long a stalled body read can block a pool thread.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * Order matters here: prefs must be set before loadDownloadsFromStorage reads them, and
     * appContext must be set before processQueue, because startDownloadJob returns early without
     * it.
     */
    fun init(context: Context) {
        // If applicationContext is null, the passed context is kept instead.
        val app = context.applicationContext ?: context
        appContext = app
        prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        cleanupLegacyFakeFiles(app)
        loadDownloadsFromStorage(app)
        // Entries saved as Queued start here. Entries saved as Downloading were turned into Paused
        // while loading, so they wait for resumeDownload.
        processQueue()
    }

    /**
     * Creates the vault directory under internal files on demand and puts a .nomedia marker in it.
     * The results of mkdirs and of marker creation are not checked, so callers get the path either
     * way.
     */
    private fun getDownloadsDirectory(context: Context): File {
        val dir = File(context.filesDir, "secure_vault")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        try {
            val nomedia = File(dir, ".nomedia")
            if (!nomedia.exists()) {
                nomedia.createNewFile()
            }
        } catch (e: Exception) {
        }
        return dir
    }

    /**
     * Removes small placeholder text files left in the external and internal download folders,
     * then drops an old JSON key from the default preferences file. Any error is only logged, so
     * init carries on.
     */
    private fun cleanupLegacyFakeFiles(context: Context) {
        try {
            val searchDirs = mutableListOf<File>()
            context.getExternalFilesDir(null)?.let { searchDirs.add(it) }
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let { searchDirs.add(it) }
            File(context.filesDir, "downloads").let { searchDirs.add(it) }

            for (dir in searchDirs) {
                if (!dir.exists()) continue
                val files = dir.listFiles() ?: continue
                for (file in files) {
                    // Only regular files whose names start with one of the two prefixes are
                    // checked, and subfolders are skipped.
                    if (file.isFile && (file.name.startsWith("video_") || file.name.startsWith("SwapnoFlix_"))) {
                        // Only files smaller than 1KB can be legacy placeholder text files
                        if (file.length() < 1024) {
                            try {
                                // The file is read as text, and it is deleted only if it holds one
                                // of the marker phrases, so small real files with these prefixes
                                // stay.
                                val content = file.readText()
                                if (content.contains("Download Manager Saved Content ID") || content.contains("Saved Content ID")) {
                                    Log.d(TAG, "Deleting legacy fake text file: ${file.name}")
                                    file.delete()
                                }
                            } catch (e: Exception) {
                                // could be a real binary file, do not delete if cannot read as text
                            }
                        }
                    }
                }
            }

            // Purge legacy shared preferences keys
            val legacyPrefs = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
            // The key is removed only when it is present, so repeated init calls write nothing.
            if (legacyPrefs.getString("playtube_downloads_json", null) != null) {
                legacyPrefs.edit().remove("playtube_downloads_json").apply()
            }
        } catch (e: Exception) {
            Log.e(TAG, "cleanupLegacyFakeFiles error: ${e.message}")
        }
    }

    /**
     * Rebuilds the in-memory list from the saved JSON. Completed entries are checked against the
     * files on disk, and records are added for unlisted vault files.
     */
    private fun loadDownloadsFromStorage(context: Context) {
        val json = prefs?.getString(PREF_KEY_DOWNLOADS, null)
        // Null or blank JSON gives an empty list, and the orphan-file scan below is skipped in
        // that case too.
        if (json.isNullOrBlank()) {
            _downloads.value = emptyList()
            return
        }
        try {
            val array = JSONArray(json)
            val list = mutableListOf<PlayTubeDownload>()
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val id = obj.optString("videoId")
                // Exclude hardcoded/dummy seeds
                if (id.isNotBlank() && id != "video_lofi_1" && id != "video_ted_1") {
                    var title = obj.optString("title", "Untitled")
                    var channel = obj.optString("channelName", "Unknown")
                    var duration = obj.optString("duration", "N/A")
                    var cat = obj.optString("category", "General")
                    var size = obj.optLong("fileSizeBytes", 0L)
                    var audioOnly = obj.optBoolean("isAudioOnly", false)
                    var res = obj.optString("resolution", "720p")
                    // JSONObject stores the Float progress as a number, so it is read back as a
                    // double and narrowed again.
                    var progress = obj.optDouble("progress", 0.0).toFloat()
                    var status = obj.optString("status", "Queued")
                    var thumb = obj.optString("thumbnailAvatar", "📺")
                    var localPath = obj.optString("localFilePath", "")
                    var downloadUrl = obj.optString("downloadUrl", "")
                    var dlBytes = obj.optLong("downloadedBytes", 0L)

                    // A Completed entry is kept only if a non-empty file is found. The saved path
                    // is tried first, then the vault name with .mp4, .m4a and .mp3. The first
                    // match replaces the saved path; if none matches, continue drops the record.
                    if (status == "Completed") {
                        val videosDir = getDownloadsDirectory(context)
                        val possibleFiles = listOf(
                            if (localPath.isNotBlank()) File(localPath) else null,
                            File(videosDir, "swapnoflix_$id.mp4"),
                            File(videosDir, "swapnoflix_$id.m4a"),
                            File(videosDir, "swapnoflix_$id.mp3")
                        ).filterNotNull()
                        val matching = possibleFiles.firstOrNull { it.exists() && it.length() > 0 }
                        if (matching != null) {
                            localPath = matching.absolutePath
                        } else {
                            continue
                        }
                    } else if (status == "Downloading") {
                        // No job survives the process ending, so an interrupted transfer is shown
                        // as Paused. It then needs resumeDownload rather than starting again on
                        // its own.
                        status = "Paused"
                    }

                    list.add(
                        PlayTubeDownload(
                            videoId = id,
                            title = title,
                            channelName = channel,
                            duration = duration,
                            category = cat,
                            fileSizeBytes = size,
                            isAudioOnly = audioOnly,
                            resolution = res,
                            progress = progress,
                            status = status,
                            thumbnailAvatar = thumb,
                            localFilePath = localPath,
                            downloadUrl = downloadUrl,
                            downloadedBytes = dlBytes,
                            statusMessage = "",
                            errorMessage = null
                        )
                    )
                }
            }

            // Scan physical directory to recover orphaned physical files
            val videosDir = getDownloadsDirectory(context)
            // Vault files over 1 KB that carry the prefix but have no record get a synthetic
            // Completed entry. For example, the prefix plus abc.m4a becomes videoId abc, marked
            // audio, with resolution Audio.
            val physicalFiles = videosDir.listFiles { f -> f.isFile && f.name.startsWith("swapnoflix_") && f.length() > 1024 }
            if (physicalFiles != null) {
                for (pFile in physicalFiles) {
                    // substringBefore takes the text up to the first dot, so the id is the part
                    // between the prefix and the first dot.
                    val namePart = pFile.name.removePrefix("swapnoflix_").substringBefore(".")
                    if (!list.any { it.videoId == namePart }) {
                        // The audio flag is inferred only from the extension; any other extension
                        // is treated as video at 720p.
                        val isM4a = pFile.name.endsWith(".m4a") || pFile.name.endsWith(".mp3")
                        val rec = PlayTubeDownload(
                            videoId = namePart,
                            title = "Downloaded Video $namePart",
                            channelName = "SwapnoFlix Offline",
                            duration = "Offline",
                            category = "Downloaded",
                            fileSizeBytes = pFile.length(),
                            isAudioOnly = isM4a,
                            resolution = if (isM4a) "Audio" else "720p",
                            progress = 1f,
                            status = "Completed",
                            thumbnailAvatar = "📥",
                            localFilePath = pFile.absolutePath,
                            downloadUrl = "",
                            downloadedBytes = pFile.length(),
                            statusMessage = "",
                            errorMessage = null
                        )
                        list.add(rec)
                    }
                }
            }

            // The list is replaced as a whole and not saved here; the next update persists it,
            // including the recovered orphan entries.
            _downloads.value = list
        } catch (e: Exception) {
            // Malformed JSON discards the whole list, and the orphan scan results are lost with
            // it.
            Log.e(TAG, "Failed to parse saved downloads: ${e.message}")
            _downloads.value = emptyList()
        }
    }

    /**
     * Writes the whole current list as one JSON string using apply, which writes asynchronously.
     * statusMessage and errorMessage are not stored, so after a reload they come back as empty and
     * null.
     */
    private fun saveDownloads() {
        val currentList = _downloads.value
        try {
            val array = JSONArray()
            for (dl in currentList) {
                val obj = JSONObject().apply {
                    put("videoId", dl.videoId)
                    put("title", dl.title)
                    put("channelName", dl.channelName)
                    put("duration", dl.duration)
                    put("category", dl.category)
                    put("fileSizeBytes", dl.fileSizeBytes)
                    put("isAudioOnly", dl.isAudioOnly)
                    put("resolution", dl.resolution)
                    put("progress", dl.progress)
                    put("status", dl.status)
                    put("thumbnailAvatar", dl.thumbnailAvatar)
                    put("localFilePath", dl.localFilePath)
                    put("downloadUrl", dl.downloadUrl)
                    put("downloadedBytes", dl.downloadedBytes)
                }
                array.put(obj)
            }
            prefs?.edit()?.putString(PREF_KEY_DOWNLOADS, array.toString())?.apply()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save downloads: ${e.message}")
        }
    }

    /**
     * Replaces only the entry whose id matches, inside an atomic StateFlow update, and then
     * persists. If no entry matches, for example after deleteDownload, the list stays the same, so
     * late progress writes from a cancelled job add nothing.
     */
    private fun updateDownload(videoId: String, transform: (PlayTubeDownload) -> PlayTubeDownload) {
        _downloads.update { currentList ->
            currentList.map {
                if (it.videoId == videoId) transform(it) else it
            }
        }
        saveDownloads()
    }

    /**
     * Adds or replaces a Queued record for the video and tries to start it at once.
     */
    fun enqueueDownload(video: PlayTubeVideo, isAudioOnly: Boolean, resolution: String) {
        // 1. Check if already queued or completed
        val existing = _downloads.value.find { it.videoId == video.id }
        // A Completed entry whose file is missing or empty, and any Paused or Failed entry, falls
        // through. Such an entry is replaced by a fresh Queued record that starts from zero
        // progress.
        if (existing != null) {
            if (existing.status == "Completed") {
                val f = File(existing.localFilePath)
                if (f.exists() && f.length() > 0) return
            } else if (existing.status == "Downloading" || existing.status == "Queued") {
                return
            }
        }

        // 2. Resolve local file destination
        val ctx = appContext
        // Without init there is no vault, so localFilePath stays empty and the job later builds
        // the path itself.
        val vaultDir = if (ctx != null) getDownloadsDirectory(ctx) else null
        
        // For audio, a resolution string containing m4a in any case picks .m4a, and anything else
        // picks .mp3. Video always uses .mp4.
        val ext = if (isAudioOnly) {
            if (resolution.contains("m4a", ignoreCase = true)) ".m4a" else ".mp3"
        } else {
            ".mp4"
        }
        
        val localFile = vaultDir?.let { File(it, "swapnoflix_${video.id}$ext") }

        // 3. Calculate approximate file size bounds
        val fileSizeEstimate = when {
            isAudioOnly -> 8 * 1024 * 1024L // ~8 MB audio
            resolution.contains("1080") -> 75 * 1024 * 1024L
            resolution.contains("720") -> 42 * 1024 * 1024L
            resolution.contains("480") -> 22 * 1024 * 1024L
            else -> 15 * 1024 * 1024L // ~15 MB
        }

        val newDownload = PlayTubeDownload(
            videoId = video.id,
            title = video.title,
            channelName = video.channelName,
            duration = video.duration,
            category = video.category,
            fileSizeBytes = fileSizeEstimate,
            isAudioOnly = isAudioOnly,
            resolution = resolution,
            progress = 0f,
            status = "Queued",
            thumbnailAvatar = video.channelAvatar,
            localFilePath = localFile?.absolutePath ?: "",
            downloadUrl = if (isAudioOnly || video.streamUrl.contains(".m3u8") || video.streamUrl.contains("/stream/")) "" else video.streamUrl,
            downloadedBytes = 0L,
            statusMessage = "Queued…",
            errorMessage = null
        )

        // Add to list so it becomes visible in UI
        _downloads.update { cur -> listOf(newDownload) + cur.filter { it.videoId != video.id } }
        saveDownloads()

        processQueue()
    }

    /**
     * Synchronized, so two callers cannot both see the same free slots. startDownloadJob puts the
     * job into activeJobs before it returns, so the next caller's count includes it.
     */
    @Synchronized
    fun processQueue() {
        val activeCount = activeJobs.size
        val slots = MAX_CONCURRENT_DOWNLOADS - activeCount
        if (slots <= 0) return

        // Takes the first Queued entries in list order, where the newest enqueued entry comes
        // first, up to the free slots. For example, one running job leaves one slot, so only the
        // top Queued entry starts.
        val queued = _downloads.value.filter { it.status == "Queued" }.take(slots)
        for (dl in queued) {
            startDownloadJob(dl)
        }
    }

    /**
     * Launches the coroutine that moves one entry from Downloading to Completed or Failed, and
     * registers it in activeJobs.
     */
    private fun startDownloadJob(download: PlayTubeDownload) {
        val context = appContext ?: return
        val vid = download.videoId
        // A job already running for this id is not started a second time.
        if (activeJobs.containsKey(vid)) return

        // LAZY start lets the job be registered in activeJobs before its body can run. This
        // ensures the finally block's remove finds this job's entry.
        val job = scope.launch(poolDispatcher, start = CoroutineStart.LAZY) {
            try {
                updateDownload(vid) {
                    it.copy(status = "Downloading", statusMessage = "Connecting…", errorMessage = null)
                }

                val vaultDir = getDownloadsDirectory(context)
                val ext = if (download.isAudioOnly) {
                    if (download.resolution.contains("m4a", ignoreCase = true)) ".m4a" else ".mp3"
                } else {
                    ".mp4"
                }
                // Reuses the stored path while its parent directory exists; otherwise the vault
                // file name is rebuilt from the id and extension.
                val targetFile = if (download.localFilePath.isNotBlank() && File(download.localFilePath).parentFile?.exists() == true) {
                    File(download.localFilePath)
                } else {
                    File(vaultDir, "swapnoflix_$vid$ext")
                }

                // Resolve download URL if not present
                var resolvedUrl = download.downloadUrl
                // A blank or non-http URL is resolved now. If the resolver returns a blank string,
                // the entry fails.
                if (resolvedUrl.isNullOrBlank() || !resolvedUrl.startsWith("http")) {
                    updateDownload(vid) { it.copy(statusMessage = "Resolving stream…") }
                    // An empty direct URL is passed, so the resolver goes straight to its sources
                    // instead of returning early.
                    resolvedUrl = resolveStreamUrl(vid, "", download.isAudioOnly, download.resolution)
                    if (resolvedUrl.isBlank()) {
                        updateDownload(vid) {
                            it.copy(
                                status = "Failed",
                                statusMessage = "",
                                errorMessage = "Stream resolution unavailable from servers"
                            )
                        }
                        return@launch
                    }
                    // The resolved URL and target path are saved, so a later resume goes straight
                    // to the download.
                    updateDownload(vid) { it.copy(localFilePath = targetFile.absolutePath, downloadUrl = resolvedUrl) }
                }

                // Determine resumption logic (Byte Range)
                val existingLength = if (targetFile.exists()) targetFile.length() else 0L

                val requestBuilder = Request.Builder()
                    .url(resolvedUrl)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                
                // Attach the device identifier header
                try {
                    val app = appContext
                    // The ANDROID_ID value is sent as x-device-id when it can be read. Lookup
                    // errors are swallowed, so the request still goes out without it.
                    val androidId = if (app != null) android.provider.Settings.Secure.getString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID) else null
                    if (!androidId.isNullOrBlank()) {
                        requestBuilder.header("x-device-id", androidId)
                    }
                } catch (e: Exception) {}
                if (existingLength > 0) {
                    requestBuilder.header("Range", "bytes=$existingLength-")
                }

                // execute blocks the pool thread until headers arrive, and cancelling the
                // coroutine does not abort this call.
                val response = okHttpClient.newCall(requestBuilder.build()).execute()
                response.use { res ->
                    if (res.code == 403) {
                        // If the 403 body contains TRIAL_EXPIRED or the word trial in any case,
                        // the upgrade message is shown; otherwise a generic 403 message is used. A
                        // failure to read the body counts as an empty body.
                        val bodyStr = try { res.body?.string() ?: "" } catch (e: Exception) { "" }
                        val isTrial = bodyStr.contains("TRIAL_EXPIRED", ignoreCase = true) || bodyStr.contains("trial", ignoreCase = true)
                        val errorMsg = if (isTrial) {
                            "Your 7-day free trial on this device has expired. Upgrade to VIP to continue downloading."
                        } else {
                            "Download restricted (HTTP 403)"
                        }
                        updateDownload(vid) {
                            it.copy(status = "Failed", statusMessage = "", errorMessage = errorMsg)
                        }
                        return@use
                    }
                    // Any other non-success code fails the entry, while 206 and 416 carry on
                    // below.
                    if (!res.isSuccessful && res.code != 206 && res.code != 416) {
                        updateDownload(vid) {
                            it.copy(
                                status = "Failed",
                                statusMessage = "",
                                errorMessage = "Server HTTP error ${res.code}"
                            )
                        }
                        return@use
                    }

                    // The file length is trusted as the final size, and the entry is marked
                    // Completed without reading a body.
                    if (res.code == 416) {
                        // Requested range not satisfiable, meaning file is already downloaded fully
                        val fSize = targetFile.length()
                        updateDownload(vid) {
                            it.copy(
                                fileSizeBytes = fSize,
                                progress = 1f,
                                status = "Completed",
                                localFilePath = targetFile.absolutePath,
                                downloadedBytes = fSize,
                                statusMessage = ""
                            )
                        }
                        return@use
                    }

                    // A 200 reply to a Range request means the server ignored the range. isPartial
                    // is then false, so the file is truncated and written again from zero.
                    val isPartial = res.code == 206
                    val body = res.body
                    if (body == null) {
                        updateDownload(vid) {
                            it.copy(
                                status = "Failed",
                                statusMessage = "",
                                errorMessage = "Empty response body from media source"
                            )
                        }
                        return@use
                    }

                    // contentLength is -1 when the server sends no length.
                    val contentLength = body.contentLength()
                    // With 206, the total is the remaining bytes plus the existing ones, for
                    // example 37,000,000 + 5,000,000 = 42,000,000. With a 200 reply and no length,
                    // the size estimated at enqueue time is used.
                    val expectedTotal = if (isPartial) {
                        contentLength + existingLength
                    } else {
                        if (contentLength > 0) contentLength else download.fileSizeBytes
                    }

                    var downloadedBytes = if (isPartial) existingLength else 0L
                    val buffer = ByteArray(16384) // 16KB reader buffer
                    val inStream = body.byteStream()
                    
                    // Open stream in write/append mode
                    val outStream = FileOutputStream(targetFile, isPartial)

                    try {
                        var lastUpdateTime = System.currentTimeMillis()
                        var speedAccBytes = 0L
                        var speedStartTime = System.currentTimeMillis()
                        var speedStr = ""
                        
                        // Cancellation is checked once per 16 KB read. A pause stops the loop at
                        // the next read and leaves the partial file on disk for a later Range
                        // resume.
                        while (coroutineContext.isActive) {
                            val bytesRead = inStream.read(buffer)
                            if (bytesRead == -1) break
                            
                            outStream.write(buffer, 0, bytesRead)
                            downloadedBytes += bytesRead
                            speedAccBytes += bytesRead
                            
                            val now = System.currentTimeMillis()
                            val elapsedSpeed = now - speedStartTime
                            // Speed is refreshed about once a second from the bytes counted since
                            // the last refresh. For example, 3,000,000 bytes in 1,500 ms gives
                            // 2,000,000 B/s, shown as 1.9 MB/s.
                            if (elapsedSpeed >= 1000) {
                                val bps = (speedAccBytes / (elapsedSpeed / 1000.0)).toLong()
                                speedStr = formatSpeed(bps)
                                speedAccBytes = 0
                                speedStartTime = now
                            }

                            // Throttle UI updates to 250ms; a paused (cancelled) job's last read leaves the Paused status alone
                            if (now - lastUpdateTime >= 250 && coroutineContext.isActive) {
                                // For example, 10,500,000 of 42,000,000 bytes gives 0.25. An
                                // unknown total shows a fixed 0.5.
                                val calcProgress = if (expectedTotal > 0) {
                                    (downloadedBytes.toFloat() / expectedTotal.toFloat()).coerceIn(0f, 1f)
                                } else {
                                    0.5f
                                }
                                
                                // The reported size falls back to the bytes so far when no total
                                // is known.
                                val probableFileSize = if (expectedTotal > 0) expectedTotal else downloadedBytes

                                updateDownload(vid) {
                                    it.copy(
                                        fileSizeBytes = probableFileSize,
                                        progress = calcProgress,
                                        status = "Downloading",
                                        localFilePath = targetFile.absolutePath,
                                        downloadedBytes = downloadedBytes,
                                        statusMessage = speedStr
                                    )
                                }
                                lastUpdateTime = now
                            }
                        }
                        outStream.flush()
                    } finally {
                        try { outStream.close() } catch (e: Exception) {}
                        try { inStream.close() } catch (e: Exception) {}
                    }

                    // This is skipped after cancellation, so a paused or deleted entry keeps what
                    // pauseDownload or deleteDownload set.
                    if (coroutineContext.isActive) {
                        // Completion is judged by a non-empty file only, not by comparing it with
                        // expectedTotal.
                        if (targetFile.exists() && targetFile.length() > 0) {
                            val finalSize = targetFile.length()
                            updateDownload(vid) {
                                it.copy(
                                    fileSizeBytes = finalSize,
                                    progress = 1f,
                                    status = "Completed",
                                    localFilePath = targetFile.absolutePath,
                                    downloadedBytes = finalSize,
                                    statusMessage = ""
                                )
                            }
                            Log.d(TAG, "Download finished successfully: $vid ($finalSize bytes)")
                        } else {
                            updateDownload(vid) {
                                it.copy(
                                    status = "Failed",
                                    statusMessage = "",
                                    errorMessage = "Downloaded file is 0 bytes"
                                )
                            }
                        }
                    }
                }
            } catch (e: CancellationException) {
                // The status is left alone here because pauseDownload or deleteDownload already
                // set it before cancelling.
                Log.d(TAG, "Download cancelled for $vid")
            } catch (e: Exception) {
                // Other exceptions, such as IO errors or timeouts, mark the entry Failed with the
                // exception message. The partial file stays, so resumeDownload can continue from
                // it.
                Log.e(TAG, "Download error for $vid", e)
                updateDownload(vid) {
                    it.copy(
                        status = "Failed",
                        statusMessage = "",
                        errorMessage = e.message ?: "Network error during transfer"
                    )
                }
            } finally {
                // The two-argument remove deletes the mapping only while it still points to this
                // job. A newer job started for the same id after a pause therefore stays
                // registered.
                activeJobs.remove(vid, coroutineContext.job)
                saveDownloads()
                // The freed slot is offered to the next Queued entry, so the queue keeps moving
                // without a caller.
                processQueue()
            }
        }

        // Runs while processQueue holds its lock, so the job is counted before the lock is
        // released.
        activeJobs[vid] = job
        job.start()
    }

    /**
     * Resolves a downloadable URL for the given video, trying the gateway, Invidious and Piped in turn.
     */
    suspend fun resolveStreamUrl(videoId: String, directStreamUrl: String, isAudioOnly: Boolean, resolution: String): String = withContext(Dispatchers.IO) {
        // An absolute http or https URL passed by the caller is returned without probing it.
        if (directStreamUrl.isNotBlank() && (directStreamUrl.startsWith("http://") || directStreamUrl.startsWith("https://"))) {
            return@withContext directStreamUrl
        }
        val formatStr = if (isAudioOnly) {
            if (resolution.contains("m4a", ignoreCase = true)) "m4a" else "mp3"
        } else {
            // The video format is the first run of three or four digits in the resolution, so
            // 1080p60 gives 1080. Without digits, the p is stripped, and a blank result becomes
            // 720.
            val res = Regex("(\\d{3,4})").find(resolution)?.value ?: resolution.replace("p", "", ignoreCase = true).trim().ifBlank { "720" }
            res
        }

        // Trailing slashes are trimmed so the path joins the base with a single slash.
        val baseUrl = com.example.BuildConfig.GATEWAY_URL.trimEnd('/')
        val gatewayStreamUrl = "$baseUrl/api/playtube/download/stream?video_id=$videoId&format=$formatStr"

        // First try to validate if gateway streams are available
        try {
            val reqBuilder = Request.Builder()
                .url(gatewayStreamUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            try {
                val app = appContext
                val androidId = if (app != null) android.provider.Settings.Secure.getString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID) else null
                if (!androidId.isNullOrBlank()) {
                    reqBuilder.header("x-device-id", androidId)
                }
            } catch (e: Exception) {}
            // A HEAD request checks whether the gateway answers before any body is fetched. An
            // exception here is logged, and the other sources are tried next.
            val headReq = reqBuilder.head().build()
            val headRes = okHttpClient.newCall(headReq).execute()
            headRes.use {
                // A 403 falls through to the other sources; when none answers, the gateway URL
                // below is downloaded and its 403 body gives the error message.
                if (it.isSuccessful || it.code == 200 || it.code == 206 || it.code == 302) {
                    return@withContext gatewayStreamUrl
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Gateway HEAD check failed: ${e.message}")
        }

        // 2. Secondary resolve from Invidious
        try {
            // Invidious is asked for video details. For audio, the first adaptive format with an
            // m4a container or an audio type is returned.
            val json = InvidiousService.executeWithFailover("/api/v1/videos/$videoId")
            if (!json.isNullOrBlank()) {
                val root = JSONObject(json)
                if (isAudioOnly) {
                    val aFormats = root.optJSONArray("adaptiveFormats")
                    if (aFormats != null) {
                        for (i in 0 until aFormats.length()) {
                            val obj = aFormats.getJSONObject(i)
                            val container = obj.optString("container", "")
                            val type = obj.optString("type", "")
                            val uStr = obj.optString("url", "")
                            if (uStr.isNotBlank() && (container == "m4a" || type.contains("audio"))) {
                                return@withContext uStr
                            }
                        }
                    }
                } else {
                    val fStreams = root.optJSONArray("formatStreams")
                    if (fStreams != null && fStreams.length() > 0) {
                        var bestFallbackUrl: String? = null
                        for (i in 0 until fStreams.length()) {
                            val obj = fStreams.getJSONObject(i)
                            val resSize = obj.optString("resolution", "")
                            val uStr = obj.optString("url", "")
                            if (uStr.isNotBlank()) {
                                // An exact match strips p from the requested resolution, so 720p
                                // matches the first entry whose resolution contains 720.
                                if (resSize.contains(resolution.replace("p", ""), ignoreCase = true)) {
                                    return@withContext uStr
                                }
                                // The fallback starts with the first entry that has a URL and is
                                // replaced by every later entry mentioning 720 or 360, so the last
                                // such entry wins.
                                if (bestFallbackUrl == null || resSize.contains("720") || resSize.contains("360")) {
                                    bestFallbackUrl = uStr
                                }
                            }
                        }
                        if (bestFallbackUrl != null) {
                            return@withContext bestFallbackUrl
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Invidious resolveStreamUrl error: ${e.message}")
        }

        // 3. Quick generic Latest Version resolvers as fallback
        val fallbackItag = if (isAudioOnly) "140" else if (resolution.contains("1080") || resolution.contains("720")) "22" else "18"
        // Only the first three instances are probed with HEAD, and the first successful reply
        // returns that URL unchecked.
        for (server in InvidiousService.instances.take(3)) {
            val dUrl = "${server.trimEnd('/')}/latest_version?id=$videoId&itag=$fallbackItag"
            try {
                val res = okHttpClient.newCall(Request.Builder().url(dUrl).head().build()).execute()
                res.use {
                    if (it.isSuccessful) return@withContext dUrl
                }
            } catch (e: Exception) {}
        }

        // 4. Last fallback attempt on Piped
        try {
            val pJson = InvidiousService.executePipedWithFailover("/streams/$videoId")
            if (!pJson.isNullOrBlank()) {
                val root = JSONObject(pJson)
                if (isAudioOnly) {
                    val aStreams = root.optJSONArray("audioStreams")
                    if (aStreams != null && aStreams.length() > 0) {
                        // The first listed audio stream is taken as it is.
                        val bestUrl = aStreams.getJSONObject(0).optString("url")
                        if (bestUrl.isNotBlank()) return@withContext bestUrl
                    }
                } else {
                    val vStreams = root.optJSONArray("videoStreams")
                    if (vStreams != null) {
                        for (i in 0 until vStreams.length()) {
                            val obj = vStreams.getJSONObject(i)
                            val videoOnly = obj.optBoolean("videoOnly", false)
                            val uStr = obj.optString("url", "")
                            // Entries flagged videoOnly are skipped, and the first other entry
                            // with a URL is returned.
                            if (uStr.isNotBlank() && !videoOnly) {
                                return@withContext uStr
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Piped resolveStreamUrl error: ${e.message}")
        }

        // When no source yields a URL, the gateway URL is returned anyway, and the job learns the
        // outcome from the gateway's response.
        return@withContext gatewayStreamUrl
    }

    /**
     * The job is removed from activeJobs before it is cancelled, so the freed slot counts at once
     * in the processQueue call below. Only Downloading or Queued entries become Paused.
     */
    fun pauseDownload(videoId: String) {
        val job = activeJobs.remove(videoId)
        job?.cancel()
        updateDownload(videoId) {
            if (it.status == "Downloading" || it.status == "Queued") {
                it.copy(status = "Paused", statusMessage = "")
            } else {
                it
            }
        }
        processQueue()
    }

    /**
     * A Paused or Failed entry returns to Queued. Its partial file remains, so the next job sends
     * a Range header from that file's length.
     */
    fun resumeDownload(videoId: String) {
        updateDownload(videoId) {
            if (it.status == "Paused" || it.status == "Failed") {
                it.copy(status = "Queued", statusMessage = "Queued…", errorMessage = null)
            } else {
                it
            }
        }
        processQueue()
    }

    /**
     * Cancels any running job, deletes the entry's files and record, then lets the queue fill the
     * freed slot.
     */
    fun deleteDownload(videoId: String) {
        // Cancel active coroutine if any
        val job = activeJobs.remove(videoId)
        job?.cancel()

        // The entry is looked up after cancelling, so its stored path reflects the last saved
        // state.
        val current = _downloads.value.find { it.videoId == videoId }
        if (current != null && current.localFilePath.isNotBlank()) {
            try {
                val f = File(current.localFilePath)
                if (f.exists()) {
                    f.delete()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to delete file: ${current.localFilePath}")
            }
        }

        // Also ensure any other extensions with this videoId are cleared from vault
        val ctx = appContext
        if (ctx != null) {
            try {
                val vaultDir = getDownloadsDirectory(ctx)
                // Deletes every vault file whose name contains the id, which also removes files
                // with other extensions.
                vaultDir.listFiles()?.filter { it.name.contains(videoId) }?.forEach { it.delete() }
            } catch (e: Exception) {}
        }

        // Once the record is gone, progress writes from the cancelled job find no match in
        // updateDownload, so the entry does not come back.
        _downloads.update { cur -> cur.filter { it.videoId != videoId } }
        saveDownloads()
        processQueue()
    }

    /**
     * Storage statistics of the device data partition together with the size of completed downloads.
     */
    data class DeviceStorageInfo(
        val totalBytes: Long,
        val availableBytes: Long,
        val usedBytes: Long,
        val downloadsBytes: Long
    )

    /**
     * Reads total and free bytes of the data partition and adds up the sizes of completed
     * downloads. Any error returns fixed values instead.
     */
    fun getDeviceStorageInfo(): DeviceStorageInfo {
        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            val total = stat.totalBytes
            val avail = stat.availableBytes
            // Used space is clamped at zero, so an odd StatFs reading never shows a negative
            // value.
            val used = (total - avail).coerceAtLeast(0L)

            // Each Completed entry counts its file's current length, or the stored size when the
            // file is gone.
            val downloadsSize = _downloads.value.filter { it.status == "Completed" }.sumOf { dl ->
                val f = File(dl.localFilePath)
                if (f.exists()) f.length() else dl.fileSizeBytes
            }

            DeviceStorageInfo(total, avail, used, downloadsSize)
        } catch (e: Exception) {
            // On failure, fixed values are returned: a 64 GiB total split evenly between free and
            // used, with no downloads counted.
            DeviceStorageInfo(
                totalBytes = 64L * 1024 * 1024 * 1024,
                availableBytes = 32L * 1024 * 1024 * 1024,
                usedBytes = 32L * 1024 * 1024 * 1024,
                downloadsBytes = 0L
            )
        }
    }

    /**
     * Picks the largest fitting unit with Locale.US digits. For example, 1,048,576 gives 1.0 MB/s,
     * 153,600 gives 150 KB/s, and 900 gives 900 B/s.
     */
    private fun formatSpeed(bytesPerSec: Long): String {
        return when {
            bytesPerSec >= 1024 * 1024 -> "%.1f MB/s".format(Locale.US, bytesPerSec / (1024.0 * 1024.0))
            bytesPerSec >= 1024 -> "%.0f KB/s".format(Locale.US, bytesPerSec / 1024.0)
            else -> "$bytesPerSec B/s"
        }
    }
}
