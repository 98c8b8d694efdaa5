/*
 * Models a chat session with a random id and timestamps, and labels it by how many days ago it was
 * last updated.
 */
package com.example.data

import java.util.Calendar
import java.util.UUID

data class AiConversationSession(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "New Conversation",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    fun getDayGroup(): String {
        val cal = Calendar.getInstance()
        val targetCal = Calendar.getInstance().apply { timeInMillis = updatedAt }
        
        return when {
            cal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR) &&
                    cal.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR) -> "Today"
            // Day-of-year is compared only within the same year, so an update on December 31 seen
            // on January 1 falls to Older.
            cal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR) &&
                    cal.get(Calendar.DAY_OF_YEAR) - targetCal.get(Calendar.DAY_OF_YEAR) == 1 -> "Yesterday"
            // Covers gaps of 2 to 7 days inclusive; for example, day 100 against day 93 gives 7.
            cal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR) &&
                    cal.get(Calendar.DAY_OF_YEAR) - targetCal.get(Calendar.DAY_OF_YEAR) in 2..7 -> "Previous 7 Days"
            else -> "Older"
        }
    }
}
