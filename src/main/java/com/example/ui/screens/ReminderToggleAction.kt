/*
 * Click handler that toggles a program's reminder in the shared epgReminders map, keyed by program
 * id. Compose observes that map, so views reading it recompose. isReminded is captured when the
 * action is built, so it flips whichever state was current at that moment.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.data.SupabaseEpgProgram

internal class ReminderToggleAction(val isReminded: Boolean, val epgReminders: SnapshotStateMap<String, Boolean>, val prog: SupabaseEpgProgram, val context: Context, val viewModel: StreamingViewModel, val channel: LiveChannel) : () -> Unit {
    override fun invoke() {
                        if (isReminded) {
                            // Cancelling only sets the entry to false and shows a toast; this
                            // branch makes no view model call.
                            epgReminders[prog.id] = false
                            Toast.makeText(context, "Reminder cancelled", Toast.LENGTH_SHORT).show()
                        } else {
                            epgReminders[prog.id] = true
                            viewModel.createNotificationInSupabase(
                                "EPG Program Alert: ${prog.title}",
                                "${prog.title} starts soon on ${channel.name}!",
                                "REMINDER"
                            )
                            Toast.makeText(context, "Reminder set for ${prog.title}!", Toast.LENGTH_SHORT).show()
                        }
                    }
}
