/*
 * Holds one poll: a question, its answer options and a tally of votes, with a new random id for
 * each instance unless one is given.
 */
package com.example.ui.screens

import java.util.UUID

/**
 * copy() shares the same votes map, so changing the tally through a copy also changes the
 * original.
 */
data class CoWatchPoll(
    val id: String = UUID.randomUUID().toString(),
    val question: String,
    val options: List<String>,
    val votes: MutableMap<Int, Int> = mutableMapOf(),
    val creatorName: String = "Host"
)
