/*
 * Wraps Firebase auth, Firestore, the Realtime Database and Cloud Messaging in one process-wide
 * object that publishes its results as Kotlin flows for the UI to collect. initialize must run
 * first. It creates the clients and sets isRealFirebaseActive, and nearly every other method
 * branches on that flag: it calls Firebase when the flag is true and otherwise acts only on local
 * flows, using fixed accounts, seeded lists and reported success. The current user lives in
 * _currentUser, which is written by the auth listener, the sign-in methods and the profile
 * updates. The session, save and load methods return early when it is null. Push tokens go from
 * FirebaseMessaging through saveFcmToken into preferences, the call signaling gateway and
 * Firestore, while user settings are flattened to maps for either Firestore or the Realtime
 * Database and parsed back on load.
 */
package com.example.data

import android.content.Context
import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.example.supabase
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * As a Kotlin object there is one instance per process, so the clients, flags and flows below are
 * shared by every caller.
 */
object FirebaseManager {

    private const val TAG = "FirebaseManager"

    // Real Firebase clients
    private var auth: FirebaseAuth? = null
    /**
     * Read-only view of the client created in initialize; null before initialize runs or when
     * Firestore setup failed, so every user of it null-checks first.
     */
    val firestore: FirebaseFirestore?
        get() = _firestoreInstance
    private var _firestoreInstance: FirebaseFirestore? = null

    /**
     * Null before initialize or when FirebaseDatabase.getInstance threw; the session and Realtime
     * Database methods check it alongside isRealFirebaseActive.
     */
    val database: FirebaseDatabase?
        get() = _databaseInstance
    private var _databaseInstance: FirebaseDatabase? = null
    /**
     * Kept so startListeningToActiveSocialUsers can detach the previous listener before attaching
     * a new one; without it each call would stack another listener on active_sessions.
     */
    private var activeSessionsListener: ValueEventListener? = null

    // Application state
    private val _status = MutableStateFlow(FirebaseStatus.UNCONFIGURED)
    /**
     * Starts at UNCONFIGURED. initialize moves it to INITIALIZED, leaves it UNCONFIGURED when no
     * options are available, or sets ERROR when an exception escapes setup.
     */
    val status: StateFlow<FirebaseStatus> = _status.asStateFlow()

    /**
     * Text that goes with status; every branch of initialize that sets _status also sets this.
     */
    private val _statusDetail = MutableStateFlow("Firebase not initialized yet.")
    val statusDetail: StateFlow<String> = _statusDetail.asStateFlow()

    // Firebase User Session tracker
    private val _currentUser = MutableStateFlow<FirebaseUserState?>(null)
    /**
     * Null means signed out. It is written by the auth listener, the sign-in and sign-up
     * callbacks, the offline fallbacks, the profile update methods and the logout and delete
     * paths.
     */
    val currentUser: StateFlow<FirebaseUserState?> = _currentUser.asStateFlow()

    // Active Social Broadcast list (Google / SwapnoFlix / Community)
    internal val _activeSocialUsers = MutableStateFlow<List<SocialActiveUser>>(emptyList())
    /**
     * The mutable flow is internal rather than private, so code elsewhere in the module can
     * replace the list directly as well as through the methods here.
     */
    val activeSocialUsers: StateFlow<List<SocialActiveUser>> = _activeSocialUsers.asStateFlow()

    val isRealFirebaseEnabled: Boolean
        get() = isRealFirebaseActive
    /**
     * Set true only after initialize finds or builds Firebase options. It stays true even if one
     * of the clients failed to start, which is why methods also null-check the client they use.
     */
    private var isRealFirebaseActive = false

    // ==========================================
    // Firebase Cloud Messaging (FCM) Notifications
    // ==========================================
    private val _fcmNotifications = MutableSharedFlow<NotificationItem>(extraBufferCapacity = 64)
    /**
     * extraBufferCapacity 64 lets tryEmit succeed while collectors lag by up to 64 items. There is
     * no replay, so an item emitted with no collector is lost.
     */
    val fcmNotifications = _fcmNotifications.asSharedFlow()

    /**
     * Usable from any thread or callback because it uses tryEmit rather than a suspending emit.
     */
    fun postFcmNotification(title: String, description: String, type: String = "REMINDER") {
        // The id is the first six characters of a random UUID, uppercased, for example FCM-3F2A9C.
        // Ids are short, so two items can share one.
        val item = NotificationItem(
            id = "FCM-" + UUID.randomUUID().toString().take(6).uppercase(),
            title = title,
            description = description,
            type = type,
            timestamp = "Just Now"
        )
        // Returns false and loses the item when collectors exist and all 64 buffer slots are full.
        _fcmNotifications.tryEmit(item)
    }

    // ==========================================
    // Live Admin Updates & OTA
    // ==========================================
    private val _latestUpdate = MutableStateFlow<AppUpdateInfo?>(null)
    /**
     * Non-null means an update prompt should show. dismissUpdate clears it, and checkForUpdates or
     * triggerSimulatedUpdate sets it.
     */
    val latestUpdate = _latestUpdate.asStateFlow()

    fun dismissUpdate() {
        // Only clears the local flow; a later checkForUpdates call will publish the same Firestore
        // document again.
        _latestUpdate.value = null
    }

    /**
     * Publishes an update without reading Firestore, so the update UI can be driven from local
     * code.
     */
    fun triggerSimulatedUpdate(version: String, description: String, downloadUrl: String, forceUpdate: Boolean = false) {
        _latestUpdate.value = AppUpdateInfo(
            version = version,
            description = description,
            downloadUrl = downloadUrl,
            forceUpdate = forceUpdate
        )
    }

