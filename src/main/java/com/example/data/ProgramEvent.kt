/*
 * One schedule entry for a channel, placed by day offset; times default to zero millis.
 */
package com.example.data

data class ProgramEvent(
    val id: String,
    val title: String,
    val timeSlot: String,
    val channelName: String,
    val dayOffset: Int,
    val description: String = "",
    val startTimeMillis: Long = 0L,
    val endTimeMillis: Long = 0L,
    val category: String = ""
)
