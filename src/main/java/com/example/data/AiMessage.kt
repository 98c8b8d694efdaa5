/*
 * Models one chat message as an immutable value: a random UUID id and the creation time are filled
 * in when omitted, and every card list defaults to empty, so a text-only message needs just
 * conversationId, role and content.
 */
package com.example.data

import java.util.UUID

/**
 * copy() keeps the existing id and timestamp, while each new constructor call generates fresh
 * ones.
 */
data class AiMessage(
    val id: String = UUID.randomUUID().toString(),
    val conversationId: String,
    val role: String,
    val content: String,
    val timestamp: Long = System.currentTimeMillis(),
    val displayText: String = "",
    val movieCards: List<AiMovieCard> = emptyList(),
    val seriesCards: List<AiSeriesCard> = emptyList(),
    val trailerCards: List<AiTrailerCard> = emptyList(),
    val playTubeCards: List<AiPlayTubeCard> = emptyList(),
    val courseCards: List<AiCourseCard> = emptyList(),
    val liveTvCards: List<AiLiveTvCard> = emptyList(),
    val reminderCards: List<AiReminderCard> = emptyList(),
    val coWatchCards: List<AiCoWatchCard> = emptyList(),
    val lockerCards: List<AiLockerCard> = emptyList(),
    val hasLanguageChoice: Boolean = false,
    val vipCard: AiVipCard? = null,
    val notFoundRequest: String? = null
)
