/*
 * Records a live TV stream to shared storage from a started foreground service. onStartCommand
 * either starts a recording from the STREAM_URL extra and publishes the channel id through the
 * companion's StateFlow, or, for the STOP_RECORDING action, ends and finalises it. startRecording
 * shows an ongoing notification with a stop button, then launches one IO coroutine that opens a
 * MediaStore entry (Android Q and later) or a plain file and copies either a direct HTTP body or
 * new HLS playlist segments into it. The isRecording flag and recordingJob are shared between that
 * coroutine and stopRecording, which clears the flag, cancels the job, then publishes the entry
 * and applies a custom name to whichever output exists.
 */
package com.example.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.IBinder

import androidx.core.app.NotificationCompat

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LiveTvRecordingService : Service() {
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var recordingJob: Job? = null
    /**
     * Set only when the plain-file fallback is used; stopRecording renames it and the coroutine
     * deletes it if nothing was written.
     */
    private var outputFile: File? = null
    /**
     * Set when the MediaStore insert succeeds, even if opening its stream then fails and the file
     * fallback is used instead.
     */
    private var outputUri: android.net.Uri? = null
    /**
     * Blocks a second start while one is running and is polled by both copy loops, so clearing it
     * ends them.
     */
    private var isRecording = false
    /**
     * Chosen inside the coroutine and read later by stopRecording to add the right extension to a
     * custom name.
     */
    private var outputExt = "mp4"

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification's Stop action sends this same intent; CUSTOM_NAME is optional.
        if (intent?.action == "STOP_RECORDING") {
            stopRecording(intent.getStringExtra("CUSTOM_NAME"))
            stopSelf()
            return START_NOT_STICKY
        }

        val streamUrl = intent?.getStringExtra("STREAM_URL")
        val channelName = intent?.getStringExtra("CHANNEL_NAME") ?: "Live TV"
        val channelId = intent?.getStringExtra("CHANNEL_ID")

        // A start while already recording is ignored; a null intent from a sticky restart starts
        // nothing but keeps the service sticky.
        if (streamUrl != null && !isRecording) {
            if (channelId != null) {
                setRecordingChannelId(channelId)
            }
            startRecording(streamUrl, channelName)
        }

        return START_STICKY
    }

    private fun startRecording(streamUrl: String, channelName: String) {
        // Set before the coroutine launches so a duplicate start command arriving meanwhile is
        // rejected.
        isRecording = true
        val stopIntent = Intent(this, LiveTvRecordingService::class.java).apply {
            action = "STOP_RECORDING"
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; FLAG_IMMUTABLE is
        // required on API 31 and later.
        val stopPendingIntent = PendingIntent.getService(
            this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "TV_RECORDING_CHANNEL")
            .setContentTitle("Recording Live TV")
            .setContentText("Recording $channelName in high quality...")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setOngoing(true)
            .addAction(android.R.drawable.ic_media_ff, "Stop Recording", stopPendingIntent)
            .build()
        
        // Failure to enter the foreground is only logged; recording still proceeds.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The overload taking a foreground service type exists only from Q.
                startForeground(9988, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                startForeground(9988, notification)
            }
        } catch (e: Exception) {
            android.util.Log.e("LiveTvRecordingService", "Failed to startForeground", e)
        }

        recordingJob = serviceScope.launch {
            var activeStream: java.io.OutputStream? = null
            var activeConnection: HttpURLConnection? = null
            // Decides in finally whether the output is kept or deleted as empty.
            var wroteAny = false
            try {
                val isHls = streamUrl.contains(".m3u8")
                outputExt = if (isHls) "ts" else "mp4"
                // For channel "News 24" this gives "Record_News_24_<millis>.ts" or ".mp4".
                val fileName = "Record_${channelName.replace(" ", "_")}_${System.currentTimeMillis()}.$outputExt"
                // Reset so values from an earlier recording are not renamed or deleted by this
                // one.
                outputUri = null
                outputFile = null
                
                var scopedStream: java.io.OutputStream? = null
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        val mimeType = if (isHls) "video/mp2t" else "video/mp4"
                        val contentValues = android.content.ContentValues().apply {
                            put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                            put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType)
                            put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_MOVIES + "/Swapnoflix")
                            // The pending flag hides the entry from other apps until stopRecording
                            // sets it back to 0.
                            put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1)
                        }
                        val collection = android.provider.MediaStore.Video.Media.getContentUri(android.provider.MediaStore.VOLUME_EXTERNAL_PRIMARY)
                        val resolver = contentResolver
                        outputUri = resolver.insert(collection, contentValues)
                        outputUri?.let {
                            scopedStream = resolver.openOutputStream(it)
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("RecordingService", "Failed to create MediaStore entry", e)
                    }
                }

                val targetStream: java.io.OutputStream
                
                if (scopedStream != null) {
                    targetStream = scopedStream!!
                } else {
                    // Fallback to Downloads directory
                    var swapnoflixDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Swapnoflix")
                    try {
                        // mkdirs can fail without throwing, so existence is checked again before
                        // switching to the app-specific external directory.
                        if (!swapnoflixDir.exists()) swapnoflixDir.mkdirs()
                        if (!swapnoflixDir.exists()) {
                            swapnoflixDir = File(getExternalFilesDir(null), "Swapnoflix")
                            if (!swapnoflixDir.exists()) swapnoflixDir.mkdirs()
                        }
                    } catch (e: Exception) {
                        swapnoflixDir = File(getExternalFilesDir(null), "Swapnoflix")
                        if (!swapnoflixDir.exists()) swapnoflixDir.mkdirs()
                    }

                    val recordFile = File(swapnoflixDir, fileName)
                    outputFile = recordFile
                    targetStream = FileOutputStream(recordFile)
                }
                // Kept so finally closes the stream even when an exception skips the explicit
                // close calls.
                activeStream = targetStream

                if (!isHls) {
                    val url = URL(streamUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    activeConnection = connection
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000
                    connection.connect()

                    // A non-2xx reply writes nothing, so finally removes the empty output.
                    if (connection.responseCode in 200..299) {
                        val inputStream = connection.inputStream
                        val buffer = ByteArray(8192)
                        // The stop check happens once per read, so a blocked read can delay
                        // stopping until data arrives or the 10 s read timeout fires.
                        while (isActive && isRecording) {
                            val bytesRead = inputStream.read(buffer)
                            if (bytesRead == -1) break
                            targetStream.write(buffer, 0, bytesRead)
                            wroteAny = true
                        }
                        targetStream.close()
                        inputStream.close()
                    }
                } else {
                    // HLS Live Stream Recording Loop
                    val cleanUrl = streamUrl.substringBefore("?")
                    val query = if (streamUrl.contains("?")) streamUrl.substringAfter("?") else ""
                    var base = cleanUrl.substringBeforeLast("/") + "/"
                    var playlistUrl = streamUrl
                    
                    // Remembers written segment URLs so each refresh of the live playlist appends
                    // only segments not yet saved.
                    val downloadedSegments = mutableSetOf<String>()
                    
                    while (isActive && isRecording) {
                        try {
                            val urlObj = URL(playlistUrl)
                            val conn = urlObj.openConnection() as HttpURLConnection
                            conn.connectTimeout = 5000
                            conn.readTimeout = 5000
                            val playlistText = conn.inputStream.bufferedReader().use { it.readText() }
                            
                            // A master playlist lists variant playlists; follow the first one.
                            if (playlistText.contains("#EXT-X-STREAM-INF")) {
                                val variant = playlistText.split("\n").map { it.trim() }
                                    .firstOrNull { it.isNotEmpty() && !it.startsWith("#") }
                                if (variant != null) {
                                    // A relative variant resolves against the current base with
                                    // the original query; base then moves to the variant's
                                    // directory and continue fetches it at once without the delay.
                                    playlistUrl = if (variant.startsWith("http")) variant else base + variant + (if (query.isNotEmpty()) "?$query" else "")
                                    base = playlistUrl.substringBefore("?").substringBeforeLast("/") + "/"
                                    continue
                                }
                            }
                            
                            val segments = playlistText.split("\n")
                                .map { it.trim() }
                                .filter { it.isNotEmpty() && !it.startsWith("#") }
                                .map {
                                    if (it.startsWith("http")) it else base + it + (if (query.isNotEmpty()) "?$query" else "")
                                }
                                .filter { it !in downloadedSegments }
                            
                            for (segmentUrl in segments) {
                                if (!isActive || !isRecording) break
                                try {
                                    val sUrl = URL(segmentUrl)
                                    val sConn = sUrl.openConnection() as HttpURLConnection
                                    sConn.connectTimeout = 5000
                                    sConn.readTimeout = 5000
                                    // The whole segment is buffered before writing, so a download
                                    // that fails midway writes no partial data.
                                    val segmentBytes = sConn.inputStream.use { it.readBytes() }
                                    targetStream.write(segmentBytes)
                                    wroteAny = true
                                    
                                    // Only written segments are recorded, so a failed one is tried
                                    // again on the next refresh if still listed.
                                    downloadedSegments.add(segmentUrl)
                                    // Limit memory tracking set size
                                    if (downloadedSegments.size > 200) {
                                        // mutableSetOf keeps insertion order, so first() is the
                                        // oldest entry; the cap keeps the set at 200 URLs.
                                        downloadedSegments.remove(downloadedSegments.first())
                                    }
                                } catch (e: Exception) {
                                    android.util.Log.e("RecordingService", "Failed to download segment: $segmentUrl", e)
                                }
                            }
                        } catch (e: Exception) {
                            android.util.Log.e("RecordingService", "Failed to read HLS manifest", e)
                        }
                        // Waits 4 s between playlist refreshes; delay is also where a cancel from
                        // stopRecording takes effect.
                        delay(4_000)
                    }
                    targetStream.close()
                }
            } catch (e: Exception) {
                android.util.Log.e("RecordingService", "Error during recording", e)
            } finally {
                // Runs on normal end, error and cancellation alike, releasing the stream and
                // connection.
                try {
                    activeStream?.close()
                } catch (e: Exception) {
                    android.util.Log.e("RecordingService", "Failed to close output", e)
                }
                activeConnection?.disconnect()
                // A recording that got no data leaves no empty file or entry behind
                if (!wroteAny) {
                    outputFile?.delete()
                    outputUri?.let { uri -> try { contentResolver.delete(uri, null, null) } catch (e: Exception) {} }
                    outputUri = null
                }
                // Ends the service from the main thread once the coroutine stops by itself, for
                // example at the end of a direct stream.
                withContext(Dispatchers.Main) {
                    stopSelf()
                }
            }
        }
    }

    private fun stopRecording(customName: String? = null) {
        // Clearing the flag first lets the copy loops exit at their next check even while blocked
        // in I/O that ignores cancellation.
        isRecording = false
        recordingJob?.cancel()
        // Observers of recordingChannelId see that no channel is recording anymore.
        setRecordingChannelId(null)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        
        // Setting IS_PENDING to 0 makes the entry visible; a custom name gains the extension
        // unless it has it, so "Match" with ts becomes "Match.ts".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && outputUri != null) {
            try {
                val contentValues = android.content.ContentValues().apply {
                    put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0)
                    if (!customName.isNullOrBlank()) {
                        val ext = outputExt
                        val cleanName = if (customName.endsWith(".$ext")) customName else "$customName.$ext"
                        put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, cleanName)
                    }
                }
                contentResolver.update(outputUri!!, contentValues, null, null)
                android.util.Log.d("RecordingService", "MediaStore recording stopped. Uri: $outputUri")
            } catch (e: Exception) {
                android.util.Log.e("RecordingService", "Failed to update MediaStore entry on stop", e)
            }
        }
        
        // The extension comes from the current file name, "mp4" if it has no dot; if renameTo
        // returns false, outputFile keeps the old name.
        if (!customName.isNullOrBlank() && outputFile != null && outputFile!!.exists()) {
            try {
                val extension = outputFile!!.name.substringAfterLast(".", "mp4")
                val cleanName = if (customName.endsWith(".$extension")) customName else "$customName.$extension"
                val newFile = File(outputFile!!.parentFile, cleanName)
                if (outputFile!!.renameTo(newFile)) {
                    outputFile = newFile
                }
            } catch (e: Exception) {
                android.util.Log.e("RecordingService", "Failed to rename file", e)
            }
        }
        android.util.Log.d("RecordingService", "Recording stopped. File saved to: ${outputFile?.absolutePath}")
    }

    override fun onDestroy() {
        // Called without a name, so only the pending flag is cleared and files keep their
        // generated names.
        stopRecording()
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the one passed to the builder in startRecording; low importance
            // keeps the ongoing notification silent.
            val chan = NotificationChannel(
                "TV_RECORDING_CHANNEL",
                "Live TV Recording",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(chan)
        }
    }

    /**
     * The service is start-only; binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Process-wide state, so UI code can watch which channel is recording without binding to the
     * service.
     */
    companion object {
        private val _recordingChannelId = MutableStateFlow<String?>(null)
        val recordingChannelId: StateFlow<String?> = _recordingChannelId.asStateFlow()

        fun setRecordingChannelId(id: String?) {
            _recordingChannelId.value = id
        }
    }
}
