/*
 * Builds the social activity feed for currentUser from three Supabase tables read in turn,
 * filtering each on the client. Accepted friendships give the friend IDs. The 30 newest activities
 * by the user or those friends are kept, and their authors' profiles are then fetched. Each
 * activity becomes a display item handed to the model on the main dispatcher. Any exception is
 * logged and the feed is not updated.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

internal suspend fun loadSocialActivityFeed(model: StreamingViewModel, currentUser: UserInfo) {
    try {
        // The whole table is fetched. A row counts only when the user is on either side and the
        // status is exactly "accepted".
        val friendships = supabase.postgrest.from("friendships")
            .select(columns = Columns.ALL)
            .decodeList<SupabaseFriendship>()
            .filter { (it.profile_id == currentUser.id || it.friend_profile_id == currentUser.id) && it.status == "accepted" }

        // Takes the other side of each friendship. Rows A→B and B→A both yield B, so distinct
        // removes the duplicate.
        val friendIds = friendships.map {
            if (it.profile_id == currentUser.id) it.friend_profile_id else it.profile_id
        }.distinct()

        // Own activities are included. take(30) runs after sorting, so only the 30 newest remain.
        val activities = supabase.postgrest.from("social_activities")
            .select(columns = Columns.ALL)
            .decodeList<SupabaseSocialActivity>()
            .filter { friendIds.contains(it.profile_id) || it.profile_id == currentUser.id }
            .sortedByDescending { it.created_at }
            .take(30)

        val profileIds = activities.map { it.profile_id }.distinct()
        // Skips the profiles query when no activities matched.
        val profiles = if (profileIds.isEmpty()) emptyList() else {
            supabase.postgrest.from("profiles")
                .select(columns = Columns.ALL)
                .decodeList<DbProfile>()
                .filter { profileIds.contains(it.id) }
        }

        val feedItems = activities.mapNotNull { act ->
            // Activities whose author profile was not loaded are skipped
            val prof = profiles.find { it.id == act.profile_id } ?: return@mapNotNull null
            // The name falls back from full_name to username, then to "User".
            val name = prof.full_name ?: prof.username ?: "User"
            val relativeTime = model.formatTimeAgo(act.created_at)
            // The user's own items read "You …", while profileName still holds the real name.
            val prefix = if (act.profile_id == currentUser.id) "You" else name
            val actionText = when (act.activity_type) {
                "watched"     -> "watched content"
                "joined_room" -> "joined a co-watch room 🍿"
                "liked"       -> "liked content ❤️"
                "shared"      -> "shared something"
                "completed"   -> "completed a course 🎓"
                "enrolled"    -> "enrolled in a course"
                else          -> act.activity_type
            }
            SocialActivityFeedItem(
                id          = act.id ?: UUID.randomUUID().toString(),
                profileName = name,
                avatarInitial = name.firstOrNull()?.uppercaseChar()?.toString() ?: "U",
                activityType = act.activity_type,
                contentTitle = act.content_id,
                message     = "$prefix $actionText",
                timeAgo     = relativeTime
            )
        }

        // Not reached if any query above throws, leaving the previous feed as it was.
        withContext(Dispatchers.Main) {
            model.setSocialActivityFeed(feedItems)
        }
        android.util.Log.d("Supabase", "Loaded ${feedItems.size} social activity feed items")
    } catch (e: Exception) {
        android.util.Log.e("Supabase", "Failed to load social activity feed", e)
    }
}
