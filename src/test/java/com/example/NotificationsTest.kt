/*
 * Checks the notification paths. Rows are written to the Supabase notifications table and listed
 * in the inbox opened from Home, and read state is stored both there and in the gateway's state.
 * Push messages are handed straight to MyFirebaseMessagingService. Alarms are scheduled through
 * AlarmManager, and the test fires their PendingIntents itself. Robolectric shadows expose posted
 * notifications and scheduled alarms. Tapping a notification replays its saved content intent into
 * the running MainActivity through onNewIntent. Waits on asynchronous writes poll for up to 10 s.
 */
package com.example

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.test.platform.app.InstrumentationRegistry
import com.example.data.AiReminderCard
import com.example.data.MainTab
import com.example.data.MyFirebaseMessagingService
import com.example.data.OfflineNotificationScheduler
import com.example.data.PREFS_NAME
import com.example.data.SupabaseNotification
import com.example.data.SwapnoAiEngine
import com.example.data.createNotificationInSupabase
import com.google.firebase.messaging.RemoteMessage
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The inbox, pushes and local reminders. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)

    /** Waits for [condition], letting the main looper run the view model's coroutines (the write's later steps) meanwhile. */
    private fun until(condition: () -> Boolean) = rule.until(10_000, condition)
    /**
     * The getters below fetch the shadows on every access, so each read sees the current
     * notifications and alarms.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Reads the user's rows from the table itself, filtered by profile_id, rather than the app's
     * cached list.
     */
    private fun rows(profileId: String) = runBlocking {
        supabase.postgrest.from("notifications").select { filter { eq("profile_id", profileId) } }.decodeList<SupabaseNotification>()
    }

    /** Signs up, stores a notification for the new user as reminders and invites do, and opens the inbox from Home. */
    /** Waits for [text] in the inbox, scrolled to: other tests' gateway rows can push it below the fold. */
    private fun reveal(text: String) = rule.until(15_000) {
        // performScrollToNode on the one scrollable node throws until a node containing the text
        // is composed, and runCatching turns that into another poll.
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    /**
     * Registers and stores one REMINDER notification for the new user, then opens the inbox from
     * Home. It returns the single row for effectiveUserId, and single() fails if the write
     * produced none or more than one.
     */
    private fun inboxWithOneNotification(): SupabaseNotification {
        app.register(app.uniqueEmail("inbox"), "secret-pass-9")
        runBlocking { app.vm.createNotificationInSupabase(null, "Match reminder", "Tigers vs Lions starts at 8", "REMINDER") }
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_notifications"); app.click("home_notifications")
        reveal("Tigers vs Lions starts at 8")
        return rows(app.vm.effectiveUserId).single()
    }

    /** Taps [notification] as the user does: its intent reaches the running MainActivity. */
    private fun tap(notification: Notification) {
        // savedIntent is the Intent the PendingIntent was created from.
        val intent: Intent = shadowOf(notification.contentIntent).savedIntent
        rule.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, intent) }
    }

    @Test
    fun aCreatedNotificationIsStoredForTheUserAndListedInTheInboxFromHomeWithTheGatewaysList() {
        StandIns.callGateway()
        // The gateway-side notification gets a nanoTime id, so each run adds a distinct entry.
        StandIns.gatewayPost("/api/notifications", """{"id":"gw-${System.nanoTime()}","title":"New season","description":"Season 2 is out","type":"SYSTEM"}""")
        val row = inboxWithOneNotification()
        reveal("Season 2 is out")
        // New rows get an id starting with notif_ and start unread.
        assertTrue(row.id.startsWith("notif_"))
        assertEquals("Match reminder", row.title)
        assertEquals("REMINDER", row.type)
        assertFalse(row.is_read)
    }

    @Test
    fun markingANotificationReadOrUnreadStoresItAndTellsTheGateway() {
        StandIns.callGateway()
        StandIns.gatewayPost("/api/notifications", """{"id":"gw-${System.nanoTime()}","title":"Replay","description":"Final replay is up","type":"SYSTEM"}""")
        val row = inboxWithOneNotification()
        reveal("Final replay is up") // the inbox's own load has applied, so it can't undo the tap
        // Each row's read toggle is tagged notification_read_<id>, and its label switches between
        // Mark read and Mark unread.
        reveal("Tigers vs Lions starts at 8"); app.click("notification_read_${row.id}")
        app.waitForText("Mark unread")
        until { rows(row.profile_id!!).single().is_read }
        // The gateway state keeps notifications keyed by id, each with an isRead flag.
        until { StandIns.gatewayState().getJSONObject("notifications").optJSONObject(row.id)?.optBoolean("isRead") == true }
        app.click("notification_read_${row.id}")
        app.waitForText("Mark read")
        until { !rows(row.profile_id!!).single().is_read }
    }

    @Test
    fun aPushShowsItsNotificationJoinsTheInboxAndItsTapOpensItsRoute() {
        app.register(app.uniqueEmail("push"), "secret-pass-9")
        // A data-only message carrying title, body and route, delivered by calling
        // onMessageReceived directly.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("stand-in@fcm").setData(mapOf("title" to "Derby tonight", "body" to "Watch it live", "route" to "livetv")).build()
        )
        val shown = notifications.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Derby tonight" }
        assertEquals("swapnoflix_fcm_channel", shown.channelId)
        rule.until(5_000) { app.vm.notifications.value.any { it.title == "Derby tonight" } }
        // The push is also cached in the app's prefs under cached_notifications_feed_v2.
        assertTrue(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("cached_notifications_feed_v2", "")!!.contains("Derby tonight"))
        tap(shown)
        assertEquals(MainTab.LIVE_TV, app.vm.currentTab.value)
        // Route livetv opens LIVE_TV, and the count of 1 shows that the tap doesn't add the push
        // to the inbox a second time.
        assertEquals(1, app.vm.notifications.value.count { it.title == "Derby tonight" })
    }

    @Test
    fun theFirstStartSchedulesTheOfflineReminderWhoseAlarmShowsAPromoAndBootReschedules() {
        app.waitForTag("welcome_register")
        // An alarm is already scheduled on first start, before anyone registers.
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(OfflineNotificationScheduler.ACTION_OFFLINE_NOTIFICATION, shadowOf(alarm.operation!!).savedIntent.action)
        // Sending the PendingIntent and idling runs its receiver. That must post notification 8800
        // on the offline channel and leave a next alarm scheduled.
        alarm.operation!!.send()
        rule.waitForIdle()
        val promo = notifications.getNotification(8800)
        assertEquals("swapnoflix_offline_channel", promo.channelId)
        assertTrue(alarms.peekNextScheduledAlarm() != null)
        // All alarms are cleared first, so only the boot broadcast can account for the alarm found
        // afterwards.
        OfflineNotificationScheduler.cancelAll(context)
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        rule.waitForIdle()
        assertTrue(alarms.peekNextScheduledAlarm() != null)
    }

    @Test
    fun anAssistantsLiveReminderShowsAtItsTimeAndOpensLiveTv() {
        app.register(app.uniqueEmail("reminder"), "secret-pass-9")
        // Schedules the reminder 60 s ahead and then finds its alarm by the REMINDER_TITLE extra.
        SwapnoAiEngine.getInstance(context, MainScope()).scheduleLiveTvReminder(AiReminderCard("Evening news", "8:00 PM", "live"), System.currentTimeMillis() + 60_000)
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation!!).savedIntent.getStringExtra("REMINDER_TITLE") == "Evening news" }
        alarm.operation!!.send()
        rule.waitForIdle()
        // The posted title only has to end with the reminder's title, so text placed before it
        // doesn't matter.
        val reminder = notifications.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE)!!.endsWith("Evening news") }
        tap(reminder)
        assertEquals(MainTab.LIVE_TV, app.vm.currentTab.value)
    }
}
