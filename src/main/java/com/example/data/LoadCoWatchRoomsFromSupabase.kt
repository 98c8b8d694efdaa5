/*
 * Loads the signed-in user's co-watch rooms from Supabase and passes them to the view model on the
 * main thread. It reads the user's membership rows and keeps those without a left_at, then fetches
 * rooms and keeps those whose id appears in those memberships. Each room's description is parsed
 * as JSON metadata into a CoWatchRoom, and rooms that fail to parse are dropped. On any failure
 * other than cancellation it logs the error and passes only the curated list to mergeCoWatchRooms.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.util.UUID

internal suspend fun loadCoWatchRoomsFromSupabase(
    currentUser: UserInfo,
    model: StreamingViewModel,
    curated: List<CoWatchRoom>
) {
    try {
        val memberResult = supabase.postgrest["co_watch_members"]
            .select { filter { eq("profile_id", currentUser.id) } }
        val activeMemberships = memberResult.decodeList<SupabaseCoWatchMember>()
            .filter { it.left_at == null }
        // Duplicate membership rows collapse here, so rows for rooms A, A and B yield [A, B].
        val activeIds = activeMemberships.map { it.room_id }.distinct()

        // With no active memberships the rooms table is never queried, and an empty list still
        // goes to updateCoWatchRooms.
        val remoteRooms = if (activeIds.isEmpty()) {
            emptyList()
        } else {
            // Every room row is fetched and then filtered on the client by activeIds.
            val roomResult = supabase.postgrest["co_watch_rooms"].select()
            roomResult.decodeList<SupabaseCoWatchRoom>()
                .filter { it.id in activeIds }
        }

        // Rooms without a description or with unparsable metadata are skipped
        val mappedRooms = remoteRooms.mapNotNull { remote ->
            try {
                val desc = remote.description ?: return@mapNotNull null
                // Extra keys in the stored metadata do not cause a parse failure.
                val metadata = Json { ignoreUnknownKeys = true }
                    .decodeFromString<CoWatchRoomMetadata>(desc)

                // A row without an id gets a fresh random UUID, so its id changes on each load;
                // isUpvoted in the queue is recomputed from whether the user is among the voters.
                CoWatchRoom(
                    id = remote.id ?: UUID.randomUUID().toString(),
                    roomName = remote.name,
                    mediaType = metadata.mediaType,
                    mediaTitle = metadata.mediaTitle,
                    mediaId = metadata.mediaId,
                    mediaDuration = metadata.mediaDuration,
                    mediaColorHex = metadata.mediaColorHex,
                    streamUrl = metadata.streamUrl,
                    creatorName = if (remote.profile_id == currentUser.id) "Me" else "Friend",
                    creatorUid = remote.profile_id,
                    invitedUser = SocialActiveUser(
                        uid = metadata.invitedUid,
                        email = metadata.invitedEmail,
                        name = metadata.invitedName
                    ),
                    status = metadata.status,
                    isPlaying = metadata.isPlaying,
                    currentPlaybackPosition = metadata.currentPlaybackPosition,
                    playbackProgress = metadata.playbackProgress.toFloat(),
                    scheduledTime = metadata.scheduledTime,
                    isReminderEnabled = metadata.isReminderEnabled ?: false,
                    isPrivate = metadata.isPrivate,
                    queue = metadata.queue.map { it.copy(isUpvoted = currentUser.id in it.voters) }
                )
            } catch (e: Exception) {
                // One bad room is dropped instead of failing the whole load.
                null
            }
        }

        withContext(Dispatchers.Main) {
            model.updateCoWatchRooms(mappedRooms, curated, currentUser)
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the coroutine does not fall into the fallback path below.
        throw e
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to load co-watch rooms", e)
        withContext(Dispatchers.Main) {
            model.mergeCoWatchRooms(curated)
        }
    }
}
