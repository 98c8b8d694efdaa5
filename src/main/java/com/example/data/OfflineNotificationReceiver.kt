/*
 * Turns boot, alarm and immediate-trigger broadcasts into local tray notifications. A boot
 * broadcast only hands rescheduling to OfflineNotificationScheduler. An alarm or flagged intent
 * that carries a non-blank reminder title posts a one-off reminder and stops. Any other alarm or
 * flagged intent posts the next entry of a fixed rotating pool, in English or Bengali, and then
 * asks the scheduler for the next alarm. The rotation position persists in SharedPreferences
 * between broadcasts. Both delivery paths call FirebaseManager.postFcmNotification first and then
 * post on one shared high-importance channel.
 */
package com.example.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat

/**
 * Holds no instance fields, so every broadcast starts fresh and reads its state from the intent
 * and from SharedPreferences.
 */
class OfflineNotificationReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "OfflineNotifReceiver"
        /**
         * Both delivery paths post on this channel ID, and createNotificationChannel registers it
         * under the same ID.
         */
        const val CHANNEL_ID = "swapnoflix_offline_channel"
        /**
         * Stores the pool index to show next; every write takes it modulo the pool size, so with
         * five entries it stays between 0 and 4.
         */
        private const val PREFS_KEY_ROTATION = "offline_notif_rotation_index"

        /**
         * Each entry carries both language variants. The type is passed to FirebaseManager as the
         * feed category, and a null deepLinkAction means the tap intent gets no
         * EXTRA_OFFLINE_ACTION extra.
         */
        data class OfflineNotificationContent(
            val titleEn: String,
            val bodyEn: String,
            val titleBn: String,
            val bodyBn: String,
            val type: String,
            val deepLinkAction: String? = null
        )

        /**
         * List order is the rotation order. The list must stay non-empty because its size is used
         * as a modulus, which would throw on zero and then be swallowed by the catch.
         */
        val OFFLINE_NOTIFICATIONS_POOL = listOf(
            OfflineNotificationContent(
                titleEn = "👑 VIP Special Offer • 45% OFF",
                bodyEn = "Unlock Ultra 4K UHD streaming and 100% ad-free cinema passes today on SwapnoFlix!",
                titleBn = "👑 বিশেষ ভিআইপি অফার • ৪৫% ছাড়",
                bodyBn = "স্বপ্নফ্লিক্সে আল্ট্রা ৪K স্ট্রিমিং ও সম্পূর্ণ বিজ্ঞাপনমুক্ত সিনেমা উপভোগ করুন!",
                type = "VIP_PROMO",
                deepLinkAction = "OPEN_VIP"
            ),
            OfflineNotificationContent(
                titleEn = "🍿 Trending Blockbusters Ready!",
                bodyEn = "Top-rated movies and web series are waiting for you. Stream your favorites now!",
                titleBn = "🍿 ট্রেন্ডিং ব্লকবাস্টার মুভি প্রস্তুত!",
                bodyBn = "জনপ্রিয় মুভি এবং ওয়েব সিরিজগুলো আপনার জন্য অপেক্ষা করছে। এখনই দেখা শুরু করুন!",
                type = "RECOMMENDATION",
                deepLinkAction = "OPEN_MOVIES"
            ),
            OfflineNotificationContent(
                titleEn = "📥 Offline Downloads & Watchlist",
                bodyEn = "No internet connection? Watch your downloaded movies and shows without using data!",
                titleBn = "📥 অফলাইন ডাউনলোড ও ওয়াচলিস্ট",
                bodyBn = "ইন্টারনেট নেই? ডাউনলোড করা সিনেমাগুলো কোনো ইন্টারনেট ডাটা খরচ ছাড়াই দেখুন!",
                type = "OFFLINE_LIBRARY",
                deepLinkAction = "OPEN_DOWNLOADS"
            ),
            OfflineNotificationContent(
                titleEn = "📺 130+ Live TV Channels",
                bodyEn = "Tune into high-definition live news, sports, and entertainment streams anytime.",
                titleBn = "📺 ১৩০+ লাইভ টিভি চ্যানেল",
                bodyBn = "এইচডি লাইভ খেলা, খবর ও বিনোদনমূলক চ্যানেলগুলো যেকোনো সময় উপভোগ করুন।",
                type = "LIVE_TV",
                deepLinkAction = "OPEN_LIVETV"
            ),
            OfflineNotificationContent(
                titleEn = "⚡ Continue Watching on SwapnoFlix",
                bodyEn = "Resume watching right where you left off with zero buffering.",
                titleBn = "⚡ আপনার প্রিয় পর্বটি দেখা চালিয়ে যান",
                bodyBn = "যেখান থেকে দেখা বন্ধ করেছিলেন, সেখান থেকেই আবার অনায়াসে দেখা শুরু করুন।",
                type = "REMINDER",
                deepLinkAction = "OPEN_HOME"
            )
        )
    }

    /**
     * The intent extras decide which path runs, so the order of the checks below matters.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Log.d(TAG, "OfflineNotificationReceiver invoked with action: $action")

        // Handle boot completion restoration
        if (action == "android.intent.action.QUICKBOOT_POWERON" ||
            action == "com.htc.intent.action.QUICKBOOT_POWERON" ||
            action == "android.intent.action.BOOT_COMPLETED") {
            Log.i(TAG, "Device rebooted. Rescheduling offline notification alarms.")
            // Returns right after rescheduling, so a boot broadcast never posts a notification
            // itself.
            OfflineNotificationScheduler.scheduleOfflineReminders(context, true)
            return
        }

        // Verify if alarm trigger or immediate trigger
        if (action != OfflineNotificationScheduler.ACTION_OFFLINE_NOTIFICATION &&
            !intent.getBooleanExtra("IS_IMMEDIATE_TRIGGER", false)) {
            // Any action that is neither the scheduler's alarm action nor flagged
            // IS_IMMEDIATE_TRIGGER is ignored and shows nothing.
            return
        }

        // Process a custom AI-generated reminder notification if bundled
        val customReminderTitle = intent.getStringExtra("REMINDER_TITLE")
        // A null or blank title falls through to the rotation path, so an empty reminder still
        // produces a pool notification and a rescheduled alarm.
        if (customReminderTitle != null && customReminderTitle.isNotBlank()) {
            // Missing time and type extras get defaults; the "routine" default selects the generic
            // prefix and OPEN_AI target below.
            val reminderTime = intent.getStringExtra("REMINDER_TIME") ?: "Starting Soon"
            val reminderType = intent.getStringExtra("REMINDER_TYPE") ?: "routine"
            val deepLinkAction = intent.getStringExtra("EXTRA_OFFLINE_ACTION")
            deliverCustomAiReminderNotification(context, customReminderTitle, reminderTime, reminderType, deepLinkAction)
            return // do NOT deliver the rotation notification or re-schedule the alarm
        }

        // Deliver the next notification in the rotation
        deliverOfflineNotification(context)

        // Re-schedule the next offline alarm
        OfflineNotificationScheduler.scheduleNextAlarm(context)
    }

    private fun deliverCustomAiReminderNotification(
        context: Context,
        title: String,
        timeStr: String,
        reminderType: String,
        deepLinkAction: String?
    ) {
        // Any exception is logged and swallowed, so a failed reminder never crashes the broadcast.
        try {
            // Pick dynamic copy and target screen based on reminder type
            val prefix = when (reminderType.lowercase()) {
                "course", "study" -> "🎓 Study Reminder: "
                "sports", "tv", "live" -> "📺 Live Programme Reminder: "
                else -> "⏰ Daily Routine Alert: "
            }
            // Example: type "Study" and title "Chemistry" give "🎓 Study Reminder: Chemistry"; the
            // type match ignores case because of lowercase().
            val fullTitle = "$prefix$title"
            // With timeStr "7:00 PM" the body reads "Scheduled for 7:00 PM — Tap to open
            // SwapnoFlix now!"; without the extra it reads "Scheduled for Starting Soon — …".
            val bodyWording = "Scheduled for $timeStr — Tap to open SwapnoFlix now!"

            // Use the given action, else one based on the reminder type
            val resolvedDeepLink = deepLinkAction ?: when (reminderType.lowercase()) {
                "course", "study" -> "OPEN_LEARN"
                "sports", "tv", "live" -> "OPEN_LIVE_TV"
                else -> "OPEN_AI"
            }

            // FCM sync
            FirebaseManager.postFcmNotification(fullTitle, bodyWording, "REMINDER")

            // If the service is unavailable the method returns quietly, after the feed post has
            // already been made.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            createNotificationChannel(notificationManager)

            // When the package has no launch intent, an empty Intent is used instead.
            val intentReminder = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("EXTRA_OFFLINE_ACTION", resolvedDeepLink)
                putExtra("NOTIFICATION_SOURCE", "AI_REMINDER")
            } ?: Intent()

            // Form a stable hash ID so exact reminders don't overwrite
            val notificationId = (title + timeStr).hashCode() and 0x7FFFFFFF

            // The hash serves as the request code, so reminders with a different title and time
            // get separate PendingIntents. A repeat of the same pair reuses one, and
            // FLAG_UPDATE_CURRENT replaces its extras.
            val pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                intentReminder,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Default notification sound
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm) // alarm bell icon
                .setContentTitle(fullTitle)
                .setContentText(bodyWording)
                .setStyle(NotificationCompat.BigTextStyle().bigText(bodyWording))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)

            // Masking with 0x7FFFFFFF makes the hash non-negative, so the remainder is 0–499 and
            // IDs fall in 9200–9699. For example, a hash of 1234 gives 9434. The same title and
            // time reuse an ID, so a repeat replaces the earlier notification instead of stacking.
            val finalId = 9200 + (notificationId % 500)
            notificationManager.notify(finalId, builder.build())
            Log.i(TAG, "AI reminder notification delivered (#${finalId}): '$fullTitle'")

        } catch (e: Exception) {
            Log.e(TAG, "Error displaying custom AI reminder: ${e.message}", e)
        }
    }

    /**
     * Reads the stored index, shows that pool entry, and saves the following index before building
     * the notification.
     */
    private fun deliverOfflineNotification(context: Context) {
        try {
            val prefs = context.getSharedPreferences("swapnoflix_offline_notifs", Context.MODE_PRIVATE)
            val currentIndex = prefs.getInt(PREFS_KEY_ROTATION, 0)
            val contentPool = OFFLINE_NOTIFICATIONS_POOL
            // Taking the modulus again keeps an index stored under a larger pool within bounds.
            val selectedContent = contentPool[currentIndex % contentPool.size]

            // Increment and store rotation index
            val nextIndex = (currentIndex + 1) % contentPool.size
            // The index advances before anything is shown, so a later failure still moves the
            // rotation on. apply() writes asynchronously.
            prefs.edit().putInt(PREFS_KEY_ROTATION, nextIndex).apply()

            // Check Bengali localization preferences
            val generalPrefs = context.getSharedPreferences("swapnoflix_prefs", Context.MODE_PRIVATE)
            val currentLanguage = generalPrefs.getString("app_language", "English")
            // Only this exact stored value selects Bengali; a missing or any other value gives
            // English.
            val isBengali = currentLanguage == "বাংলা"

            val finalTitle = if (isBengali) selectedContent.titleBn else selectedContent.titleEn
            val finalBody = if (isBengali) selectedContent.bodyBn else selectedContent.bodyEn

            // Post to the notification feed
            FirebaseManager.postFcmNotification(finalTitle, finalBody, selectedContent.type)

            // Send actual Android system tray notification
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

            // Create Notification Channel for Android 8.0+
            createNotificationChannel(notificationManager)

            // Create Intent to launch app when notification is clicked
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Entries without a deep link just open the launcher activity.
                selectedContent.deepLinkAction?.let { putExtra("EXTRA_OFFLINE_ACTION", it) }
                putExtra("NOTIFICATION_SOURCE", "OFFLINE_LOCAL")
            } ?: Intent()

            // Request codes run from 1002 to 1006 for five entries, so each pool slot keeps its
            // own PendingIntent and its own extras.
            val pendingIntent = PendingIntent.getActivity(
                context,
                currentIndex + 1002, // Unique request code
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Default notification sound
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play) // Fallback system icon
                .setContentTitle(finalTitle)
                .setContentText(finalBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(finalBody))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)

            // IDs run from 8800 to 8804 here. When the rotation wraps, the new notification
            // replaces the one shown for the same slot. This range is separate from the reminder
            // range starting at 9200.
            val notificationId = 8800 + (currentIndex % 10)
            notificationManager.notify(notificationId, builder.build())
            Log.i(TAG, "Offline local notification delivered successfully (#${notificationId}): '$finalTitle'")

        } catch (e: Exception) {
            Log.e(TAG, "Error displaying offline notification: ${e.message}", e)
        }
    }

    /**
     * Runs before every notification. Repeating the call reuses the existing channel rather than
     * adding a new one.
     */
    private fun createNotificationChannel(notificationManager: NotificationManager) {
        // Below Android 8.0 there are no channels, and the builder's priority, sound and defaults
        // decide how the notification appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "SwapnoFlix Offline & Daily Picks",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Automated local notifications for offline watch reminders, trending daily picks, and VIP offers."
                enableVibration(true)
                enableLights(true)
            }
            notificationManager.createNotificationChannel(channel)
        }
    }
}
