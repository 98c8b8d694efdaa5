// Stand-in for firebase-auth's FirebaseAuth: email/password and Google id-token accounts kept in this process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    fun interface AuthStateListener { fun onAuthStateChanged(auth: FirebaseAuth) }

    internal val accounts = mutableMapOf<String, FirebaseUser>()
    private val passwords = mutableMapOf<String, String>()
    private val googleUids = mutableMapOf<String, String>()
    private val listeners = mutableListOf<AuthStateListener>()
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Calls the listener at once on the caller's thread, as setUser also does; the real
     * FirebaseAuth delivers these callbacks on the main thread.
     */
    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(this) { listeners += listener }
        listener.onAuthStateChanged(this)
    }

    internal fun setUser(user: FirebaseUser?) {
        synchronized(this) { currentUser = user }
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    private fun byEmail(email: String) = synchronized(this) { accounts.values.firstOrNull { it.email.equals(email.trim(), true) } }

    private fun signedIn(user: FirebaseUser): Task<AuthResult> = Tasks.forResult(AuthResult(user)).also { setUser(user) }

    internal fun checkPassword(password: String) = require(password.length >= 6) { "The given password is invalid. [ Password should be at least 6 characters ]" }

    /**
     * Failures complete with IllegalArgumentException and Firebase's messages, where the real API
     * uses FirebaseAuthException subclasses.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = try {
        require(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email.trim())) { "The email address is badly formatted." }
        checkPassword(password)
        require(byEmail(email) == null) { "The email address is already in use by another account." }
        val user = FirebaseUser(this, newUid(), email.trim(), null, listOf(UserInfo("password")))
        synchronized(this) { accounts[user.uid] = user; passwords[user.uid] = password }
        signedIn(user)
    } catch (e: IllegalArgumentException) { Tasks.forException(e) }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = byEmail(email)
        return if (user != null && synchronized(this) { passwords[user.uid] } == password) signedIn(user)
        else Tasks.forException(IllegalArgumentException("The email or password is incorrect."))
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        // Any non-blank token is accepted unverified, and the same token always maps to the same
        // account; the real service verifies it.
        if (credential.idToken.isBlank()) return Tasks.forException(IllegalArgumentException("The supplied auth credential is malformed."))
        val user = synchronized(this) {
            val uid = googleUids.getOrPut(credential.idToken) { newUid() }
            accounts.getOrPut(uid) { FirebaseUser(this, uid, null, null, listOf(UserInfo(credential.provider))) }
        }
        return signedIn(user)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (byEmail(email) != null) Tasks.forResult(null)
        else Tasks.forException(IllegalArgumentException("There is no user record corresponding to this identifier."))

    fun signOut() = setUser(null)

    internal fun setPassword(uid: String, password: String) = synchronized(this) { passwords[uid] = password }

    internal fun remove(user: FirebaseUser) {
        synchronized(this) { accounts.remove(user.uid); passwords.remove(user.uid); googleUids.values.remove(user.uid) }
        if (currentUser === user) setUser(null)
    }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance(): FirebaseAuth = instance
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

open class AuthCredential internal constructor(val provider: String, internal val idToken: String)

object GoogleAuthProvider {
    @JvmStatic fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential("google.com", idToken ?: "")
}
