/*
 * Holds one channel a sports match can be watched on, as read-only values in the channels list of
 * SportsMatch.
 */
package com.example.ui.screens

/**
 * Data-class equality compares all nine fields, confidenceScore included.
 */
data class SportsMatchChannel(
    val channelId            : String,
    val name                 : String,
    val logoUrl              : String,
    val streamUrl            : String,
    val resolution           : String,
    val language             : String,
    val country              : String,
    val confidenceScore      : Float,
    val verificationStatus   : String
)
