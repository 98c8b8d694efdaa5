/*
 * Handles a reminder card. The engine schedules the alarm and returns a time string, the reminder
 * is marked as set on the message it came from, and a long toast reports the scheduled time.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.data.AiMessage
import com.example.data.AiReminderCard
import com.example.data.StreamingViewModel
import com.example.data.SwapnoAiEngine

internal class ReminderSetListener(
    private val aiEngine: SwapnoAiEngine,
    private val msg: AiMessage,
    private val viewModel: StreamingViewModel,
    private val context: Context,
) : (AiReminderCard) -> Unit {

    override fun invoke(reminder: AiReminderCard) {
        val timeStr = aiEngine.scheduleLiveTvReminder(reminder)
        aiEngine.markReminderAsSet(msg.id, reminder.title)
        // Only types containing "routine" or "study" in any case, e.g. "Daily Study", are also
        // saved as a routine plan. The saved note holds both the scheduled time and the card's own
        // time.
        if (reminder.type.contains("routine", ignoreCase = true) ||
            reminder.type.contains("study", ignoreCase = true)
        ) {
            viewModel.saveRoutinePlanToSupabase(reminder.title, "AI Reminder at $timeStr (${reminder.time})")
        }
        Toast.makeText(context, "Alarm set for ${reminder.title} ($timeStr)", Toast.LENGTH_LONG).show()
    }
}
