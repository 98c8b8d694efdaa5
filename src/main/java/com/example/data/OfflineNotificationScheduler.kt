/*
 * Schedules, advances and cancels a one-shot reminder alarm that delivers an
 * ACTION_OFFLINE_NOTIFICATION broadcast to OfflineNotificationReceiver. scheduleOfflineReminders
 * registers the first alarm two hours out and records in private SharedPreferences that it did so
 * and when. scheduleNextAlarm pushes the same alarm four hours ahead, and cancelAll removes it and
 * clears the flag. All three build the PendingIntent from the same request code, component and
 * action, so each call replaces or cancels that one alarm. Failures are only logged and never
 * reach the caller.
 */
package com.example.data

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

object OfflineNotificationScheduler {
    private const val TAG = "OfflineNotifScheduler"
    private const val PREFS_NAME = "swapnoflix_offline_notifs"
    private const val KEY_SCHEDULED = "is_offline_scheduled"
    private const val KEY_LAST_SCHEDULED_TIME = "last_scheduled_timestamp"

    const val ACTION_OFFLINE_NOTIFICATION = "com.example.swapnoflix.ACTION_OFFLINE_NOTIFICATION"
    private const val REQUEST_CODE_ALARM = 4201

    // 4 hours interval in milliseconds
    private const val INTERVAL_MILLIS = 4 * 60 * 60 * 1000L

    /**
     * Skips registering when an earlier one is recent, while forceReschedule true always
     * re-registers. For example, with the flag set at time T, a call at T+5h returns because 5h is
     * under 8h, and a call at T+9h schedules again, replacing the pending alarm.
     */
    fun scheduleOfflineReminders(context: Context, forceReschedule: Boolean = false) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val isScheduled = prefs.getBoolean(KEY_SCHEDULED, false)
            val lastScheduledTimestamp = prefs.getLong(KEY_LAST_SCHEDULED_TIME, 0L)
            val now = System.currentTimeMillis()

            // Avoid redundant scheduling unless forced or if it's been more than 8 hours since last registration
            if (isScheduled && !forceReschedule && (now - lastScheduledTimestamp) < (INTERVAL_MILLIS * 2)) {
                Log.d(TAG, "Offline reminders already scheduled and active.")
                return
            }

            // Returning here leaves the flag unsaved, so a later call tries again.
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            if (alarmManager == null) {
                Log.w(TAG, "AlarmManager not available.")
                return
            }

            val intent = Intent(context, OfflineNotificationReceiver::class.java).apply {
                action = ACTION_OFFLINE_NOTIFICATION
            }

            // Use FLAG_IMMUTABLE and FLAG_UPDATE_CURRENT
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                REQUEST_CODE_ALARM,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // First notification fires after 2 hours (7,200,000 ms)
            val firstTriggerDelayMillis = 120 * 60 * 1000L // 2 hours delay
            val firstTriggerTime = now + firstTriggerDelayMillis

            // Sets a single non-repeating alarm that may fire while the device idles; RTC_WAKEUP
            // takes wall-clock time and wakes the device.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                firstTriggerTime,
                pendingIntent
            )

            // Preferences are written only after the alarm call returned; an exception above skips
            // this and leaves the flag unset.
            prefs.edit()
                .putBoolean(KEY_SCHEDULED, true)
                .putLong(KEY_LAST_SCHEDULED_TIME, now)
                .apply()

            Log.i(TAG, "Offline notification alarms successfully registered (first trigger in 2 hours).")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to schedule offline notifications: ${e.message}", e)
        }
    }

    /**
     * Because the alarm is one-shot, each later reminder needs another call here. The stored
     * timestamp is not updated, so the eight-hour gate still counts from the first registration.
     */
    fun scheduleNextAlarm(context: Context) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            val intent = Intent(context, OfflineNotificationReceiver::class.java).apply {
                action = ACTION_OFFLINE_NOTIFICATION
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                REQUEST_CODE_ALARM,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + INTERVAL_MILLIS,
                pendingIntent
            )
            Log.d(TAG, "Scheduled next offline alarm in 4 hours.")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to schedule next alarm: ${e.message}")
        }
    }

    /**
     * Broadcasts at once with IS_IMMEDIATE_TRIGGER set, bypassing AlarmManager and leaving the
     * stored flag and any pending alarm untouched.
     */
    fun triggerImmediateSampleNotification(context: Context) {
        try {
            val intent = Intent(context, OfflineNotificationReceiver::class.java).apply {
                action = ACTION_OFFLINE_NOTIFICATION
                putExtra("IS_IMMEDIATE_TRIGGER", true)
            }
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to trigger immediate sample notification: ${e.message}", e)
        }
    }

    fun cancelAll(context: Context) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            val intent = Intent(context, OfflineNotificationReceiver::class.java).apply {
                action = ACTION_OFFLINE_NOTIFICATION
            }
            // FLAG_NO_CREATE yields null when no matching PendingIntent exists, so nothing is
            // created just to be cancelled.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                REQUEST_CODE_ALARM,
                intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
            }

            // The flag is cleared even when no alarm existed; resetting it alone is enough because
            // the gate in scheduleOfflineReminders needs it true.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_SCHEDULED, false)
                .apply()

            Log.i(TAG, "All offline notification alarms cancelled.")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to cancel offline alarms: ${e.message}")
        }
    }
}
