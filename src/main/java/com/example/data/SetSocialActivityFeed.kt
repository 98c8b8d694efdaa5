/*
 * Replaces the view model's social activity feed with the given items.
 */
package com.example.data

fun StreamingViewModel.setSocialActivityFeed(feedItems: List<SocialActivityFeedItem>) {
        _socialActivityFeed.value = feedItems
    }
