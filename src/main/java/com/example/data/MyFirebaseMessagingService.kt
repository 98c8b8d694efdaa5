/*
 * Handles Firebase Cloud Messaging token refreshes and incoming pushes. A new token is saved
 * through FirebaseManager and registered with the call gateway under the current profile. Each
 * incoming message is routed by its lowercased "type" data key. Call-ended and call-accepted
 * messages only stop the ringing state and return. Incoming audio or co-watch invites become a
 * CallInviteSession, start the ringtone and post a full-screen call notification. Every other
 * message has its title, body and image merged from the notification and data payloads, is cached
 * in a shared-preferences feed, may trigger an update prompt, and is shown as a regular
 * notification.
 */
package com.example.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.supabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.github.jan.supabase.auth.auth
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "SwapnoFlixFCM"
    }

    /**
     * Called when Firebase issues a token. The profile id falls back from the signed-in auth user
     * to the stored "last_known_profile_id", then to an empty string. The short uid defaults to an
     * empty string too, so the gateway call always gets non-null strings even when nobody is
     * signed in.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "New FCM Token generated: $token")
        FirebaseManager.saveFcmToken(token)
        CallSignalingManager.registerFcmTokenWithGateway(
            applicationContext,
            supabase.auth.currentUserOrNull()?.id ?: getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("last_known_profile_id", null) ?: "",
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("user_short_uid", "") ?: "",
            token
        )
    }

    /**
     * Control messages and call invites return early. Only the remaining messages reach the
     * caching, FirebaseManager and system-notification steps at the end of this method.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "FCM Message Received from: ${remoteMessage.from}")

        // A mutable copy lets the rest of the method read one map, whether or not the push carried
        // data keys.
        val dataMap = mutableMapOf<String, String>()
        if (remoteMessage.data.isNotEmpty()) {
            dataMap.putAll(remoteMessage.data)
        }

        // Parse possible target parameters
        val type = (dataMap["type"] ?: "").lowercase()
        // This stays empty when the key is absent. For call invites it is replaced with a
        // generated id below, but the call_ended path passes it through as is.
        val callId = dataMap["call_id"] ?: ""

        // Handle call-ended actions
        if (type == "call_ended") {
            // Ending the call is left to CallSignalingManager, and nothing is shown or cached for
            // this message.
            CallSignalingManager.onCallEndedFromRemote(applicationContext, callId)
            return
        }

        if (type == "call_accepted") {
            // The ringtone is stopped before the notification is cancelled. The call was answered,
            // so neither the sound nor the ringing notification should stay.
            CallRingtoneController.stopRinging()
            CallSignalingManager.cancelCallNotification(applicationContext)
            return
        }

        if (type == "incoming_audio_call" || type == "incoming_cowatch_call") {
            // If the push has no call id, one is made from the clock, for example
            // "call_1700000000000". The session, the intents and the notification then all share
            // one non-blank id.
            val cId = callId.ifBlank { "call_${System.currentTimeMillis()}" }
            val room = dataMap["room_id"] ?: ""
            // Each of these fields tries the call-specific key first, then a generic sender key.
            // Only the caller name ends at a non-empty default ("Friend"). The others fall back to
            // an empty string.
            val callerId = dataMap["caller_id"] ?: dataMap["sender_id"] ?: ""
            val callerDisplayName = dataMap["caller_name"] ?: dataMap["sender_name"] ?: dataMap["title"] ?: "Friend"
            val callerAvatar = dataMap["caller_avatar"] ?: dataMap["image_url"] ?: ""
            val calleeId = dataMap["callee_id"] ?: ""
            val sessionType = if (type == "incoming_cowatch_call") "cowatch_video" else "audio"
            // An explicit "transport" key wins. Without it, co-watch invites default to "livekit"
            // and audio invites default to "p2p_webrtc".
            val transportType = dataMap["transport"] ?: (if (type == "incoming_cowatch_call") "livekit" else "p2p_webrtc")
            val iceJson = dataMap["ice_servers_json"] ?: ""
            val mTitle = dataMap["media_title"] ?: ""
            val mType = dataMap["media_type"] ?: ""
            val mId = dataMap["media_id"] ?: ""
            val lkUrl = dataMap["livekit_url"] ?: ""
            val lkToken = dataMap["livekit_token"] ?: ""

            val session = CallInviteSession(
                callId = cId,
                roomId = room,
                callerId = callerId,
                callerName = callerDisplayName,
                callerAvatar = callerAvatar,
                calleeId = calleeId,
                callType = sessionType,
                transport = transportType,
                iceServersJson = iceJson,
                mediaTitle = mTitle,
                mediaType = mType,
                mediaId = mId,
                livekitUrl = lkUrl,
                livekitToken = lkToken,
                isFromPush = true,
                status = "ringing"
            )

            // Register the incoming call with the signaling manager
            CallSignalingManager.onIncomingCallReceived(session)
            // Ringing starts before the notification is posted, so the sound plays even if
            // building the notification or launching the activity fails.
            CallRingtoneController.startRinging(applicationContext)

            // Show Native Full-Screen ringing Notification & Activity directly
            showIncomingCallNotificationAndActivity(session, dataMap)
            return
        }

        // These defaults survive only when neither the notification payload nor the data map
        // supplies a value.
        var title = "SwapnoFlix Alert"
        var body = "Check out the latest live content on SwapnoFlix!"
        var imageUrl = ""
        var actionUrl = ""
        var newVersion = ""
        var updateDesc = ""
        var downloadUrl = ""

        // Check native notification payload
        remoteMessage.notification?.let { notification ->
            title = notification.title ?: title
            body = notification.body ?: body
            imageUrl = notification.imageUrl?.toString() ?: ""
        }

        // Override or parse from custom Data bundle keys
        if (dataMap.isNotEmpty()) {
            title = dataMap["title"] ?: title
            body = dataMap["body"] ?: body
            // Three alternative image keys are accepted in this order. For example, if both
            // "image" and "image_url" are present, "image" wins.
            imageUrl = dataMap["image"] ?: dataMap["imageUrl"] ?: dataMap["image_url"] ?: imageUrl
            
            actionUrl = dataMap["route"] ?: dataMap["actionUrl"] ?: ""
            
            // Auto update simulation keys or standard payload fallback keys
            var isUpdatePayload = type == "app_update"
            // A message counts as an update when its type is "app_update" or it carries either
            // version key. The description and download URL are read only in that case, so they
            // stay empty for other messages.
            if (isUpdatePayload || dataMap.containsKey("new_version") || dataMap.containsKey("version")) {
                newVersion = dataMap["new_version"] ?: dataMap["version"] ?: ""
                updateDesc = dataMap["description"] ?: dataMap["update_desc"] ?: ""
                downloadUrl = dataMap["download_url"] ?: dataMap["url"] ?: ""
            }
        }

        // Map dynamic string paths representing any routes without domains to absolute URL paths
        if (imageUrl.startsWith("/")) {
            // A relative path such as "/img/a.png" is turned into an absolute URL on the app
            // server. The image download further down needs a full URL.
            imageUrl = "https://app-server.example$imageUrl"
        }

        // The update check comes first. A "chat_message" that also carries a "version" key is
        // filed as SYSTEM, not MESSAGE.
        val categoryType = when {
            newVersion.isNotEmpty() -> "SYSTEM"
            type == "friend_request" || type == "friend_accept" -> "FRIEND"
            type == "chat_message" -> "MESSAGE"
            else -> "REMINDER"
        }

        // Save to cached notifications feed (newest first, at most 50 entries)
        try {
            // The feed is one JSON array string in preferences. Missing or blank stored text
            // starts an empty array. Malformed JSON throws, and the catch below skips caching
            // while the notification is still posted.
            val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val existingStr = prefs.getString("cached_notifications_feed_v2", null)
            val jsonArray = if (!existingStr.isNullOrBlank()) JSONArray(existingStr) else JSONArray()
            val updatedArray = JSONArray()
            
            val newObj = JSONObject().apply {
                // A server-provided id is kept so entries can be matched later. Otherwise a random
                // UUID keeps each cached entry distinct.
                put("id", dataMap["notification_id"] ?: dataMap["id"] ?: UUID.randomUUID().toString())
                put("title", title)
                put("message", body)
                // "timestamp" holds only the local time of day for display. "createdAt" holds the
                // full local date and time, with no zone offset.
                put("timestamp", SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date()))
                put("isRead", false)
                put("imageUrl", imageUrl)
                put("actionUrl", actionUrl)
                put("category", categoryType)
                put("createdAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date()))
            }
            
            // The new entry goes in at index 0 and old entries follow, which keeps the array
            // newest-first.
            updatedArray.put(newObj)
            
            // At most 49 old entries are copied. With 50 stored, indices 0..48 are kept and the
            // oldest, at index 49, is dropped.
            val maxSize = jsonArray.length().coerceAtMost(49)
            for (i in 0 until maxSize) {
                updatedArray.put(jsonArray.getJSONObject(i))
            }
            
            // apply() writes in the background and does not report failure. Only errors thrown
            // while building the array reach the catch.
            prefs.edit().putString("cached_notifications_feed_v2", updatedArray.toString()).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to cache notification locally", e)
        }

        // Post the notification through FirebaseManager
        FirebaseManager.postFcmNotification(
            title,
            body,
            categoryType
        )

        if (newVersion.isNotEmpty()) {
            // If the push gave no description, the body is shown instead. If it gave no download
            // URL, a fixed release path on the app server is used.
            FirebaseManager.triggerSimulatedUpdate(
                newVersion,
                updateDesc.ifEmpty { body },
                downloadUrl.ifEmpty { "https://app-server.example/downloads/swapnoflix-release.apk" }
            )
        }

        // Show system notification
        sendSystemNotification(
            messageTitle = title,
            messageBody = body,
            data = dataMap,
            imageUrl = imageUrl,
            isSocial = type in listOf("friend_request", "friend_accept", "chat_message")
        )
    }

    /**
     * Creates the call channel, builds three PendingIntents (full-screen, decline, answer), posts
     * an ongoing call notification and then tries to open the call screen directly. The session
     * supplies every extra, so the activity and the receiver see the same values the signaling
     * manager was given.
     */
    private fun showIncomingCallNotificationAndActivity(session: CallInviteSession, data: Map<String, String>) {
        val context: Context = this
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "swapnoflix_calls_channel"

        // 1. Create High Priority Channel for Calls
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            val audioAttrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            // High importance with a ringtone sound and public lockscreen visibility lets the call
            // alert sound and show over the lock screen. Channel creation runs on each invite.
            val channel = android.app.NotificationChannel(
                channelId,
                "SwapnoFlix Calls & Co-Watch Invites",
                android.app.NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Incoming friend audio calls and WhatsApp-style Co-Watch video invites"
                enableLights(true)
                lightColor = Color.GREEN
                enableVibration(true)
                lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
                setSound(alarmSound, audioAttrs)
            }
            notificationManager.createNotificationChannel(channel)
        }

        // 2. Full-screen intent targeting native IncomingCallActivity
        val fullScreenIntent = Intent().apply {
            // The activity is addressed by class name string, so it is resolved only when the
            // intent is launched.
            setClassName(packageName, "com.example.IncomingCallActivity")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("call_id", session.callId)
            putExtra("room_id", session.roomId)
            putExtra("caller_id", session.callerId)
            putExtra("caller_name", session.callerName)
            putExtra("caller_avatar", session.callerAvatar)
            putExtra("callee_id", session.calleeId)
            putExtra("call_type", session.callType)
            putExtra("transport", session.transport)
            putExtra("ice_servers_json", session.iceServersJson)
            putExtra("media_title", session.mediaTitle)
            putExtra("media_type", session.mediaType)
            putExtra("media_id", session.mediaId)
            putExtra("livekit_url", session.livekitUrl)
            putExtra("livekit_token", session.livekitToken)
        }

        // Each PendingIntent gets its own request code, so the full-screen, answer and decline
        // intents stay distinct. With FLAG_UPDATE_CURRENT, a newer invite refreshes their extras.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            context, 9101, fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 3. Decline Action Intent (broadcast) targeted directly to this application
        val declineIntent = Intent("com.example.ACTION_DECLINE_CALL").apply {
            // Setting the package limits delivery of this broadcast to receivers in this app.
            setPackage(packageName)
            putExtra("call_id", session.callId)
            putExtra("callee_id", session.calleeId)
        }
        val declinePendingIntent = PendingIntent.getBroadcast(
            context, 9103, declineIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 4. Answer Action Intent targeted to the app's launch activity
        val answerIntent = (packageManager.getLaunchIntentForPackage(packageName) ?: Intent()).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("type", if (session.callType == "cowatch_video") "accept_cowatch_call" else "accept_audio_call")
            putExtra("route", "incoming_call")
            putExtra("call_id", session.callId)
            putExtra("room_id", session.roomId)
            putExtra("caller_id", session.callerId)
            putExtra("caller_name", session.callerName)
            putExtra("caller_avatar", session.callerAvatar)
            putExtra("call_type", session.callType)
            putExtra("transport", session.transport)
            putExtra("ice_servers_json", session.iceServersJson)
            putExtra("media_title", session.mediaTitle)
            putExtra("media_type", session.mediaType)
            putExtra("media_id", session.mediaId)
            putExtra("livekit_url", session.livekitUrl)
            putExtra("livekit_token", session.livekitToken)
        }
        val answerPendingIntent = PendingIntent.getActivity(
            context, 9102, answerIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val isCowatch = session.callType == "cowatch_video"
        // For example, a co-watch invite with a blank media title shows "Co-Watch Video Call •
        // Watch Party".
        val subText = if (isCowatch) "Co-Watch Video Call • " + (session.mediaTitle.ifBlank { "Watch Party" }) else "Incoming SwapnoFlix Audio Call"
        
        val builder = androidx.core.app.NotificationCompat.Builder(context, channelId)
            .setSmallIcon(
                if (isCowatch) android.R.drawable.presence_video_online else android.R.drawable.stat_sys_phone_call
            )
            .setContentTitle(session.callerName)
            .setContentText(subText)
            .setCategory(android.app.Notification.CATEGORY_CALL)
            .setPriority(android.app.Notification.PRIORITY_MAX)
            .setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setAutoCancel(false)
            .setTimeoutAfter(65_000L)
            .setColor(0xFF00C853.toInt())
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setContentIntent(fullScreenPendingIntent)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Decline", declinePendingIntent)
            .addAction(
                android.R.drawable.ic_menu_call, 
                if (isCowatch) "Join Video" else "Answer", 
                answerPendingIntent
            )

        // The fixed id from CallSignalingManager is used, not a per-message id. A newer invite
        // replaces the earlier call notification instead of stacking.
        notificationManager.notify(CallSignalingManager.CALL_NOTIFICATION_ID, builder.build())

        // Also try to launch the activity directly if screen is unlocked or active
        try {
            // A start from the background can be refused. Throwable is caught so that refusal
            // leaves the posted notification as the only entry point.
            context.startActivity(fullScreenIntent)
        } catch (e: Throwable) {
            Log.d(TAG, "Full-screen notification handling background launch: ${e.message}")
        }
    }

    /**
     * Posts a regular notification that opens the app's launcher activity, adding a big picture
     * when the image downloads in time.
     */
    private fun sendSystemNotification(
        messageTitle: String,
        messageBody: String,
        data: Map<String, String> = emptyMap(),
        imageUrl: String = "",
        isSocial: Boolean = false
    ) {
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName) ?: Intent()
        launchIntent.apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("title", messageTitle)
            putExtra("body", messageBody)
            // Every data key is copied as a string extra, so the activity sees route, type and
            // ids. A data "title" or "body" key is written after the explicit extras and replaces
            // them.
            for ((k, v) in data) {
                putExtra(k, v)
            }
        }

        // The id is the clock in milliseconds modulo 100000, giving 0..99999. For example,
        // 1700000123456 gives 23456.
        val notificationId = (System.currentTimeMillis() % 100000L).toInt()
        // Using the notification id as the request code gives each notification its own
        // PendingIntent, so a later push does not overwrite the extras of an earlier one.
        val pendingIntent = PendingIntent.getActivity(
            this, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val channelId = if (isSocial) "swapnoflix_social_channel" else "swapnoflix_fcm_channel"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.stat_notify_chat) // Use standard Android chat bubble icon
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(if (isSocial) NotificationCompat.CATEGORY_MESSAGE else NotificationCompat.CATEGORY_RECOMMENDATION)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // Try fetching push picture (Big Style)
        if (imageUrl.isNotBlank()) {
            try {
                // The AtomicReference hands the bitmap from the worker thread to this one. A value
                // set after the join times out is never read.
                val bmpRef = java.util.concurrent.atomic.AtomicReference<android.graphics.Bitmap?>(null)
                val thread = Thread {
                    try {
                        val url = URL(imageUrl)
                        // decodeStream returns null for data it cannot decode. The null check
                        // below then falls back to the text style.
                        val bmp = url.openStream().use { stream -> BitmapFactory.decodeStream(stream) }
                        bmpRef.set(bmp)
                    } catch (e: Exception) {
                        Log.d(TAG, "Push image fetch failed: ${e.message}")
                    }
                }
                thread.start()
                // Waits at most 1.5 seconds for the image download and decode. If that takes
                // longer, this method continues with the text style.
                thread.join(1500L)
                val bmp = bmpRef.get()
                if (bmp != null) {
                    builder.setLargeIcon(bmp)
                    builder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(bmp)
                            .setSummaryText(messageBody)
                    )
                } else {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                }
            } catch (e: Exception) {
                // This covers failures while starting or joining the download thread. Errors
                // inside the thread are handled there.
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            }
        } else {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // On API 26 and later the channel is created before notify. Social and broadcast pushes
        // get separate channel names, descriptions and light colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                if (isSocial) "Friends & Direct Messages" else "SwapnoFlix Broadcast Pushes",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = if (isSocial) "Friend requests and direct message notifications" else "FCM push notifications from SwapnoFlix administration"
                enableLights(true)
                lightColor = if (isSocial) Color.CYAN else Color.RED
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(notificationId, builder.build())
    }
}
