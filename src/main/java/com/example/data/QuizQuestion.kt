/*
 * Holds one quiz question with its answer choices, scoring, explanation and time limit.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only question lacks a default, so decoded data must supply it; correctOptionIndex indexes into
 * options.
 */
@Serializable
data class QuizQuestion(
    val id: Int = 0,
    val question: String,
    val options: List<String> = emptyList(),
    val correctOptionIndex: Int = 0,
    val pointsAwarded: Int = 25,
    val explanation: String = "",
    val timeLimitSeconds: Int = 30
)
