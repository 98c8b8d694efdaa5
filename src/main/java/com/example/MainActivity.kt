/*
 * Hosts the whole app in one activity. onCreate first checks app integrity and ends the process if
 * that fails. It then marks the window secure, starts Firebase and the movie client, asks for
 * notification permission, builds the shared StreamingViewModel, starts early loads and handles
 * the launch intent, all before composing the UI. The Compose tree reads theme, destination, tab
 * and immersive flows from the view model, switches screens with directional animations and draws
 * popups on top. Lifecycle callbacks reapply capture protection, sync picture-in-picture state and
 * refresh remote data, while handleIntent turns notification extras, deep links, shortcut actions,
 * update pushes and call invites into view-model or manager calls.
 */
package com.example

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.util.Rational
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.example.data.AppContextHolder
import com.example.data.AppDestination
import com.example.data.AppUpdateManager
import com.example.data.CallInviteSession
import com.example.data.CallSignalingManager
import com.example.data.FirebaseManager
import com.example.data.MainTab
import com.example.data.OfflineNotificationScheduler
import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel
import com.example.data.TvDeviceLinkManager
import com.example.data.UpdateDownloadState
import com.example.data.WatchContextProvider
import com.example.security.AppSecurityManager
import com.example.transsion.network.TranssionMovieBoxClient
import com.example.ui.components.CountrySelectionDialog
import com.example.ui.components.GestureAppUpdatePopup
import com.example.ui.components.ReferralCodeInputDialog
import com.example.ui.screens.CreateProfileScreen
import com.example.ui.screens.LocalImmersiveDestinationController
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.OtpVerifyScreen
import com.example.ui.screens.ProfileSelectScreen
import com.example.ui.screens.RegisterScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.screens.WelcomeScreen
import com.example.ui.theme.LocalAppColors
import com.example.ui.theme.MyApplicationTheme
import java.io.File

class MainActivity : ComponentActivity() {
    /**
     * Stays unassigned when onCreate returns early after a failed integrity check, so every later
     * callback and handleIntent checks isInitialized before using it.
     */
    private lateinit var viewModel: StreamingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any initializer below runs, so code that reads AppContextHolder during
        // startup already finds the application context.
        AppContextHolder.appContext = applicationContext
        enableEdgeToEdge()

        // 1. Run package/signature and debugger security threat scans
        if (!AppSecurityManager.enforceAppIntegrity(this)) {
            Toast.makeText(this, "Security Alert: App integrity check failed. Unauthorized or tampered version.", Toast.LENGTH_LONG).show()
            // finishAffinity closes the task and killProcess ends the process, and the return
            // keeps the rest of onCreate from running if the kill has not taken effect yet.
            finishAffinity()
            android.os.Process.killProcess(android.os.Process.myPid())
            return
        }

        // 2. SECURITY: Enable complete screenshot and screen recording protection (FLAG_SECURE)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        // The flag is set both directly on the window and through AppSecurityManager, and onResume
        // and onWindowFocusChanged set it again later.
        AppSecurityManager.setScreenCaptureProtection(window, true)

        // Pre-create the WebView code cache dirs
        try {
            val webViewCacheDir = File(cacheDir, "WebView/Default/HTTP Cache/Code Cache/js")
            // The exists check skips mkdirs for folders that are already there, and any failure to
            // create them is swallowed by the catch below so startup goes on.
            if (!webViewCacheDir.exists()) webViewCacheDir.mkdirs()
            val wasmCacheDir = File(cacheDir, "WebView/Default/HTTP Cache/Code Cache/wasm")
            if (!wasmCacheDir.exists()) wasmCacheDir.mkdirs()
        } catch (e: Exception) {
            // ignore
        }

        try {
            // Initialization and topic subscription share one try block, so if initialize throws,
            // subscribeToFcmTopics is skipped and only the error is logged.
            FirebaseManager.initialize(applicationContext)
            // Subscribe to the FCM topics
            FirebaseManager.subscribeToFcmTopics()
        } catch (e: Throwable) {
            Log.e("MainActivity", "FirebaseManager.initialize caught error", e)
        }

        // 3. Initialize Transsion Movie Box Client
        try {
            // A Throwable from this client is logged and does not stop the rest of onCreate.
            TranssionMovieBoxClient.init(applicationContext)
        } catch (e: Throwable) {
            Log.e("MainActivity", "TranssionMovieBoxClient.init caught error", e)
        }

