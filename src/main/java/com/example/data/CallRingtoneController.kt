/*
 * Plays a looping ringtone and a repeating vibration for an incoming call, and moves the
 * AudioManager between communication and normal modes. State lives in volatile fields of this
 * singleton, so startRinging and stopRinging work as a pair: a second start is ignored until
 * stopRinging clears the flag and releases the ringtone and vibrator it kept.
 */
package com.example.data

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

/**
 * Plays the incoming-call ringtone and vibration and switches the call audio mode.
 */
object CallRingtoneController {

    private val TAG = "CallRingtoneController"

    // Ringtone / vibration
    @Volatile private var activeRingtone: Ringtone? = null
    @Volatile private var activeVibrator: Vibrator? = null
    /**
     * Guards startRinging against starting a second ringtone and vibration; only stopRinging
     * resets it.
     */
    @Volatile private var isRinging: Boolean = false

    // ══════════════════════════════════════════════════════
    //  RINGTONE
    // ══════════════════════════════════════════════════════

    fun startRinging(context: Context) {
        if (isRinging) return
        isRinging = true
        // The ringtone and vibrator are obtained from the application context rather than from the
        // caller's context.
        val ctx = context.applicationContext

        // 1) Ringtone playback
        try {
            // Falls back to the default notification sound when there is no default ringtone URI;
            // if getRingtone still returns null, nothing plays and only vibration runs.
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val ringtone = RingtoneManager.getRingtone(ctx, uri)
            if (ringtone != null) {
                // Looping is requested only on API 28 and above; on older versions no looping is
                // set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ringtone.isLooping = true
                }
                ringtone.audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                ringtone.play()
                activeRingtone = ringtone
            }
        } catch (t: Throwable) {
            Log.w(TAG, "Ringtone play fallback: ${t.message}")
        }

        // 2) Vibration pattern with loop
        try {
            // API 31 and above get the default vibrator through VibratorManager; older versions
            // use the deprecated VIBRATOR_SERVICE.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
                    ?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            if (vibrator != null && vibrator.hasVibrator()) {
                // Timings alternate off and on in milliseconds: start at once, buzz 650, pause
                // 450, buzz 650, pause 900, a 2650 ms cycle; repeat index 0 restarts the whole
                // pattern until cancel.
                val pattern = longArrayOf(0, 650, 450, 650, 900)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(pattern, 0)
                }
                activeVibrator = vibrator
            }
        } catch (t: Throwable) {
            Log.w(TAG, "Vibrator start fallback: ${t.message}")
        }
    }

    fun stopRinging() {
        isRinging = false
        // Each release has its own try, so a failing ringtone stop still lets the vibrator be
        // cancelled; the references are cleared so nothing is stopped twice.
        try { activeRingtone?.stop() } catch (_: Throwable) { }
        activeRingtone = null
        try { activeVibrator?.cancel() } catch (_: Throwable) { }
        activeVibrator = null
    }

    // ══════════════════════════════════════════════════════
    //  AUDIO MODE
    // ══════════════════════════════════════════════════════

    fun setSpeakerphone(context: Context, enabled: Boolean) {
        try {
            val am = context.applicationContext.getSystemService(Context.AUDIO_SERVICE)
                as? AudioManager ?: return
            // Communication mode is set before speaker routing and stays set when the speaker is
            // disabled; only resetAudioMode returns to MODE_NORMAL.
            am.mode = AudioManager.MODE_IN_COMMUNICATION
            @Suppress("DEPRECATION")
            am.isSpeakerphoneOn = enabled
        } catch (t: Throwable) {
            Log.w(TAG, "Speakerphone toggle fallback: ${t.message}")
        }
    }

    fun resetAudioMode(context: Context) {
        try {
            val am = context.applicationContext.getSystemService(Context.AUDIO_SERVICE)
                as? AudioManager ?: return
            @Suppress("DEPRECATION")
            am.isSpeakerphoneOn = false
            am.mode = AudioManager.MODE_NORMAL
        } catch (_: Throwable) { }
    }
}
