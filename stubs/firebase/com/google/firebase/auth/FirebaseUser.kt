// Stand-in for firebase-auth's FirebaseUser, UserInfo and UserProfileChangeRequest (accounts of the in-process FirebaseAuth stand-in).
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    email: String?,
    displayName: String?,
    val providerData: List<UserInfo>
) {
    var email: String? = email
        private set
    var displayName: String? = displayName
        private set

    fun updatePassword(password: String): Task<Void> = change { auth.checkPassword(password); auth.setPassword(uid, password) }

    /**
     * Accepts any string at once; the real updateEmail checks the address format and can demand a
     * recent sign-in.
     */
    fun updateEmail(email: String): Task<Void> = change {
        require(synchronized(auth) { auth.accounts.values.none { it !== this && it.email.equals(email, true) } }) { "The email address is already in use by another account." }
        this.email = email
    }

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> = change { request.displayName?.let { displayName = it } }

    fun delete(): Task<Void> = change { auth.remove(this) }

    private fun change(block: () -> Unit): Task<Void> = try {
        block(); Tasks.forResult(null)
    } catch (e: IllegalArgumentException) { Tasks.forException(e) }
}

class UserInfo internal constructor(val providerId: String)

class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null
        fun setDisplayName(displayName: String?) = apply { this.displayName = displayName }
        fun build() = UserProfileChangeRequest(displayName)
    }
}
