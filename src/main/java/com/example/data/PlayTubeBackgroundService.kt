/*
 * Runs a foreground media-playback service that keeps background audio alive and relays
 * notification button presses to the rest of the app. onCreate sets up the notification channel,
 * takes a partial wake lock and audio focus, then promotes the service to foreground with a
 * placeholder notification. onDestroy releases the lock and focus stored in the two fields. Start
 * intents drive onStartCommand: START_PLAYER_NOTIFICATION swaps in a notification with video
 * details and Stop and Next buttons, whose PendingIntents loop back into this same service as
 * STOP_ACTION and NEXT_ACTION. Those actions, with play and pause, become short strings on a
 * process-wide shared flow that collectors reach through the companion object.
 */
package com.example.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationCompat

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class PlayTubeBackgroundService : Service() {
    /**
     * Held from onCreate until onDestroy, and kept so onDestroy can release it only if it is still
     * held.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Stored only on API 26 and up, because abandoning focus there needs the same request object
     * that was granted.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    companion object {
        /**
         * Replay is zero, so an action posted while nobody collects is lost. The buffer of 10 lets
         * tryEmit succeed without suspending while collectors lag.
         */
        private val _serviceActions = MutableSharedFlow<String>(extraBufferCapacity = 10)
        val serviceActions: SharedFlow<String> = _serviceActions.asSharedFlow()

        /**
         * Non-suspending so it can be called from onStartCommand on the main thread. The Boolean
         * result of tryEmit is ignored.
         */
        fun postAction(action: String) {
            _serviceActions.tryEmit(action)
        }
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        // Acquire WakeLock to keep the CPU alive for background audio playback
        try {
            val powerManager = getSystemService(POWER_SERVICE) as? PowerManager
            wakeLock = powerManager?.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "SwapnoFlix:PlayTubeWakeLock"
            )?.apply {
                // Not reference counted, so a single release in onDestroy frees it however many
                // times acquire ran.
                setReferenceCounted(false)
                acquire(12 * 60 * 60 * 1000L) // 12 hours maximum safety timeout
            }
        } catch (e: Exception) {
            Log.w("PlayTubeService", "Could not acquire WakeLock: ${e.message}")
        }

        // Request Audio Focus to protect background audio
        try {
            val audioManager = getSystemService(AUDIO_SERVICE) as? AudioManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // AUDIOFOCUS_GAIN asks for long-term focus. Accepting delayed gain lets the system
                // grant focus later instead of refusing it. The builder requires a listener when
                // delayed gain is accepted.
                val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener { }
                    .build()
                audioFocusRequest = focusRequest
                audioManager?.requestAudioFocus(focusRequest)
            } else {
                // Before API 26, focus is requested by stream type with no listener, so nothing is
                // stored. onDestroy abandons with a matching null listener.
                @Suppress("DEPRECATION")
                audioManager?.requestAudioFocus(
                    null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            }
        } catch (e: Exception) {
            Log.w("PlayTubeService", "Could not acquire AudioFocus: ${e.message}")
        }

        // Placeholder shown until a START_PLAYER_NOTIFICATION intent supplies real details. It
        // uses the channel created above, so it is valid on API 26 and up.
        val notification = NotificationCompat.Builder(this, "PLAYTUBE_PLAYBACK_CHANNEL")
            .setContentTitle("PlayTube Background Playback")
            .setContentText("Initializing...")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setOngoing(true)
            .build()
        
        // Become a foreground service immediately on creation
        try {
            // From Q on, the media-playback type is passed. Id 9977 is also used in
            // showNotification, so that call replaces this notification rather than adding a
            // second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(9977, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                startForeground(9977, notification)
            }
        } catch(e: Exception) {
            Log.e("PlayTubeService", "Failed to startForeground in onCreate", e)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unlisted action falls through with no effect.
        when (intent?.action) {
            "STOP_PLAYER_NOTIFICATION", "STOP_ACTION" -> {
                // Only the button's STOP_ACTION tells collectors to stop. STOP_PLAYER_NOTIFICATION
                // tears the service down without posting anything.
                if (intent.action == "STOP_ACTION") {
                    postAction("STOP")
                }
                try {
                    @Suppress("DEPRECATION")
                    stopForeground(STOP_FOREGROUND_REMOVE)
                } catch (e: Exception) {
                }
                // Ending the service leads to onDestroy, which releases the wake lock and audio
                // focus.
                stopSelf()
            }
            "START_PLAYER_NOTIFICATION" -> {
                val videoId = intent.getStringExtra("VIDEO_ID") ?: ""
                val title = intent.getStringExtra("VIDEO_TITLE") ?: "YouTube Video"
                val channel = intent.getStringExtra("CHANNEL_NAME") ?: "PlayTube"
                showNotification(videoId, title, channel)
            }
            "NEXT_ACTION" -> {
                postAction("NEXT")
            }
            "PLAY_ACTION" -> {
                postAction("PLAY")
            }
            "PAUSE_ACTION" -> {
                postAction("PAUSE")
            }
        }
        // The system will not recreate the service after its process is killed, so playback
        // resumes only on a fresh start intent.
        return START_NOT_STICKY
    }

    private fun showNotification(videoId: String, title: String, channel: String) {
        // Create stop intent
        val stopIntent = Intent(this, PlayTubeBackgroundService::class.java).apply {
            action = "STOP_ACTION"
        }
        // Request codes 1 and 2 keep one PendingIntent per button. FLAG_IMMUTABLE meets the API 31
        // rule that a mutability flag be given.
        val stopPendingIntent = PendingIntent.getService(
            this, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Create next intent
        val nextIntent = Intent(this, PlayTubeBackgroundService::class.java).apply {
            action = "NEXT_ACTION"
        }
        val nextPendingIntent = PendingIntent.getService(
            this, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // Intent to open MainActivity with the current video
        val launchIntent = Intent(this, Class.forName("com.example.MainActivity")).apply {
            // SINGLE_TOP lets an activity already on top take the new video id instead of stacking
            // a copy. NEW_TASK is needed when starting from a service.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("PLAY_TUBE_VIDEO_ID", videoId)
        }
        // This PendingIntent keeps request code 0 on every call, so FLAG_UPDATE_CURRENT swaps in
        // the latest PLAY_TUBE_VIDEO_ID extra.
        val launchPendingIntent = PendingIntent.getActivity(
            this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "PLAYTUBE_PLAYBACK_CHANNEL")
            .setContentTitle(title)
            .setContentText(channel)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setOngoing(true)
            .setContentIntent(launchPendingIntent)
            .addAction(android.R.drawable.ic_media_pause, "Stop", stopPendingIntent)
            .addAction(android.R.drawable.ic_media_next, "Next", nextPendingIntent)
            .build()

        // Calling startForeground again while already in the foreground updates the notification
        // under the same id.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(9977, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                startForeground(9977, notification)
            }
        } catch (e: Exception) {
            Log.e("PlayTubeService", "Failed to startForeground in showNotification", e)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Releases only if still held, since the timed acquire may already have lapsed.
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (e: Exception) {
        }
        wakeLock = null
        try {
            val audioManager = getSystemService(AUDIO_SERVICE) as? AudioManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Abandons using the stored request object. If none was stored, nothing is
                // abandoned.
                audioFocusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
            } else {
                @Suppress("DEPRECATION")
                audioManager?.abandonAudioFocus(null)
            }
        } catch (e: Exception) {
        }
        audioFocusRequest = null
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26. Low importance keeps the ongoing notification silent,
        // and re-creating an existing channel id leaves its user settings unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "PLAYTUBE_PLAYBACK_CHANNEL",
                "PlayTube Background Playback",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }
    }
}
