/*
 * Toggles a reminder for one EPG program when clicked. It flips the program's entry in
 * epgReminders, keyed by prog.id, and shows a short toast. Only the path that sets a reminder
 * calls viewModel.createNotificationInSupabase.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.data.SupabaseEpgProgram

import kotlin.Unit

private class ReminderToggleAction(
    private val isReminded: Boolean,
    private val epgReminders: MutableMap<String, Boolean>,
    private val prog: SupabaseEpgProgram,
    private val context: Context,
    private val viewModel: StreamingViewModel,
    private val displayTitle: String,
    private val channel: LiveChannel,
) : Function0<Unit> {
    public override operator fun invoke() {
        if (isReminded) {
            // Cancelling stores false rather than removing the key, so the program stays in the
            // map.
            epgReminders.put(prog.id, false)
            Toast.makeText(context, "Reminder cancelled", 0).show()
        } else {
            // isReminded is fixed at construction, so this instance always takes the same branch;
            // toggling back needs a freshly built action.
            epgReminders.put(prog.id, true)
            viewModel.createNotificationInSupabase(
                title = "EPG Program Alert: $displayTitle",
                message = "$displayTitle starts soon on ${channel.name}!",
                type = "REMINDER",
            )
            Toast.makeText(context, "Reminder set for $displayTitle!", 0).show()
        }
    }
}
