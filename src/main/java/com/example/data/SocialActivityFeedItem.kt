/*
 * Holds one feed entry's display text; only contentTitle may be null.
 */
package com.example.data

data class SocialActivityFeedItem(
    val id: String,
    val profileName: String,
    val avatarInitial: String,
    val activityType: String,
    val contentTitle: String?,
    val message: String,
    val timeAgo: String
)