    /**
     * Does nothing when Firebase is inactive or Firestore is null. A failed read only logs, so
     * latestUpdate keeps its previous value.
     */
    fun checkForUpdates() {
        if (isRealFirebaseActive) {
            val db = firestore ?: return
            // A one-time read rather than a snapshot listener, so later edits to appUpdates/latest
            // reach the app only on the next call.
            db.collection("appUpdates").document("latest").get()
                .addOnSuccessListener { doc: DocumentSnapshot? ->
                    if (doc != null && doc.exists()) {
                        // Missing fields become empty strings or false rather than failing the
                        // read.
                        val version = doc.getString("version") ?: ""
                        val description = doc.getString("description") ?: ""
                        val downloadUrl = doc.getString("downloadUrl") ?: ""
                        val forceUpdate = doc.getBoolean("forceUpdate") ?: false

                        // Only a non-empty version that differs from the literal 1.0 is published.
                        // The test is plain string equality, so any other value counts as an
                        // update, including a lower one such as 0.9.
                        if (version.isNotEmpty() && version != "1.0") {
                            _latestUpdate.value = AppUpdateInfo(version, description, downloadUrl, forceUpdate)
                            Log.i(TAG, "Newer update detected from Firestore: $version")
                        }
                    }
                }
                .addOnFailureListener { e ->
                    Log.w(TAG, "Failed to fetch updates from Firestore", e)
                }
        }
    }

    /**
     * Value holder for the update prompt; forceUpdate defaults to false when callers omit it.
     */
    data class AppUpdateInfo(
        val version: String,
        val description: String,
        val downloadUrl: String,
        val forceUpdate: Boolean = false
    )

