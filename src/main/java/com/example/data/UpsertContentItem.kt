/*
 * Writes one content item for the current user to the Supabase content_items table through
 * Postgrest; failures are logged, not thrown.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import java.util.UUID

internal suspend fun StreamingViewModel.upsertContentItem(
    localId: String,
    currentUser: UserInfo,
    title: String,
    kind: String,
    description: String
) {
    try {
        // Stable row id derived from the local id, so repeated upserts hit the same row
        val deterministicUuid = UUID.nameUUIDFromBytes(localId.toByteArray()).toString()
        // Sends local_id beside the derived UUID so the row keeps the client's id, and profile_id
        // ties it to the user.
        supabase.postgrest["content_items"].upsert(
            mapOf(
                "id" to deterministicUuid,
                "profile_id" to currentUser.id,
                "local_id" to localId,
                "title" to title,
                "kind" to kind,
                "description" to description
            )
        )
        Log.d("Supabase", "Upserted content item: $localId")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to upsert content item: ${e.message}")
    }
}
