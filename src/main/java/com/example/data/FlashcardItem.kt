/*
 * Serializable flashcard record, where courseId defaults to empty and category defaults to
 * "General".
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class FlashcardItem(
    val id: String,
    val courseId: String = "",
    val topic: String,
    val question: String,
    val answer: String,
    val category: String = "General"
)
