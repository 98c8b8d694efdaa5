/*
 * Holds one reminder's values, with isSet false unless the caller passes true.
 */
package com.example.data

data class AiReminderCard(
    val title: String,
    val time: String,
    val type: String,
    val isSet: Boolean = false
)
