/*
 * Parses and formats programme times, and sets and cancels reminder alarms for programmes. It also
 * holds the purchase dialog for paid programmes. Setting a reminder schedules a broadcast
 * PendingIntent with AlarmManager and marks the programme id in a shared Compose state map.
 * Removing a reminder rebuilds a matching PendingIntent to cancel it and clears the mark. Both
 * paths build their intent with epgReminderIntent, so the two intents match. The purchase dialog
 * keeps the payment method and transaction id locally. It reads refusal messages from the
 * activity-scoped StreamingViewModel.
 */
package com.example.ui.screens

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PlayArrow
import androidx.activity.ComponentActivity
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.unit.dp
import com.example.data.OfflineNotificationReceiver
import com.example.data.OfflineNotificationScheduler
import com.example.data.StreamingViewModel
import com.example.data.SupabaseEpgProgram
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale

/** The icons the schedule cards name. */
object LucideIcons {
    val Bell = Icons.Filled.Notifications
    val BellOff = Icons.Filled.NotificationsOff
    val Play = Icons.Filled.PlayArrow
}

/** Programme ids with a reminder set in this app run. */
internal val epgReminders = mutableStateMapOf<Any?, Any?>()

/** An `epg_programs` timestamp (ISO, with or without an offset; none means UTC), or null. */
internal fun parseEpgTimestamp(raw: String): Date? =
    runCatching { Date.from(OffsetDateTime.parse(raw).toInstant()) }.getOrNull()
        ?: runCatching { Date.from(LocalDateTime.parse(raw.replace(' ', 'T')).toInstant(ZoneOffset.UTC)) }.getOrNull()

/** "20:00 - 21:00" in local time; an unreadable time shows as it is stored. */
internal fun formatEpgTimeRange(start: String, end: String): String {
    // A new formatter is built on each call. It uses the device's default time zone, so a start
    // stored as 20:00 UTC shows as 02:00 on a device at UTC+6.
    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
    return "${parseEpgTimestamp(start)?.let(format::format) ?: start} - ${parseEpgTimestamp(end)?.let(format::format) ?: end}"
}

private fun epgReminderIntent(context: Context, programId: String, program: SupabaseEpgProgram? = null, channelName: String = ""): PendingIntent {
    val intent = Intent(context, OfflineNotificationReceiver::class.java).apply {
        action = OfflineNotificationScheduler.ACTION_OFFLINE_NOTIFICATION
        // Intent matching compares action, data and component and ignores extras. This
        // per-programme data URI therefore keeps two programmes apart even when their request
        // codes collide. It also lets the extras-free intent from removeEpgReminder match the one
        // that was scheduled.
        data = android.net.Uri.parse("epg-reminder:$programId")
        // Extras are added only when scheduling; the cancel path passes no programme.
        if (program != null) {
            putExtra("REMINDER_TITLE", "${program.title} · $channelName")
            putExtra("REMINDER_TIME", formatEpgTimeRange(program.start_time, program.end_time))
            putExtra("REMINDER_TYPE", "tv")
        }
    }
    // The request code is the id's hashCode. FLAG_UPDATE_CURRENT replaces the extras of an
    // existing matching PendingIntent. FLAG_IMMUTABLE supplies the mutability flag that Android 12
    // and later require.
    return PendingIntent.getBroadcast(context, programId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}

/** Sets an alarm that shows the programme's reminder notification at [triggerTimeMillis]. */
internal fun saveEpgReminder(context: Context, program: SupabaseEpgProgram, channelId: String, channelName: String, triggerTimeMillis: Long) {
    // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. On recent Android versions
    // set() may deliver the alarm late. If the service is null, no alarm is scheduled.
    context.getSystemService(AlarmManager::class.java)
        ?.set(AlarmManager.RTC_WAKEUP, triggerTimeMillis, epgReminderIntent(context, program.id, program, channelName))
    // The id is marked even when no alarm service was found. Composables that read the map
    // recompose.
    epgReminders[program.id] = true
}

internal fun removeEpgReminder(context: Context, programId: String) {
    // No extras are needed here, because matching ignores them; the same id gives the same request
    // code and data URI.
    context.getSystemService(AlarmManager::class.java)?.cancel(epgReminderIntent(context, programId))
    epgReminders.remove(programId)
}

/** Pays for a programme: the payment method and its transaction id, for the programme's price. */
@Composable
internal fun EpgPurchaseDialog(program: SupabaseEpgProgram, channelName: String, onPurchase: (Int, String, String) -> Unit, onDismiss: () -> Unit) {
    // Starts prefilled with a default method name that the user may edit.
    var method by remember { mutableStateOf("bKash") }
    var trxId by remember { mutableStateOf("") }
    // Becomes true on the first Buy tap. Until then no refusal is shown, so a message already held
    // by the view model does not appear as soon as the dialog opens.
    var sent by remember { mutableStateOf(false) }
    // LocalContext must be a ComponentActivity, or the cast throws. The provider returns the
    // activity-scoped StreamingViewModel, the one the rest of the activity uses.
    val refusal by ViewModelProvider(LocalContext.current as ComponentActivity)[StreamingViewModel::class.java].epgPurchaseMessage.collectAsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("${program.title} · $channelName") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("৳${program.price_bdt}")
                OutlinedTextField(method, { method = it }, Modifier.testTag("epg_payment_method"), singleLine = true)
                // Buy stays disabled until the transaction id is non-blank. Method and id are
                // trimmed before onPurchase receives them together with the price.
                OutlinedTextField(trxId, { trxId = it }, Modifier.testTag("epg_transaction_id"), singleLine = true)
                // Shown only after a tap and only when the message is not blank.
                if (sent && refusal.isNotBlank()) Text(refusal, color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = { TextButton({ sent = true; onPurchase(program.price_bdt, method.trim(), trxId.trim()) }, Modifier.testTag("epg_pay"), enabled = trxId.isNotBlank()) { Text("Buy ৳${program.price_bdt}") } },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } }
    )
}