        // Request runtime notification permission for Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // Only runs on API 33 and above, and only asks when the permission is not already
                // granted, so later launches do not ask again once it is given.
                if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 1001)
                }
            } catch (e: Exception) {
                // ignore
            }
        }

        try {
            // The AndroidViewModelFactory path is tried first, and if it throws, the default
            // ViewModelProvider is used, so viewModel is assigned on either path.
            viewModel = ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            )[StreamingViewModel::class.java]
        } catch (e: Throwable) {
            Log.e("MainActivity", "StreamingViewModel initialization fallback", e)
            viewModel = ViewModelProvider(this).get(StreamingViewModel::class.java)
        }

        // Offline reminders are scheduled from the first start on, not only after a reboot
        OfflineNotificationScheduler.scheduleOfflineReminders(applicationContext)

        try {
            // All three loads share one try block, so an exception in an earlier call skips the
            // calls after it without crashing startup.
            viewModel.loadNotifications()
            viewModel.fetchNotificationsFromSupabase() // admin broadcasts join the inbox
            viewModel.loadShortsSeries() // Loads Swapno Shorts catalog early
        } catch (e: Throwable) {
            // ignore
        }

        // Handle deep link or notification intent
        try {
            // Runs after viewModel is assigned, so a notification or deep link that opened the app
            // can navigate right away.
            handleIntent(intent)
        } catch (e: Throwable) {
            Log.e("MainActivity", "handleIntent error", e)
        }

        // Verify In-App Updates on startup
        try {
            // Runs again silently from onResume, so this first check only covers cold start.
            AppUpdateManager.checkForUpdate(this, lifecycleScope)
        } catch (e: Throwable) {
            // Log error but don't crash
        }

        setContent {
            val isDarkMode by viewModel.isDarkMode.collectAsState()
            // currentDestination drives the screen switcher below, and together with currentTab
            // and isDarkMode it keys the status bar effect.
            val currentDest by viewModel.currentDestination.collectAsState()
            val currentTab by viewModel.currentTab.collectAsState()

            // Dynamically adjust the status bar appearance whenever the theme, destination, or active tab changes
            DisposableEffect(isDarkMode, currentDest, currentTab) {
                // Because the effect is keyed on all three values, it runs again on each change.
                // Example: light mode, MAIN_HUB with tab LIVE_TV gives isImmersiveMode false, so
                // the status bar is set to light appearance with dark icons. Dark mode or the HOME
                // tab gives the reverse.
                val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
                // Dark status bar icons only in light mode on main hub tabs other than Home; light icons everywhere else
                val isImmersiveMode = isDarkMode || (currentDest == AppDestination.MAIN_HUB && currentTab == MainTab.HOME) || currentDest != AppDestination.MAIN_HUB
                windowInsetsController.isAppearanceLightStatusBars = !isImmersiveMode

                // Set light/dark navigation bars for edge-to-edge
                windowInsetsController.isAppearanceLightNavigationBars = !isDarkMode
                // Nothing is undone on dispose, so the last applied appearance stays until the
                // effect runs again.
                onDispose { }
            }

            // Full-screen pages (LocalImmersiveDestinationController) hide the system bars while one is shown
            val isImmersiveActive by viewModel.isImmersiveActive.collectAsState()
            DisposableEffect(isImmersiveActive) {
                val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
                // Re-running on each change of isImmersiveActive both hides and brings back the
                // bars, because onDispose restores nothing.
                if (isImmersiveActive) windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                else windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
                onDispose { }
            }

            MyApplicationTheme(isDarkMode) {
                val colors = LocalAppColors.current
                // Provide the watch context to the screen tree
                WatchContextProvider(viewModel) {
                    // Surface stacks its children, so the popups declared after AnimatedContent
                    // are drawn over the current screen.
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("app_root"),
                        color = colors.background
                    ) {
                        // Screen switcher with slide and fade transitions
                        AnimatedContent(
                            targetState = currentDest,
                            transitionSpec = {
                                if (targetState.ordinal > initialState.ordinal) {
                                    (slideInHorizontally { width -> width / 2 } + fadeIn()) togetherWith
                                            (slideOutHorizontally { width -> -width / 2 } + fadeOut())
                                } else {
                                    (slideInHorizontally { width -> -width / 2 } + fadeIn()) togetherWith
                                            (slideOutHorizontally { width -> width / 2 } + fadeOut())
                                }
                            },
                            label = "dest_switcher_main"
                        ) { dest ->
                            when (dest) {
                                AppDestination.SPLASH -> SplashScreen(viewModel)
                                AppDestination.WELCOME -> WelcomeScreen(viewModel)
                                AppDestination.LOGIN -> LoginScreen(viewModel)
                                AppDestination.REGISTER -> RegisterScreen(viewModel)
                                AppDestination.OTP_VERIFY -> OtpVerifyScreen(viewModel)
                                AppDestination.PROFILE_SELECT -> ProfileSelectScreen(viewModel)
                                AppDestination.CREATE_PROFILE -> CreateProfileScreen(viewModel)
                                // Kids mode uses its own shell instead of the main hub.
                                AppDestination.KIDS_MODE -> KidsModeShell(viewModel)
                                else -> {
                                    // Every destination not listed above, MAIN_HUB included,
                                    // renders the main hub. Screens inside it can report a
                                    // destination id and an active flag through
                                    // LocalImmersiveDestinationController, which forwards them to
                                    // setImmersiveDestinationActive.
                                    CompositionLocalProvider(
                                        LocalImmersiveDestinationController provides { destId, active ->
                                            viewModel.setImmersiveDestinationActive(destId, active)
                                        }
                                    ) {
                                        MainHubContainer(viewModel)
                                    }
                                }
                            }
                        }

                        // In-App Gesture Based Smart Popup Notification overlay
                        val updateState by AppUpdateManager.updateState.collectAsState()
                        // The popup shows for every update state except Idle and Checking, so a
                        // silent check on resume shows nothing until it moves to another state.
                        if (updateState !is UpdateDownloadState.Idle && updateState !is UpdateDownloadState.Checking) {
                            GestureAppUpdatePopup(
                                updateState = updateState,
                                onDismiss = {
                                    AppUpdateManager.dismissUpdate()
                                }
                            )
                        }

                        // Region onboarding selection popup
                        val showCountryOnboarding by viewModel.showCountryOnboarding.collectAsState()
                        if (showCountryOnboarding) {
                            // Closing the dialog goes through dismissCountryOnboarding, which is
                            // what clears the flag this visibility reads.
                            CountrySelectionDialog(
                                viewModel = viewModel,
                                onDismiss = { viewModel.dismissCountryOnboarding() }
                            )
                        }

                        // Referral Code Input modal popup
                        val showReferralModal by viewModel.showReferralModal.collectAsState()
                        if (showReferralModal) {
                            // Submit and dismiss are separate callbacks, and only
                            // dismissReferralModal is wired to closing the modal here.
                            ReferralCodeInputDialog(
                                viewModel = viewModel,
                                onDismiss = { viewModel.dismissReferralModal() },
                                onSubmit = { code ->
                                    viewModel.submitReferralCode(code)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-apply screen capture protection on resume
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        AppSecurityManager.setScreenCaptureProtection(window, true)

        // Sync host PiP state back to view model if closed via system UI or swipe
        if (::viewModel.isInitialized) {
            // If the user closed the system PiP window by swipe or system UI, no PiP callback may
            // reach the player state, so the PlayTube flag is cleared here whenever the activity
            // is no longer in PiP. It is never set to true here.
            val isSystemPip = isInPictureInPictureMode
            viewModel.setSystemPipMode(isSystemPip)
            if (!isSystemPip) {
                viewModel.setPlayTubePipMode(false)
            }
            // These refreshes run on every resume, including returning from PiP or from the
            // background, not only at launch.
            viewModel.refreshRemoteGatewayConfiguration()
            viewModel.loadContinueWatchingFromWatchHistory()
            viewModel.loadWatchHistoryFromSupabase()
            
            // Auto-check updates silently on resume
            try {
                // Shares the AppUpdateManager state that the popup in setContent reads, so an
                // update found here can raise the popup.
                AppUpdateManager.checkForUpdate(this, lifecycleScope)
            } catch (e: Throwable) {
                // ignore
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-apply FLAG_SECURE on every focus change
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            if (::viewModel.isInitialized) {
                val isPlaying = viewModel.playTubeIsPlaying.value
                val currentVideo = viewModel.playTubeCurrentVideo.value

                // PiP is entered only when a PlayTube video is loaded and playing on API 26 or
                // newer, so leaving the app while paused or with no video does nothing.
                if (currentVideo != null && isPlaying && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Broadly enter Picture-in-Picture if YouTube player was actively playing under any category
                    val builder = PictureInPictureParams.Builder()
                    // A fixed 16:9 window is requested whatever the video's real size is.
                    val aspectRatio = Rational(16, 9)
                    builder.setAspectRatio(aspectRatio)
                    enterPictureInPictureMode(builder.build())
                }
            }
        } catch (e: Exception) {
            Log.w("MainActivity", "onUserLeaveHint caught error", e)
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        try {
            if (::viewModel.isInitialized) {
                // Both the system PiP flag and the PlayTube PiP flag follow the new mode, in both
                // directions, unlike onResume, which can only clear the PlayTube flag.
                viewModel.setSystemPipMode(isInPictureInPictureMode)
                viewModel.setPlayTubePipMode(isInPictureInPictureMode)
            }
        } catch (e: Exception) {
            Log.w("MainActivity", "onPictureInPictureModeChanged caught error", e)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            // Intents arriving while the activity is already running take the same route as the
            // launch intent, and errors are only logged.
            handleIntent(intent)
        } catch (e: Exception) {
            Log.w("MainActivity", "onNewIntent caught error", e)
        }
    }

    /**
     * Runs six independent checks in order on the same intent, so one intent can trigger several
     * of them, for example a video extra plus a route. A null intent skips every step.
     */
    private fun handleIntent(intent: Intent?) {
        try {
            // 1. Check for standard FCM / Local Notification screen action extras
            intent?.getStringExtra("PLAY_TUBE_VIDEO_ID")?.let { videoId ->
                if (videoId.isNotEmpty()) {
                    if (::viewModel.isInitialized) {
                        // Tries the home feed, then search results, then builds a placeholder
                        // video from the id alone. DISCOVER is selected both before and after
                        // selectPlayTubeVideo and togglePlayTubeTab, so it is the last tab set
                        // whatever those calls change.
                        viewModel.selectTab(MainTab.DISCOVER)
                        // Search cached and networked lists for the video details
                        val found = viewModel.youtubeHomeVideos.value.find { it.id == videoId }
                            ?: viewModel.youtubeSearchResults.value.find { it.id == videoId }
                            ?: PlayTubeVideo(
                                id = videoId,
                                title = "Playing from notification",
                                channelName = "YouTube",
                                description = "",
                                thumbnailUrl = "",
                                channelAvatar = "",
                                viewCount = "LIVE",
                                duration = "LIVE",
                                uploadTime = "Now",
                                videoUrl = "https://www.youtube.com/watch?v=$videoId",
                                category = "Music"
                            )
                        viewModel.selectPlayTubeVideo(found)
                        // Redirect active PlayTube nav panel to "Home"
                        viewModel.togglePlayTubeTab("Home")
                        viewModel.selectTab(MainTab.DISCOVER)
                    }
                }
            }

            // 2. Handle Supabase OIDC OAuth Callback redirect URI intercept (swapnoflix://login-callback)
            intent?.data?.let { uri ->
                if (uri.scheme == "io.supabase.swapnoflix" || uri.scheme == "swapnoflix") {
                    // Either a login-callback host or any path containing callback counts as the
                    // OAuth return. return@let only leaves this data block, so the extra and route
                    // steps below still run.
                    if (uri.host == "login-callback" || (uri.path?.contains("callback") == true)) {
                        if (::viewModel.isInitialized) {
                            viewModel.handleSupabaseOAuthCallback(uri)
                        }
                        return@let
                    }
                    if (uri.host == "tv-link") {
                        val ip = uri.getQueryParameter("ip") ?: ""
                        val port = uri.getQueryParameter("port")?.toIntOrNull() ?: TvDeviceLinkManager.DEFAULT_PORT
                        val code = uri.getQueryParameter("code") ?: ""
                        // Pairing needs a non-blank address that is a literal IP or localhost, and
                        // that is not in the 169.254. or 0. ranges and does not name the metadata
                        // host. Anything else is dropped without navigating.
                        if (ip.isNotBlank()
                            && !ip.startsWith("169.254.")
                            && !ip.startsWith("0.")
                            && !ip.contains("metadata.google.internal")
                            && (Patterns.IP_ADDRESS.matcher(ip).matches() || ip == "localhost")
                        ) {
                            if (::viewModel.isInitialized) {
                                // Navigate to Settings subsection TV_LINK and start pairing automatically
                                viewModel.navigateTo(AppDestination.MAIN_HUB)
                                // Navigation happens before pairWithTv, so the TV link settings
                                // page is open when pairing starts.
                                viewModel.navigateToSettingsSubSection("TV_LINK")
                                TvDeviceLinkManager.pairWithTv(ip, port, code, applicationContext = applicationContext)
                            }
                        }
                        return@let
                    }
                    if (uri.host == "payment" || uri.host == "checkout" || (uri.path?.contains("checkout") == true) || (uri.path?.contains("payment") == true)) {
                        if (::viewModel.isInitialized) {
                            // Direct activation of VIP membership upon successful checkout page visit!
                            viewModel.setVipSubscribed(true)
                            viewModel.checkUserVipSubscription(true)
                            viewModel.triggerPaymentCelebration()
                            Toast.makeText(this, "🎉 Welcome to SwapnoFlix VIP! Membership is Active!", Toast.LENGTH_LONG).show()
                        }
                        return@let
                    }
                } else if (uri.scheme == android.net.Uri.parse(BuildConfig.CHECKOUT_URL).scheme && uri.host == android.net.Uri.parse(BuildConfig.CHECKOUT_URL).host) {
                    // Check if it's a payment/checkout landing page
                    if (uri.path?.contains("checkout") == true || uri.path?.contains("payment") == true) {
                        if (::viewModel.isInitialized) {
                            viewModel.setVipSubscribed(true)
                            viewModel.checkUserVipSubscription(true)
                            viewModel.triggerPaymentCelebration()
                            Toast.makeText(this, "🎉 Welcome to SwapnoFlix VIP! Membership is Active!", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }

            // 3. Handle action extras from widgets and app shortcuts
            intent?.getStringExtra("EXTRA_OFFLINE_ACTION")?.let { action ->
                if (::viewModel.isInitialized) {
                    // Every shortcut action first returns to MAIN_HUB, even for OPEN_VIP and
                    // OPEN_DOWNLOADS, which do not select a tab. An unknown action leaves the user
                    // on the hub with the current tab.
                    viewModel.navigateTo(AppDestination.MAIN_HUB)
                    when (action) {
                        "OPEN_HOME" -> viewModel.selectTab(MainTab.HOME)
                        "OPEN_MOVIES" -> {
                            viewModel.selectTab(MainTab.HOME)
                            // The category is set after the HOME tab is selected.
                            viewModel.setCategory("Movies")
                        }
                        "OPEN_LIVETV", "OPEN_LIVE_TV" -> viewModel.selectTab(MainTab.LIVE_TV)
                        "OPEN_LEARN" -> viewModel.selectTab(MainTab.CATCH_UP)
                        "OPEN_VIP" -> viewModel.showPremiumPopup()
                        "OPEN_AI" -> {
                            viewModel.selectTab(MainTab.HOME)
                            // OPEN_AI selects HOME first, then opens the ai page inside it.
                            viewModel.openHomePage("ai")
                        }
                        "OPEN_DOWNLOADS" -> viewModel.navigateToSettingsSubSection("DOWNLOADS_HUB")
                    }
                }
            }

            // 4. Extract standard notification payload + update fields
            val title = intent?.getStringExtra("title")
            val body = intent?.getStringExtra("body")
            val route = intent?.getStringExtra("route")
            val type = intent?.getStringExtra("type")
            // Each field prefers its primary extra and falls back to an alternate: version from
            // new_version then version, notes from description then body, URL from download_url
            // then url.
            val updateVersion = intent?.getStringExtra("new_version") ?: intent?.getStringExtra("version")
            val releaseNotes = intent?.getStringExtra("description") ?: body
            val downloadUrl = intent?.getStringExtra("download_url") ?: intent?.getStringExtra("url")

            // 5. Trigger the update dialog if update push parameters are present
            if (!updateVersion.isNullOrEmpty() || type == "app_update") {
                val resolvedVersion = updateVersion ?: "2.0.1"
                val resolvedNotes = releaseNotes ?: "A new version of SwapnoFlix is available."
                val resolvedUrl = downloadUrl ?: "https://app-host.example/downloads/app-debug.apk"
                FirebaseManager.triggerSimulatedUpdate(resolvedVersion, resolvedNotes, resolvedUrl)
            }

            // 6. Deep route directions
            if (!route.isNullOrEmpty() && ::viewModel.isInitialized) {
                // Matching ignores case, so LIVE and Live-TV both open LIVE_TV. Unknown routes do
                // nothing, and routes are only handled when the view model exists.
                when (route.lowercase()) {
                    "home" -> {
                        viewModel.navigateTo(AppDestination.MAIN_HUB)
                        viewModel.selectTab(MainTab.HOME)
                    }
                    "series" -> {
                        viewModel.navigateTo(AppDestination.MAIN_HUB)
                        viewModel.selectTab(MainTab.HOME)
                        viewModel.setCategory("TV Shows")
                    }
                    "movies" -> {
                        viewModel.navigateTo(AppDestination.MAIN_HUB)
                        viewModel.selectTab(MainTab.HOME)
                        viewModel.setCategory("Movies")
                    }
                    "livetv", "live-tv", "live" -> {
                        viewModel.navigateTo(AppDestination.MAIN_HUB)
                        viewModel.selectTab(MainTab.LIVE_TV)
                    }
                    "learning", "learn", "academy" -> {
                        viewModel.navigateTo(AppDestination.MAIN_HUB)
                        viewModel.selectTab(MainTab.CATCH_UP)
                    }
                    "discover", "playtube" -> {
                        viewModel.navigateTo(AppDestination.MAIN_HUB)
                        viewModel.selectTab(MainTab.DISCOVER)
                    }
                    "cowatch", "friends_requests", "friends", "friend_chat" -> {
                        // Social data starts loading before navigating, so the co-watch rooms page
                        // opened below can show it.
                        viewModel.loadSocialNetwork()
                        viewModel.navigateTo(AppDestination.MAIN_HUB)
                        viewModel.selectTab(MainTab.PROFILE_SETTINGS)
                        viewModel.navigateToSettingsSubSection("CO_WATCH_ROOMS")
                    }
                    "incoming_call" -> {
                        val callType = intent?.getStringExtra("call_type") ?: ""
                        val transport = intent?.getStringExtra("transport")
                            ?: if (callType == "cowatch_video") "livekit" else "p2p_webrtc"
                        val iceServersJson = intent?.getStringExtra("ice_servers_json") ?: ""
                        val roomId = intent?.getStringExtra("room_id") ?: ""
                        val callerId = intent?.getStringExtra("caller_id") ?: ""
                        val callerName = intent?.getStringExtra("caller_name") ?: "Friend"
                        val invTitle = intent?.getStringExtra("media_title") ?: "Co-Watch Party"
                        val invCategory = intent?.getStringExtra("media_type") ?: "Movies"
                        val invMediaId = intent?.getStringExtra("media_id") ?: ""
                        val incomingCallId = intent?.getStringExtra("call_id") ?: ""
                        val incomingLivekitUrl = intent?.getStringExtra("livekit_url") ?: ""
                        val incomingLivekitToken = intent?.getStringExtra("livekit_token") ?: ""

                        // An accept_cowatch_call type takes the co-watch path even when call_type
                        // is not cowatch_video, and the invite's callType is then always set to
                        // cowatch_video.
                        if (type == "accept_cowatch_call" || callType == "cowatch_video") {
                            val invite = CallInviteSession(
                                callId = incomingCallId,
                                roomId = roomId,
                                callerId = callerId,
                                callerName = callerName,
                                callType = "cowatch_video",
                                transport = transport,
                                iceServersJson = iceServersJson,
                                mediaTitle = invTitle,
                                mediaType = invCategory,
                                mediaId = invMediaId,
                                livekitUrl = incomingLivekitUrl,
                                livekitToken = incomingLivekitToken
                            )
                            if (type == "accept_cowatch_call") {
                                // An accept action joins the call right away. Otherwise the invite
                                // goes to CallSignalingManager to be shown as an incoming call.
                                viewModel.acceptIncomingCallInvite(invite)
                            } else {
                                CallSignalingManager.onIncomingCallReceived(invite)
                            }
                        } else if (incomingCallId.isNotBlank()) {
                            val rtType = callType.ifBlank { "audio" }
                            val callInvite = CallInviteSession(
                                callId = incomingCallId,
                                roomId = roomId,
                                callerId = callerId,
                                callerName = callerName,
                                callType = rtType,
                                transport = transport,
                                iceServersJson = iceServersJson,
                                livekitUrl = incomingLivekitUrl,
                                livekitToken = incomingLivekitToken
                            )
                            if (type == "accept_audio_call") {
                                // Only the accept_audio_call type joins at once. Any other type,
                                // video calls included, goes through the incoming call flow.
                                viewModel.acceptIncomingCallInvite(callInvite)
                            } else {
                                // If it's an incoming_call without action, just trigger the full-screen notification streams
                                CallSignalingManager.onIncomingCallReceived(callInvite)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Fail-safe: catch any exceptions while handling the intent to prevent launch crashes
            Log.e("MainActivity", "handleIntent encountered error: ${e.message}", e)
        }
    }
}