    /**
     * Initializes Firebase and establishes links to Firestore and Realtime Database.
     */
    fun initialize(context: Context) {
        /**
         * The whole setup is wrapped, so any Exception leaves the manager inactive with status
         * ERROR instead of reaching the caller. The inner blocks isolate the individual client
         * steps.
         */
        try {
            // A non-empty list means a FirebaseApp already exists, typically created automatically
            // from google-services.json. Calling initializeApp again for the default app would
            // throw.
            val apps = FirebaseApp.getApps(context)
            var configured = false
            var projectIdName = ""

            if (apps.isNotEmpty()) {
                // Already initialized from google-services.json
                val defaultApp = FirebaseApp.getInstance()
                // projectId can be null in the options; it is used only for log and status text.
                projectIdName = defaultApp.options.projectId ?: ""
                configured = true
                Log.i(TAG, "Firebase auto-initialized via google-services.json for project: $projectIdName")
            } else {
                // Fall back to the build-time Firebase keys
                val apiKey = "firebase_api_key_placeholder"
                val appId = "firebase_app_id_placeholder"
                val projectId = "firebase_project_id_placeholder"

                // Options are built only when all three values are non-blank. Otherwise configured
                // stays false and the offline branch below runs.
                if (apiKey.isNotBlank() && appId.isNotBlank() && projectId.isNotBlank()) {
                    val options = FirebaseOptions.Builder()
                        .setApiKey(apiKey)
                        .setApplicationId(appId)
                        .setProjectId(projectId)
                        .build()

                    // Registers the default app, which the FirebaseAuth, FirebaseFirestore and
                    // FirebaseDatabase getInstance calls below resolve against.
                    FirebaseApp.initializeApp(context, options)
                    projectIdName = projectId
                    configured = true
                    Log.i(TAG, "Firebase programmatically initialized with build secrets for project: $projectIdName")
                }
            }

            // Each client is created in its own try, so a failure in one leaves only that field
            // null while the others still start.
            if (configured) {
                try {
                    // Catches Throwable, not only Exception, so errors such as a missing class
                    // also leave auth null instead of aborting setup.
                    auth = FirebaseAuth.getInstance()
                } catch (e: Throwable) {
                    Log.w(TAG, "FirebaseAuth initialization fallback: ${e.message}")
                }

                try {
                    _firestoreInstance = FirebaseFirestore.getInstance()
                } catch (e: Throwable) {
                    Log.w(TAG, "FirebaseFirestore initialization fallback: ${e.message}")
                }

                try {
                    _databaseInstance = FirebaseDatabase.getInstance()
                    Log.i(TAG, "Firebase Realtime Database initialized successfully.")
                } catch (dbEx: Exception) {
                    Log.w(TAG, "Could not initialize Realtime Database: ${dbEx.message}")
                }
                // Set before the listener, FCM and update steps below, because each of them checks
                // this flag and would otherwise take its offline path.
                isRealFirebaseActive = true

                _status.value = FirebaseStatus.INITIALIZED
                // Shows the project id from whichever path configured Firebase; it is empty when
                // the default app had none.
                _statusDetail.value = "Connected to Firebase project: $projectIdName"

                // Initialize Firestore schema structured collections
                val fs = _firestoreInstance
                // Collection setup runs only when a Firestore client exists. A failure there is
                // logged and does not change the INITIALIZED status.
                if (fs != null) {
                    try {
                        FirestoreDAL.initializeCollections(fs)
                    } catch (e: Exception) {
                        Log.w(TAG, "Firestore collection initialization failed: ${e.message}")
                    }
                }

                // Setup Auth listener
                try {
                    // Firebase calls the listener once on registration and again on every sign-in
                    // or sign-out. This keeps _currentUser in step with the Firebase session even
                    // for sign-ins not started here. isGoogleSignIn is computed from providerData.
                    auth?.addAuthStateListener { firebaseAuth ->
                        val user = firebaseAuth.currentUser
                        if (user != null) {
                            // Can overwrite the state set by the sign-in callbacks; a Firebase
                            // user without a display name shows here as Streamer.
                            _currentUser.value = FirebaseUserState(
                                uid = user.uid,
                                email = user.email ?: "",
                                displayName = user.displayName ?: "Streamer",
                                isGoogleSignIn = user.providerData.any { it.providerId == "google.com" }
                            )
                        } else {
                            _currentUser.value = null
                        }
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Failed adding auth state listener: ${e.message}")
                }

                // Start real-time tracking if Database is available
                try {
                    // Attaches the active_sessions listener now that the flag is true and the
                    // database field is set.
                    startListeningToActiveSocialUsers()
                } catch (e: Exception) {
                    Log.w(TAG, "Failed listening to active social users: ${e.message}")
                }

                // Subscribe to Firebase Cloud Messaging topics and fetch the device token
                subscribeToFcmTopics()

                // Fetch Admin Update / OTA configuration
                checkForUpdates()
            } else {
                // No options at all, so the manager stays offline and the auth, session and data
                // methods use their local fallbacks.
                isRealFirebaseActive = false
                _status.value = FirebaseStatus.UNCONFIGURED
                _statusDetail.value = "Missing keys/config: Ensure google-services.json is present, or configure FIREBASE_API_KEY in Secrets."
                Log.w(TAG, "Firebase options are incomplete. Active in offline fallback mode.")

                // Fetch Admin Update / OTA configuration
                checkForUpdates()
            }
        } catch (e: Exception) {
            // Reached for exceptions outside the inner try blocks, such as from getApps or
            // initializeApp. The flag is reset so every method falls back to offline behaviour.
            isRealFirebaseActive = false
            _status.value = FirebaseStatus.ERROR
            _statusDetail.value = "Initialization error: ${e.message}"
            Log.e(TAG, "Fatal Firebase initialize exception: ${e.message}", e)
        }
    }

    // ==========================================
    // Firebase Cloud Messaging (FCM) Helpers
    // ==========================================
    fun subscribeToFcmTopics() {
        // Catches Throwable so a missing or unconfigured messaging client never breaks initialize,
        // which calls this without its own guard.
        try {
            val messaging = FirebaseMessaging.getInstance()
            // The device is subscribed to all eight topics regardless of user or plan.
            val standardTopics = listOf(
                "all", "movies", "series", "sports", "shorts", "learning", "updates", "vip"
            )

            for (topic in standardTopics) {
                // Each subscription reports only to the log; a failed topic is not retried.
                messaging.subscribeToTopic(topic).addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.i(TAG, "Subscribed to FCM topic: $topic")
                    } else {
                        Log.w(TAG, "FCM topic subscription failed for $topic: ${task.exception?.message}")
                    }
                }
            }

            // Also grab and store the device token
            messaging.token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Only a non-empty token is passed on. A failed token task leaves lastFcmToken
                    // unchanged.
                    val token = task.result
                    if (!token.isNullOrEmpty()) {
                        saveFcmToken(token)
                    }
                }
            }
        } catch (e: Throwable) {
            Log.w(TAG, "Failed initializing FCM Messaging client: ${e.message}")
        }
    }

    /**
     * Called with each token that subscribeToFcmTopics obtains. The preference write and gateway
     * registration share one try, so a failure there skips the gateway step but not the Firestore
     * write that follows.
     */
    fun saveFcmToken(token: String) {
        // Updated before anything that can fail, so lastFcmToken holds the newest token even when
        // storage or registration does not succeed.
        _lastFcmToken.value = token
        Log.i(TAG, "FCM token updated in manager: $token")
        
        // Save token locally in shared preferences
        try {
            // appContext can be null. In that case preferences is null and the write is skipped
            // through the safe calls.
            val context = AppContextHolder.appContext
            val preferences = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            preferences?.edit()?.putString("fcm_device_token", token)?.apply()

            // Register the token with the call signaling gateway to receive call invites
            val currentUser = supabase.auth.currentUserOrNull()
            // The profile id is taken from the Supabase session user id, then the Firebase uid,
            // then last_known_profile_id in preferences, and is empty if none of these exists.
            val profileId = currentUser?.id ?: auth?.currentUser?.uid ?: preferences?.getString("last_known_profile_id", "") ?: ""
            // A missing short uid is sent as an empty string rather than blocking registration.
            val shortUid = preferences?.getString("user_short_uid", "") ?: ""

            // Gateway registration needs a profile id; when all three sources are empty it is
            // skipped.
            if (profileId.isNotBlank()) {
                CallSignalingManager.registerFcmTokenWithGateway(context, profileId, shortUid, token)
            }
        } catch (e: Throwable) {
            Log.w(TAG, "Gateway FCM token registration fallback: ${e.message}")
        }
        
        // The Firestore copy is keyed by Firebase uid. Without a signed-in Firebase user the
        // method stops here, after the local and gateway steps.
        val uid = auth?.currentUser?.uid ?: return
        val db = firestore
        if (isRealFirebaseActive && db != null) {
            // Store token as a document in the user's fcmTokens subcollection
            val tokenData = mapOf(
                "token" to token,
                "updatedAt" to Timestamp.now()
            )
            
            // The token is the document id, so saving the same token again overwrites its
            // updatedAt instead of adding a duplicate document.
            db.collection("users").document(uid).collection("fcmTokens").document(token)
                .set(tokenData)
                .addOnSuccessListener {
                    Log.d(TAG, "FCM Token successfully stored in Firestore")
                }
                .addOnFailureListener { e ->
                    Log.w(TAG, "Error saving FCM token", e)
                }
        }
    }

    /**
     * Holds the most recent token seen by saveFcmToken; an empty string means none yet.
     */
    private val _lastFcmToken = MutableStateFlow<String>("")
    val lastFcmToken = _lastFcmToken.asStateFlow()

    // ==========================================
    // Auth Operations
    // ==========================================

    fun signInWithEmailAndPassword(
        email: String,
        password: String,
        onSuccess: (FirebaseUserState) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // In offline or auth-less mode the sign-in is local and the password is not checked
        // against anything. Any email containing @ with a password of at least four characters
        // succeeds: a@b with abcd passes, while abc fails.
        if (!isRealFirebaseActive || auth == null) {
            // Offline fallback: accept any plausible email and password
            if (email.contains("@") && password.length >= 4) {
                // Every offline sign-in gets the same fixed uid, so offline sessions for different
                // emails replace one another in the active users list.
                val mockState = FirebaseUserState(
                    uid = "mock_uid_123",
                    email = email,
                    displayName = "Guest Streamer",
                    isGoogleSignIn = false
                )
                _currentUser.value = mockState
                onSuccess(mockState)
            } else {
                onFailure("Offline Fallback Mode: Please enter a valid email and >= 4 char password.")
            }
            return
        }

        // The Task listeners run asynchronously, and a completed task calls either onSuccess or
        // onFailure.
        auth?.signInWithEmailAndPassword(email, password)
            ?.addOnSuccessListener { result ->
                val user = result.user
                if (user != null) {
                    // isGoogleSignIn is always false on this path; the auth state listener
                    // computes it from providerData and may replace this state.
                    val state = FirebaseUserState(
                        uid = user.uid,
                        email = user.email ?: "",
                        displayName = user.displayName ?: "Streamer",
                        isGoogleSignIn = false
                    )
                    _currentUser.value = state
                    onSuccess(state)
                } else {
                    onFailure("Firebase sign in succeeded but user is null.")
                }
            }
            ?.addOnFailureListener { e ->
                onFailure(e.localizedMessage ?: "Firebase Sign In Failed.")
            }
    }

    fun signUpWithEmailAndPassword(
        email: String,
        password: String,
        displayName: String,
        onSuccess: (FirebaseUserState) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // Uses the same acceptance rule as offline sign-in, and the given display name is kept
        // as-is, even when blank.
        if (!isRealFirebaseActive || auth == null) {
            if (email.contains("@") && password.length >= 4) {
                val mockState = FirebaseUserState(
                    uid = "mock_uid_123",
                    email = email,
                    displayName = displayName,
                    isGoogleSignIn = false
                )
                _currentUser.value = mockState
                onSuccess(mockState)
            } else {
                onFailure("Offline Fallback Mode: Valid email & >= 4 characters are required.")
            }
            return
        }

        // Only the email and password go to Firebase. displayName is placed only in the emitted
        // state; updateUserDisplayName is the method here that writes a name to the auth profile.
        auth?.createUserWithEmailAndPassword(email, password)
            ?.addOnSuccessListener { result ->
                val user = result.user
                if (user != null) {
                    // A blank displayName falls back to Streamer, so a single space becomes
                    // Streamer.
                    val state = FirebaseUserState(
                        uid = user.uid,
                        email = user.email ?: "",
                        displayName = if (displayName.isBlank()) "Streamer" else displayName,
                        isGoogleSignIn = false
                    )
                    _currentUser.value = state
                    onSuccess(state)
                } else {
                    onFailure("Registration succeeded but user details empty.")
                }
            }
            ?.addOnFailureListener { e ->
                onFailure(e.localizedMessage ?: "Registration Failed.")
            }
    }

    fun signInWithGoogleToken(
        idToken: String,
        onSuccess: (FirebaseUserState) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // There is no offline fallback here: Google sign-in fails at once unless real Firebase
        // auth is running.
        if (!isRealFirebaseActive || auth == null) {
            onFailure("Firebase SDK not connected. Configure Secrets for real Google Sign-In flow.")
            return
        }

        // Builds the credential from the ID token alone; the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth?.signInWithCredential(credential)
            ?.addOnSuccessListener { result ->
                val user = result.user
                if (user != null) {
                    // The display name falls back to Google Streamer, and isGoogleSignIn is true
                    // for every user signed in here.
                    val state = FirebaseUserState(
                        uid = user.uid,
                        email = user.email ?: "",
                        displayName = user.displayName ?: "Google Streamer",
                        isGoogleSignIn = true
                    )
                    _currentUser.value = state
                    onSuccess(state)
                } else {
                    onFailure("Google Auth credential succeeded but user is null.")
                }
            }
            ?.addOnFailureListener { e ->
                onFailure(e.localizedMessage ?: "Google Sign-In Credential Sync Failed.")
            }
    }

    // ==========================================
    // Real-time Live Social Tracker (RTDB)
    // ==========================================

    fun startListeningToActiveSocialUsers() {
        // Offline mode replaces the list with four fixed entries and attaches nothing, so later
        // changes come only from the register and clear calls.
        if (!isRealFirebaseActive || database == null) {
            // Seed with mock live viewers when offline
            _activeSocialUsers.value = listOf(
                SocialActiveUser("mock_usr1", "viewer1@mail.example", "Alex (Adult)", "Google", "10:15 AM", true, "#E50914"),
                SocialActiveUser("mock_usr2", "viewer2@mail.example", "Sarah (Community)", "Community", "09:30 AM", true, "#FF0055"),
                SocialActiveUser("mock_usr3", "viewer3@mail.example", "Ryan (SwapnoFlix)", "SwapnoFlix", "11:02 AM", true, "#FF5500"),
                SocialActiveUser("mock_usr4", "viewer4@mail.example", "Priya (Google)", "Google", "08:14 AM", true, "#9C27B0")
            )
            return
        }

        val ref = database?.getReference("active_sessions")
        // Detaches the listener from an earlier call first. Without this each call would add
        // another listener and every change would be processed more than once.
        activeSessionsListener?.let { ref?.removeEventListener(it) }

        val listener = object : ValueEventListener {
            // Receives the whole active_sessions node when attached and after every change, so the
            // list is rebuilt from scratch each time rather than patched.
            override fun onDataChange(snapshot: DataSnapshot) {
                val users = mutableListOf<SocialActiveUser>()
                for (child in snapshot.children) {
                    // The try is per child: an entry that getValue cannot map to SocialActiveUser
                    // is logged and skipped without losing the rest.
                    try {
                        val user = child.getValue(SocialActiveUser::class.java)
                        if (user != null) {
                            users.add(user)
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed parsing user item in active_sessions: ${e.message}")
                    }
                }
                // Fall back to a placeholder entry when no sessions exist
                if (users.isEmpty()) {
                    // In online mode the list given to the UI is never empty. With no sessions it
                    // holds this one fixed entry, which also appears after the last session is
                    // cleared.
                    users.add(SocialActiveUser("mock_usr_admin", "admin@mail.example", "Admin (Developer)", "SwapnoFlix", "06:00 AM", true, "#E50914"))
                }
                // Replaces the whole list in one assignment, so collectors never see a half-built
                // list.
                _activeSocialUsers.value = users
            }

            // Only logs. The list keeps its last value and the listener is not reattached.
            override fun onCancelled(error: DatabaseError) {
                Log.w(TAG, "Firebase active_sessions listener cancelled: ${error.message}")
            }
        }
        activeSessionsListener = listener
        ref?.addValueEventListener(listener)
    }

    /**
     * Needs a current user and returns without effect otherwise. In online mode the list changes
     * through the listener after the write, not directly here.
     */
    fun registerActiveSocialSession(provider: String, displayName: String = "") {
        val user = _currentUser.value ?: return
        // Local wall-clock time in 12-hour form, for example 09:05 PM, stored as text rather than
        // as a timestamp.
        val timeStr = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date())
        val randomColors = listOf("#E50914", "#00FFC4", "#2196F3", "#9C27B0", "#FFC107", "#4CAF50")
        // The colour comes from the email hash, so the same email always gets the same colour. For
        // example, a hash of 13 gives 13 % 6 = 1 and picks #00FFC4.
        val selectedColor = randomColors[Math.abs(user.email.hashCode()) % randomColors.size]

        // The name is the displayName argument if it is not blank, then the user's display name,
        // then the part of the email before @.
        val socialUser = SocialActiveUser(
            uid = user.uid,
            email = user.email,
            name = if (displayName.isBlank()) user.displayName.ifBlank { user.email.substringBefore("@") } else displayName,
            provider = provider,
            loginTime = timeStr,
            isOnline = true,
            avatarColorHex = selectedColor
        )

        if (isRealFirebaseActive && database != null) {
            // Writes under active_sessions/<uid>, replacing any earlier entry for that uid; the
            // listener then rebuilds activeSocialUsers.
            database?.getReference("active_sessions")?.child(user.uid)?.setValue(socialUser)
                ?.addOnSuccessListener {
                    Log.i(TAG, "Active social session registered: ${socialUser.name}")
                }
                ?.addOnFailureListener { e ->
                    Log.e(TAG, "Failed to register social session: ${e.message}")
                }
        } else {
            // Local list sandbox broadcast
            val updatedList = _activeSocialUsers.value.toMutableList()
            // The offline list keeps one entry per uid, newest first: the old entry is removed
            // before the new one is put at index 0.
            updatedList.removeAll { it.uid == socialUser.uid }
            updatedList.add(0, socialUser)
            _activeSocialUsers.value = updatedList
        }
    }

    fun clearActiveSocialSession() {
        // Needs the current user's uid, so it must run before _currentUser is cleared.
        val user = _currentUser.value ?: return
        if (isRealFirebaseActive && database != null) {
            // Removing the node triggers the listener, which refreshes the list. The outcome of
            // the removal is not reported to callers.
            database?.getReference("active_sessions")?.child(user.uid)?.removeValue()
        } else {
            val updatedList = _activeSocialUsers.value.toMutableList()
            updatedList.removeAll { it.uid == user.uid }
            _activeSocialUsers.value = updatedList
        }
    }

    fun logOutFromFirebase() {
        // Runs before signOut and before _currentUser is nulled, because it reads the uid from
        // _currentUser. In the other order it would return without removing the session.
        clearActiveSocialSession()
        if (isRealFirebaseActive) {
            // The auth state listener also sees this sign-out and sets _currentUser to null. The
            // line below covers offline mode, where there is no listener.
            auth?.signOut()
        }
        _currentUser.value = null
    }

    // ==========================================
    // Profile & User-Data Management Operations
    // ==========================================

    fun sendPasswordResetEmail(email: String, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        // Offline mode reports success without sending anything.
        if (isRealFirebaseActive && auth != null) {
            auth?.sendPasswordResetEmail(email)
                ?.addOnSuccessListener {
                    onSuccess()
                }
                ?.addOnFailureListener { e ->
                    onFailure(e.localizedMessage ?: "Failed to send reset email.")
                }
        } else {
            // Simulated local success
            onSuccess()
        }
    }

    /**
     * Firebase may refuse the change for an account that has not signed in recently, which reaches
     * onFailure. Offline mode reports success without storing the password.
     */
    fun updateUserPassword(newPassword: String, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        if (isRealFirebaseActive && auth != null) {
            val user = auth?.currentUser
            if (user != null) {
                user.updatePassword(newPassword)
                    .addOnSuccessListener { onSuccess() }
                    .addOnFailureListener { e ->
                        onFailure(e.localizedMessage ?: "Failed to update password. Re-authentication may be required.")
                    }
            } else {
                onFailure("No signed-in user.")
            }
        } else {
            // simulated local success
            onSuccess()
        }
    }

    fun updateUserEmail(newEmail: String, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        if (isRealFirebaseActive && auth != null) {
            val user = auth?.currentUser
            if (user != null) {
                user.updateEmail(newEmail)
                    .addOnSuccessListener {
                        // Local state changes only after Firebase accepts the new email. If
                        // _currentUser is null, the copy is skipped and it stays null.
                        _currentUser.value = _currentUser.value?.copy(email = newEmail)
                        onSuccess()
                    }
                    .addOnFailureListener { e ->
                        onFailure(e.localizedMessage ?: "Failed to update email. Re-authentication may be required.")
                    }
            } else {
                onFailure("No signed-in user.")
            }
        } else {
            // Simulated
            _currentUser.value = _currentUser.value?.copy(email = newEmail)
            onSuccess()
        }
    }

    /**
     * Writes the name to the Firebase user profile, then mirrors it into _currentUser on success.
     * Offline, only the local state changes.
     */
    fun updateUserDisplayName(newDisplayName: String, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        if (isRealFirebaseActive && auth != null) {
            val profileUpdate = UserProfileChangeRequest.Builder().setDisplayName(newDisplayName).build()
            val user = auth?.currentUser
            if (user != null) {
                user.updateProfile(profileUpdate)
                    .addOnSuccessListener {
                        _currentUser.value = _currentUser.value?.copy(displayName = newDisplayName)
                        onSuccess()
                    }
                    .addOnFailureListener { e ->
                        onFailure(e.localizedMessage ?: "Failed to update display name.")
                    }
            } else {
                onFailure("No signed-in user.")
            }
        } else {
            _currentUser.value = _currentUser.value?.copy(displayName = newDisplayName)
            onSuccess()
        }
    }

    fun deleteUserAccount(onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        // The session entry is removed first, while the uid is still available, and it is not
        // restored if the deletion then fails.
        clearActiveSocialSession()
        if (isRealFirebaseActive && auth != null) {
            val user = auth?.currentUser
            if (user != null) {
                user.delete()
                    .addOnSuccessListener {
                        // Deleting the Firebase user also signs it out, which the auth listener
                        // reports. Clearing here makes the state change immediate.
                        _currentUser.value = null
                        onSuccess()
                    }
                    .addOnFailureListener { e ->
                        onFailure(e.localizedMessage ?: "Failed to delete account. Re-authentication may be required.")
                    }
            } else {
                onFailure("No signed-in user.")
            }
        } else {
            // Offline deletion only clears local state.
            _currentUser.value = null
            onSuccess()
        }
    }

    /**
     * Snapshots all user settings into the document users/<uid>. Without a current user it returns
     * without calling onComplete, so a caller waiting on the callback gets no answer.
     */
    fun saveUserDataToFirestore(
        profiles: List<UserProfile>,
        favoriteChannels: Set<String>,
        favoriteMovies: Set<String>,
        favoriteSeries: Set<String>,
        activePlanName: String,
        invoices: List<InvoiceRecord>,
        tickets: List<SupportTicket>,
        rewardPoints: Int,
        referralEarnings: Int,
        referralCode: String,
        parentalPin: String,
        isParentalLockActive: Boolean,
        allowedAgeBracket: String,
        onComplete: (Boolean) -> Unit = {}
    ) {
        val user = _currentUser.value ?: return
        val db = firestore
        // Offline, or without Firestore, the else branch reports true although nothing was stored.
        if (isRealFirebaseActive && db != null) {
            val docRef = db.collection("users").document(user.uid)

            // Each model is flattened to maps and lists of primitives; the keys here must match
            // those read by loadUserDataFromFirestore. Profile colours keep only RGB: toArgb is
            // masked with 0xFFFFFF and printed as six upper-case hex digits, so 0x80FF0000 becomes
            // #FF0000 and loads back fully opaque.
            val dataMap = hashMapOf(
                "email" to user.email,
                "displayName" to user.displayName,
                "activePlanName" to activePlanName,
                "rewardPoints" to rewardPoints,
                "referralEarnings" to referralEarnings,
                "referralCode" to referralCode,
                "parentalPin" to parentalPin,
                "isParentalLockActive" to isParentalLockActive,
                "allowedAgeBracket" to allowedAgeBracket,
                "profiles" to profiles.map { p ->
                    hashMapOf(
                        "id" to p.id,
                        "name" to p.name,
                        "isKids" to p.isKids,
                        "ageCategory" to p.ageCategory,
                        "contentPreference" to p.contentPreference,
                        "colorHex" to String.format("#%06X", 0xFFFFFF and p.iconColor.toArgb())
                    )
                },
                "favoriteChannels" to favoriteChannels.toList(),
                "favoriteMovies" to favoriteMovies.toList(),
                "favoriteSeries" to favoriteSeries.toList(),
                "invoices" to invoices.map { inv ->
                    hashMapOf(
                        "id" to inv.id,
                        "date" to inv.date,
                        "planName" to inv.planName,
                        "amount" to inv.amount,
                        "paymentMethod" to inv.paymentMethod,
                        "status" to inv.status
                    )
                },
                "supportTickets" to tickets.map { tk ->
                    hashMapOf(
                        "id" to tk.id,
                        "subject" to tk.subject,
                        "category" to tk.category,
                        "description" to tk.description,
                        "date" to tk.date,
                        "status" to tk.status
                    )
                }
            )

            // merge writes only the listed fields, so other fields already in the document are
            // kept. Each list given here still replaces its stored list whole.
            docRef.set(dataMap, SetOptions.merge())
                .addOnSuccessListener {
                    Log.d(TAG, "User state saved to Firestore successfully!")
                    onComplete(true)
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Error saving state to Firestore: ${e.message}", e)
                    onComplete(false)
                }
        } else {
            onComplete(true)
        }
    }

    /**
     * Reads users/<uid> once and passes thirteen values to onLoaded, each null when not stored.
     * The same all-null call is made for a missing document, a parse error, a failed read and
     * offline mode, so callers cannot tell these cases apart. With no current user it returns
     * without calling onLoaded.
     */
    fun loadUserDataFromFirestore(
        onLoaded: (
            profiles: List<UserProfile>?,
            favoriteChannels: Set<String>?,
            favoriteMovies: Set<String>?,
            favoriteSeries: Set<String>?,
            activePlanName: String?,
            invoices: List<InvoiceRecord>?,
            tickets: List<SupportTicket>?,
            rewardPoints: Int?,
            referralEarnings: Int?,
            referralCode: String?,
            parentalPin: String?,
            isParentalLockActive: Boolean?,
            allowedAgeBracket: String?
        ) -> Unit
    ) {
        val user = _currentUser.value ?: return
        val db = firestore
        if (isRealFirebaseActive && db != null) {
            val docRef = db.collection("users").document(user.uid)

            docRef.get()
                .addOnSuccessListener { doc ->
                    if (doc != null && doc.exists()) {
                        try {
                            // Parse elements safely
                            val savedPlanName = doc.getString("activePlanName")
                            // Firestore returns whole numbers as Long. toInt keeps only the low 32
                            // bits, so values outside the Int range wrap around.
                            val rewardPts = doc.getLong("rewardPoints")?.toInt()
                            val earnings = doc.getLong("referralEarnings")?.toInt()
                            val refCode = doc.getString("referralCode")
                            val pin = doc.getString("parentalPin")
                            val lockActive = doc.getBoolean("isParentalLockActive")
                            val age = doc.getString("allowedAgeBracket")

                            // Each element is hard-cast to Map. A non-map element throws, and the
                            // catch below then discards every field, not just profiles. Missing
                            // keys inside a map take defaults instead.
                            val profilesSaved = (doc.get("profiles") as? List<*>)?.map { m ->
                                val map = m as Map<*, *>
                                val colorHex = map["colorHex"] as? String ?: "#E50914"
                                // An unparsable colour string falls back to the same default used
                                // when colorHex is absent, rather than failing the profile.
                                val parsedColor = try {
                                    Color(android.graphics.Color.parseColor(colorHex))
                                } catch (e: Exception) {
                                    Color(0xFFE50914)
                                }
                                UserProfile(
                                    id = map["id"] as? String ?: "",
                                    name = map["name"] as? String ?: "Streamer",
                                    iconColor = parsedColor,
                                    isKids = map["isKids"] as? Boolean ?: false,
                                    ageCategory = map["ageCategory"] as? String ?: "18+",
                                    contentPreference = map["contentPreference"] as? String ?: "Everything"
                                )
                            }

                            // Elements become strings and null elements are dropped; toSet removes
                            // duplicates, so [a, a, null] becomes {a}.
                            val favChannels = (doc.get("favoriteChannels") as? List<*>)?.mapNotNull { it?.toString() }?.toSet()
                            val favMovies = (doc.get("favoriteMovies") as? List<*>)?.mapNotNull { it?.toString() }?.toSet()
                            val favSeries = (doc.get("favoriteSeries") as? List<*>)?.mapNotNull { it?.toString() }?.toSet()

                            // Missing invoice fields take fixed default text, so an incomplete
                            // stored invoice still loads as a full record.
                            val invoicesSaved = (doc.get("invoices") as? List<*>)?.map { m ->
                                val map = m as Map<*, *>
                                InvoiceRecord(
                                    id = map["id"] as? String ?: "",
                                    date = map["date"] as? String ?: "",
                                    planName = map["planName"] as? String ?: "SwapnoFlix Premium",
                                    amount = map["amount"] as? String ?: "৳499.00",
                                    paymentMethod = map["paymentMethod"] as? String ?: "Credit Card",
                                    status = map["status"] as? String ?: "PAID"
                                )
                            }

                            // Tickets default to category Billing and status OPEN when those
                            // fields are absent.
                            val ticketsSaved = (doc.get("supportTickets") as? List<*>)?.map { m ->
                                val map = m as Map<*, *>
                                SupportTicket(
                                    id = map["id"] as? String ?: "",
                                    subject = map["subject"] as? String ?: "",
                                    category = map["category"] as? String ?: "Billing",
                                    description = map["description"] as? String ?: "",
                                    date = map["date"] as? String ?: "",
                                    status = map["status"] as? String ?: "OPEN"
                                )
                            }

                            onLoaded(
                                profilesSaved,
                                favChannels,
                                favMovies,
                                favSeries,
                                savedPlanName,
                                invoicesSaved,
                                ticketsSaved,
                                rewardPts,
                                earnings,
                                refCode,
                                pin,
                                lockActive,
                                age
                            )
                        } catch (e: Exception) {
                            Log.e(TAG, "Parsing elements failed from Firestore load schema: ${e.message}", e)
                            // Any parse error reduces the whole load to nulls, so one malformed
                            // field hides all the others.
                            onLoaded(null, null, null, null, null, null, null, null, null, null, null, null, null)
                        }
                    } else {
                        onLoaded(null, null, null, null, null, null, null, null, null, null, null, null, null)
                    }
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Error fetching developer state document: ${e.message}", e)
                    onLoaded(null, null, null, null, null, null, null, null, null, null, null, null, null)
                }
        } else {
            onLoaded(null, null, null, null, null, null, null, null, null, null, null, null, null)
        }
    }

    /**
     * Mirrors saveUserDataToFirestore with the same field names, but writes to users/<uid> in the
     * Realtime Database. Without a current user it returns without calling onComplete.
     */
    fun saveUserDataToRealtimeDatabase(
        profiles: List<UserProfile>,
        favoriteChannels: Set<String>,
        favoriteMovies: Set<String>,
        favoriteSeries: Set<String>,
        activePlanName: String,
        invoices: List<InvoiceRecord>,
        tickets: List<SupportTicket>,
        rewardPoints: Int,
        referralEarnings: Int,
        referralCode: String,
        parentalPin: String,
        isParentalLockActive: Boolean,
        allowedAgeBracket: String,
        onComplete: (Boolean) -> Unit = {}
    ) {
        val user = _currentUser.value ?: return
        val db = database
        if (isRealFirebaseActive && db != null) {
            // Kotlin lists are stored as child nodes keyed 0, 1, 2 and so on, which the Realtime
            // Database returns as a List when the node is read back.
            val dataMap = hashMapOf(
                "email" to user.email,
                "displayName" to user.displayName,
                "activePlanName" to activePlanName,
                "rewardPoints" to rewardPoints,
                "referralEarnings" to referralEarnings,
                "referralCode" to referralCode,
                "parentalPin" to parentalPin,
                "isParentalLockActive" to isParentalLockActive,
                "allowedAgeBracket" to allowedAgeBracket,
                "profiles" to profiles.map { p ->
                    hashMapOf(
                        "id" to p.id,
                        "name" to p.name,
                        "isKids" to p.isKids,
                        "ageCategory" to p.ageCategory,
                        "contentPreference" to p.contentPreference,
                        "colorHex" to String.format("#%06X", 0xFFFFFF and p.iconColor.toArgb())
                    )
                },
                "favoriteChannels" to favoriteChannels.toList(),
                "favoriteMovies" to favoriteMovies.toList(),
                "favoriteSeries" to favoriteSeries.toList(),
                "invoices" to invoices.map { inv ->
                    hashMapOf(
                        "id" to inv.id,
                        "date" to inv.date,
                        "planName" to inv.planName,
                        "amount" to inv.amount,
                        "paymentMethod" to inv.paymentMethod,
                        "status" to inv.status
                    )
                },
                "supportTickets" to tickets.map { tk ->
                    hashMapOf(
                        "id" to tk.id,
                        "subject" to tk.subject,
                        "category" to tk.category,
                        "description" to tk.description,
                        "date" to tk.date,
                        "status" to tk.status
                    )
                }
            )

            // setValue replaces the whole users/<uid> node, so any child not in dataMap is
            // deleted, unlike the merge used for Firestore.
            db.getReference("users").child(user.uid).setValue(dataMap)
                .addOnSuccessListener {
                    Log.d(TAG, "User state saved to Realtime Database successfully!")
                    onComplete(true)
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Error saving state to Realtime Database: ${e.message}", e)
                    onComplete(false)
                }
        } else {
            // Offline, this reports true although nothing was written.
            onComplete(true)
        }
    }

    /**
     * Same contract as loadUserDataFromFirestore: thirteen nullable values, all null for a missing
     * node, a parse error, a failed read or offline mode, and no call at all without a current
     * user.
     */
    fun loadUserDataFromRealtimeDatabase(
        onLoaded: (
            profiles: List<UserProfile>?,
            favoriteChannels: Set<String>?,
            favoriteMovies: Set<String>?,
            favoriteSeries: Set<String>?,
            activePlanName: String?,
            invoices: List<InvoiceRecord>?,
            tickets: List<SupportTicket>?,
            rewardPoints: Int?,
            referralEarnings: Int?,
            referralCode: String?,
            parentalPin: String?,
            isParentalLockActive: Boolean?,
            allowedAgeBracket: String?
        ) -> Unit
    ) {
        val user = _currentUser.value ?: return
        val db = database
        if (isRealFirebaseActive && db != null) {
            // A one-time read of the node; no listener stays attached afterwards.
            db.getReference("users").child(user.uid).get()
                .addOnSuccessListener { snapshot ->
                    if (snapshot.exists()) {
                        try {
                            // Values are cast with as?, so a field of another type reads as null
                            // instead of throwing.
                            val savedPlanName = snapshot.child("activePlanName").value as? String
                            // Whole numbers come back as Long; a value the database returns as
                            // Double fails the cast and yields null.
                            val rewardPts = (snapshot.child("rewardPoints").value as? Long)?.toInt()
                            val earnings = (snapshot.child("referralEarnings").value as? Long)?.toInt()
                            val refCode = snapshot.child("referralCode").value as? String
                            val pin = snapshot.child("parentalPin").value as? String
                            val lockActive = snapshot.child("isParentalLockActive").value as? Boolean
                            val age = snapshot.child("allowedAgeBracket").value as? String

                            // A node comes back as a List only when its keys are array-like;
                            // otherwise the cast gives null. A gap in the indices puts a null
                            // element in the list, and the hard Map cast then throws into the
                            // catch.
                            val profilesSaved = (snapshot.child("profiles").value as? List<*>)?.map { m ->
                                val map = m as Map<*, *>
                                val colorHex = map["colorHex"] as? String ?: "#E50914"
                                val parsedColor = try {
                                    Color(android.graphics.Color.parseColor(colorHex))
                                } catch (e: Exception) {
                                    Color(0xFFE50914)
                                }
                                UserProfile(
                                    id = map["id"] as? String ?: "",
                                    name = map["name"] as? String ?: "Streamer",
                                    iconColor = parsedColor,
                                    isKids = map["isKids"] as? Boolean ?: false,
                                    ageCategory = map["ageCategory"] as? String ?: "18+",
                                    contentPreference = map["contentPreference"] as? String ?: "Everything"
                                )
                            }

                            // Uses the same string conversion and removal of duplicates as the
                            // Firestore load.
                            val favChannels = (snapshot.child("favoriteChannels").value as? List<*>)?.mapNotNull { it?.toString() }?.toSet()
                            val favMovies = (snapshot.child("favoriteMovies").value as? List<*>)?.mapNotNull { it?.toString() }?.toSet()
                            val favSeries = (snapshot.child("favoriteSeries").value as? List<*>)?.mapNotNull { it?.toString() }?.toSet()

                            val invoicesSaved = (snapshot.child("invoices").value as? List<*>)?.map { m ->
                                val map = m as Map<*, *>
                                InvoiceRecord(
                                    id = map["id"] as? String ?: "",
                                    date = map["date"] as? String ?: "",
                                    planName = map["planName"] as? String ?: "SwapnoFlix Premium",
                                    amount = map["amount"] as? String ?: "৳499.00",
                                    paymentMethod = map["paymentMethod"] as? String ?: "Credit Card",
                                    status = map["status"] as? String ?: "PAID"
                                )
                            }

                            val ticketsSaved = (snapshot.child("supportTickets").value as? List<*>)?.map { m ->
                                val map = m as Map<*, *>
                                SupportTicket(
                                    id = map["id"] as? String ?: "",
                                    subject = map["subject"] as? String ?: "",
                                    category = map["category"] as? String ?: "Billing",
                                    description = map["description"] as? String ?: "",
                                    date = map["date"] as? String ?: "",
                                    status = map["status"] as? String ?: "OPEN"
                                )
                            }

                            onLoaded(
                                profilesSaved,
                                favChannels,
                                favMovies,
                                favSeries,
                                savedPlanName,
                                invoicesSaved,
                                ticketsSaved,
                                rewardPts,
                                earnings,
                                refCode,
                                pin,
                                lockActive,
                                age
                            )
                        } catch (e: Exception) {
                            Log.e(TAG, "Parsing elements failed from Realtime Database load schema: ${e.message}", e)
                            // As in the Firestore load, one bad element sets every field to null.
                            onLoaded(null, null, null, null, null, null, null, null, null, null, null, null, null)
                        }
                    } else {
                        onLoaded(null, null, null, null, null, null, null, null, null, null, null, null, null)
                    }
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Error fetching user state from Realtime Database: ${e.message}", e)
                    onLoaded(null, null, null, null, null, null, null, null, null, null, null, null, null)
                }
        } else {
            onLoaded(null, null, null, null, null, null, null, null, null, null, null, null, null)
        }
    }
}
