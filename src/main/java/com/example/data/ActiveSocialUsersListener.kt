/*
 * Turns each snapshot of user records from Firebase Realtime Database into SocialActiveUser
 * objects and assigns the result to FirebaseManager._activeSocialUsers. Each child is read field
 * by field, with defaults for missing or wrongly typed values, and only online users are kept. A
 * child that throws is logged and skipped, so the other records are still published.
 */
package com.example.data

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ActiveSocialUsersListener : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val list = mutableListOf<SocialActiveUser>()
        for (child in snapshot.children) {
            try {
                val uid = child.key ?: ""
                val email = child.child("email").value as? String ?: ""
                val name = child.child("name").value as? String ?: ""
                val provider = child.child("provider").value as? String ?: "Google"
                val loginTime = child.child("loginTime").value as? String ?: ""
                // A missing or non-Boolean isOnline counts as online, so such records are still
                // published.
                val isOnline = child.child("isOnline").value as? Boolean ?: true
                val avatarColorHex = child.child("avatarColorHex").value as? String ?: "#E50914"

                // Only users still marked online are published
                if (isOnline) {
                    list.add(
                        SocialActiveUser(
                            uid = uid,
                            email = email,
                            name = name,
                            provider = provider,
                            loginTime = loginTime,
                            isOnline = isOnline,
                            avatarColorHex = avatarColorHex
                        )
                    )
                }
            } catch (e: Exception) {
                Log.e("FirebaseManager", "Error parsing active social user: ${e.message}")
            }
        }
        // Replaces the whole list on each change, so users removed from the node disappear and an
        // empty snapshot publishes an empty list.
        FirebaseManager._activeSocialUsers.value = list
    }

    /**
     * Only logs; the last published list stays as it was.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.w("FirebaseManager", "Active social users listener cancelled: ${error.message}")
    }
}
