package com.example.data

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.ui.graphics.Color
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem as Media3MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter

import com.example.BuildConfig
import com.example.supabase

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.OTP
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage

import android.content.Context
import android.net.Uri
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import okhttp3.Request
import okhttp3.RequestBody
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.LocalDate

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class StreamingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Opened once in private mode under PREFS_NAME. Many flows below read their first value from
     * it while the class is being constructed. Keys are plain strings repeated at every get and
     * put, so renaming a key means changing every place that reads or writes it, or the stored
     * value is silently lost.
     */
    val prefs: SharedPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Navigation: the destination switcher in MainActivity, the hub's tabs and the settings sub-section
    private val _currentDestination = MutableStateFlow(AppDestination.SPLASH)
    val currentDestination: StateFlow<AppDestination> = _currentDestination.asStateFlow()

    /**
     * Starts on HOME. selectTab and navigateToSettingsSubSection are the writers, and
     * playLiveChannel goes through selectTab.
     */
    private val _currentTab = MutableStateFlow(MainTab.HOME)
    val currentTab: StateFlow<MainTab> = _currentTab.asStateFlow()

    /**
     * null means the settings list itself; a string names the sub-page that is open inside the
     * settings tab.
     */
    private val _settingsSubSection = MutableStateFlow<String?>(null)
    val settingsSubSection: StateFlow<String?> = _settingsSubSection.asStateFlow()

    fun navigateTo(destination: AppDestination) {
        // Replaces the destination outright. No history is kept here, unlike the Screen overload
        // of navigateTo further down, which pushes onto a back stack.
        _currentDestination.value = destination
    }

    fun selectTab(tab: MainTab) {
        _currentTab.value = tab
        // Changing tabs clears the settings sub-section, so coming back to the settings tab shows
        // its list rather than the last sub-page.
        _settingsSubSection.value = null
    }

    // A Home page asked for from outside the hub (the OPEN_AI reminder link opens the assistant); the hub takes it once.
    private val _pendingHomePage = MutableStateFlow<String?>(null)
    val pendingHomePage: StateFlow<String?> = _pendingHomePage.asStateFlow()
    fun openHomePage(page: String?) {
        // Passing null clears the request. The value stays until someone overwrites it.
        _pendingHomePage.value = page
    }

    /** Opens a sub-section of the settings tab ("TV_LINK", "DOWNLOADS_HUB", ...); null goes back to the list. */
    fun navigateToSettingsSubSection(section: String?) {
        // The settings tab is forced first, so the sub-section becomes visible whatever tab was
        // open.
        _currentTab.value = MainTab.PROFILE_SETTINGS
        _settingsSubSection.value = section
    }

    // Theme: dark unless the user chose light
    internal val _isDarkMode = MutableStateFlow(prefs.getBoolean("is_dark_mode", true))
    val isDarkMode: StateFlow<Boolean> = _isDarkMode.asStateFlow()

    /** Flips dark/light, keeps the choice on the device and, when signed in, in the profile's theme_mode. */
    fun toggleDarkMode() {
        // The flow and the preference change before any network work, so the theme switches at
        // once, even offline.
        val dark = !_isDarkMode.value
        _isDarkMode.value = dark
        prefs.edit().putBoolean("is_dark_mode", dark).apply()
        // Runs only with a Supabase user. The new value is passed explicitly to the two-argument
        // overload rather than read back from the flow.
        viewModelScope.launch { supabase.auth.currentUserOrNull()?.let { toggleDarkMode(it, dark) } }
    }

    // Full-screen pages that hide the system bars, by id
    private val _immersiveDestinations = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Eager sharing keeps the value current from construction. It is true while at least one id is
     * in the set: two overlapping immersive pages keep the bars hidden until both have removed
     * their ids.
     */
    val isImmersiveActive: StateFlow<Boolean> = _immersiveDestinations.map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun setImmersiveDestinationActive(destinationId: String, active: Boolean) {
        // Set semantics make this idempotent. Adding the same id twice keeps one entry, so a
        // single deactivation removes it.
        _immersiveDestinations.value = if (active) _immersiveDestinations.value + destinationId else _immersiveDestinations.value - destinationId
    }

    // Picture-in-picture
    private val _isSystemPipMode = MutableStateFlow(false)
    val isSystemPipMode: StateFlow<Boolean> = _isSystemPipMode.asStateFlow()
    /**
     * Tracks the in-app floating player separately from the system picture-in-picture flag above;
     * both can be true at once.
     */
    private val _isPlayTubePipMode = MutableStateFlow(false)
    val isPlayTubePipMode: StateFlow<Boolean> = _isPlayTubePipMode.asStateFlow()

    fun setSystemPipMode(active: Boolean) {
        _isSystemPipMode.value = active
    }

    fun setPlayTubePipMode(active: Boolean) {
        _isPlayTubePipMode.value = active
    }

    // Sign-in state, written by the account helpers (verifyOtpSuccess, loginWithGoogleCredentialSteps, ...)
    internal val _isLoggedIn = MutableStateFlow(prefs.getBoolean("is_logged_in", false))
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()
    /**
     * A null stored value (key never written) becomes the empty string, so readers never see null.
     */
    internal val _userEmail = MutableStateFlow(prefs.getString("user_email", "") ?: "")
    val userEmail: StateFlow<String> = _userEmail.asStateFlow()
    internal val _userDisplayName = MutableStateFlow(prefs.getString("user_name", "") ?: "")
    val userDisplayName: StateFlow<String> = _userDisplayName.asStateFlow()
    internal val _rememberMe = MutableStateFlow(prefs.getBoolean("remembered_me", false))
    internal val _otpCode = MutableStateFlow("")
    internal val _firebaseAuthError = MutableStateFlow<String?>(null)
    val firebaseAuthError: StateFlow<String?> = _firebaseAuthError.asStateFlow()
    /**
     * Set by the sign-up path and read by the account helpers.
     */
    internal val _isNewSignupFlow = MutableStateFlow(false)
    internal val _socialProviderUsed = MutableStateFlow<String?>(null)

    // Onboarding and referral modals
    internal val _showCountryOnboarding = MutableStateFlow(false)
    val showCountryOnboarding: StateFlow<Boolean> = _showCountryOnboarding.asStateFlow()
    internal val _showReferralModal = MutableStateFlow(false)
    val showReferralModal: StateFlow<Boolean> = _showReferralModal.asStateFlow()

    /**
     * Hides the modal and also stores country_onboarding_done, so the choice survives a restart.
     */
    fun dismissCountryOnboarding() {
        _showCountryOnboarding.value = false
        prefs.edit().putBoolean("country_onboarding_done", true).apply()
    }

    fun dismissReferralModal() {
        _showReferralModal.value = false
        // The flag is per account, keyed by the email lowercased and trimmed; " A@B " and "a@b"
        // share one flag. Navigation to the hub follows the dismissal.
        prefs.edit().putBoolean("referral_modal_dismissed_${_userEmail.value.lowercase().trim()}", true).apply()
        navigateTo(AppDestination.MAIN_HUB)
    }

    /** Base URL of the media gateway: the saved override, else the GATEWAY_URL setting. */
    val gatewayBaseUrl: String
        @JvmName("gatewayBaseUrlSetting") get() = prefs.getString("terabox_gateway_url", null)?.trim()?.trimEnd('/')
            ?.takeIf { it.startsWith("http") } ?: BuildConfig.GATEWAY_URL.trimEnd('/')

    /**
     * Function form of the same value, for callers that prefer a call.
     */
    fun getGatewayBaseUrl(): String = gatewayBaseUrl

    /**
     * Lazy, so the client is built on first network use. One instance serves gateway, payment and
     * upload calls, so its 15 s connect and 30 s read timeouts apply to all of them, uploads
     * included.
     */
    val gatewayHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    }

    /** [raw] with a scheme (https when none is typed) and no trailing slash; null when blank. */
    fun normalizeGatewayBaseUrl(raw: String?): String? {
        val url = raw?.trim()?.trimEnd('/')?.takeIf { it.isNotBlank() } ?: return null
        return if (url.startsWith("http://") || url.startsWith("https://")) url else "https://$url"
    }

    /** Keeps [url] as the gateway base (the override that [gatewayBaseUrl] reads). */
    fun setGatewayBaseUrl(url: String) {
        // A blank or null input leaves the stored override untouched rather than clearing it.
        normalizeGatewayBaseUrl(url)?.let { prefs.edit().putString("terabox_gateway_url", it).apply() }
    }

    /** GETs [apiPath] with [queryParams] from the gateway; the reply's JSON object, or null on a refused reply or failure. Blocking. */
    fun requestGatewayJson(apiPath: String, queryParams: Map<String, String> = emptyMap(), baseUrl: String = gatewayBaseUrl): JSONObject? = try {
        // The leading slash is dropped and addEncodedPathSegments splits the rest on "/", so
        // "/api/a/b" becomes three path segments. Query values are percent-encoded by
        // addQueryParameter. An unparsable base makes toHttpUrl throw, which the catch turns into
        // null.
        val url = (normalizeGatewayBaseUrl(baseUrl) ?: gatewayBaseUrl).toHttpUrl().newBuilder().addEncodedPathSegments(apiPath.trimStart('/'))
            .apply { queryParams.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        // use closes the response in both branches. A body that is not a JSON object makes the
        // JSONObject constructor throw, which also ends in null.
        gatewayHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) JSONObject(response.body.string()) else null
        }
    } catch (e: Exception) {
        Log.w("StreamingViewModel", "Gateway request $apiPath failed: ${e.message}")
        null
    }

    /** POSTs [payload] as JSON to [apiPath] of the gateway; the reply's JSON object, or null on a refused reply. Blocking. */
    fun postGatewayJson(apiPath: String, payload: JSONObject, baseUrl: String = gatewayBaseUrl): JSONObject? {
        // Unlike requestGatewayJson there is no try here: network and parse errors reach the
        // caller, which is why postSportsComment and purchaseEpgProgram wrap their calls. The URL
        // is joined as a string, so apiPath is used as given, without re-encoding.
        val request = Request.Builder().url("${normalizeGatewayBaseUrl(baseUrl) ?: gatewayBaseUrl}/${apiPath.trimStart('/')}")
            .post(RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), payload.toString())).build()
        return gatewayHttpClient.newCall(request).execute().use { response ->
            if (response.isSuccessful) JSONObject(response.body.string().ifBlank { "{}" }) else null
        }
    }

    /** Takes the gateway URL published in system_settings, when there is one. */
    fun refreshRemoteGatewayConfiguration() {
        // The value is stored without normalizeGatewayBaseUrl. Only a value starting with "http"
        // is kept, which is the same test the gatewayBaseUrl getter applies on read. A missing row
        // keeps whatever override is already saved.
        viewModelScope.launch {
            try {
                val url = supabase.postgrest.from("system_settings").select {
                    filter { eq("key", "terabox_gateway_url") }
                }.decodeList<SupabaseSystemSetting>().firstOrNull()?.value?.trim()
                if (!url.isNullOrBlank() && url.startsWith("http")) prefs.edit().putString("terabox_gateway_url", url).apply()
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Gateway configuration not refreshed: ${e.message}")
            }
        }
    }

    // MovieBox catalogue: home, search, title details, stream sources, playback, captions and the gateway upload
    private val _movieBoxHomeResponse = MutableStateFlow<HomeResponse?>(null)
    val movieBoxHomeResponse: StateFlow<HomeResponse?> = _movieBoxHomeResponse.asStateFlow()
    private val _movieBoxSearchResults = MutableStateFlow<List<MovieBoxItem>>(emptyList())
    val movieBoxSearchResults: StateFlow<List<MovieBoxItem>> = _movieBoxSearchResults.asStateFlow()
    private val _movieBoxDetail = MutableStateFlow<MovieBoxDetail?>(null)
    val movieBoxDetail: StateFlow<MovieBoxDetail?> = _movieBoxDetail.asStateFlow()
    internal val _movieBoxIsLoading = MutableStateFlow(false)
    val movieBoxIsLoading: StateFlow<Boolean> = _movieBoxIsLoading.asStateFlow()
    internal val _movieBoxError = MutableStateFlow<String?>(null)
    val movieBoxError: StateFlow<String?> = _movieBoxError.asStateFlow()
    internal val _movieBoxActiveStream = MutableStateFlow<StreamSourcesResponse?>(null)
    val movieBoxActiveStream: StateFlow<StreamSourcesResponse?> = _movieBoxActiveStream.asStateFlow()
    private val _movieBoxMoviePlaying = MutableStateFlow<MovieBoxMoviePlayback?>(null)
    val movieBoxMoviePlaying: StateFlow<MovieBoxMoviePlayback?> = _movieBoxMoviePlaying.asStateFlow()
    internal val _movieBoxSeriesPlaying = MutableStateFlow<MovieBoxSeriesPlayback?>(null)
    val movieBoxSeriesPlaying: StateFlow<MovieBoxSeriesPlayback?> = _movieBoxSeriesPlaying.asStateFlow()
    private val _movieBoxCaptions = MutableStateFlow<CaptionsResponse?>(null)
    val movieBoxCaptions: StateFlow<CaptionsResponse?> = _movieBoxCaptions.asStateFlow()
    private val _gatewayUploadState = MutableStateFlow(GatewayUploadState())
    val gatewayUploadState: StateFlow<GatewayUploadState> = _gatewayUploadState.asStateFlow()
    /**
     * Built on the first search or detail lookup that needs the fallback source.
     */
    private val catalogueRepository by lazy { com.example.transsion.repository.TranssionMovieBoxRepository() }

    /** Runs [block] off the main thread with the MovieBox loading flag set; a failure shows as "[failure]: cause". */
    private fun movieBoxTask(failure: String, block: suspend () -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        // Runs on the IO dispatcher; StateFlow accepts value writes from any thread. The error is
        // reset before the block, and the loading flag drops in finally, so it clears on success
        // and failure alike.
        _movieBoxIsLoading.value = true
        _movieBoxError.value = null
        try {
            block()
        } catch (e: Exception) {
            Log.w("MovieBox", "$failure: ${e.message}")
            // A failure without a message shows as, for example, "Search failed: gateway
            // unavailable".
            _movieBoxError.value = "$failure: ${e.message ?: "gateway unavailable"}"
        } finally {
            _movieBoxIsLoading.value = false
        }
    }

    /** Loads the home sections from the gateway setting's MovieBox API. */
    fun connectAndLoadMovieBoxHome() = movieBoxTask("Could not connect to the gateway") {
        // Uses the gatewayBaseUrl in effect when the task starts.
        _movieBoxHomeResponse.value = MovieBoxClient.getService(gatewayBaseUrl).getHomeData()
    }

    /** Searches the MovieBox API at [baseUrl]; with no hits there, the catalogue API. */
    fun searchMovieBox(baseUrl: String, query: String) = movieBoxTask("Search failed") {
        // Any failure of the primary search is swallowed by runCatching and treated as no hits, so
        // only the fallback can raise an error. getOrThrow there reaches movieBoxTask's catch as
        // "Search failed: …". Fallback items use subjectId as both id fields and the first four
        // characters of releaseDate as the year: "2021-05-03" gives "2021".
        val hits = runCatching { MovieBoxClient.getService(baseUrl.ifBlank { gatewayBaseUrl }).search(query).items }.getOrDefault(emptyList())
        _movieBoxSearchResults.value = hits.ifEmpty {
            catalogueRepository.search(query).getOrThrow().items.orEmpty()
                .map { MovieBoxItem(it.title.orEmpty(), null, it.subjectId.orEmpty(), it.subjectId.orEmpty(), rating = it.imdbRate, year = it.releaseDate?.take(4)) }
        }
    }

    /** The gateway's details of [slug]; when it has none, the catalogue API's subject and seasons. */
    fun loadMovieBoxDetail(baseUrl: String, slug: String) = movieBoxTask("Title not found") {
        // Detail and stream are cleared first, so the screen never shows the previous title while
        // the new one loads.
        _movieBoxDetail.value = null
        _movieBoxActiveStream.value = null
        // The gateway answer wins when it is not null. Otherwise getOrThrow on the subject fails
        // the task as "Title not found", while a failed season lookup only leaves the title with
        // no episodes.
        _movieBoxDetail.value = resolveGatewayVideoDetail(slug, baseUrl) ?: catalogueRepository.getSubject(slug).getOrThrow().let { subject ->
            val seasons = catalogueRepository.getSeasonInfo(slug).getOrNull()?.seasons.orEmpty()
            // A title with no seasons still reports one. An episode without an ep number takes its
            // 1-based index in its season: the third unnumbered episode of season 2 of "abc" gets
            // id "abc_2_3" and number 3. A season without se is filed under season 1.
            MovieBoxDetail(
                subject.title.orEmpty(), subject.description.orEmpty(), null, slug, slug, subject.imdbRate.orEmpty(),
                subject.releaseDate?.take(4).orEmpty(), null, subject.staffList?.mapNotNull { it.name }?.joinToString(), subject.countryName,
                seasons.size.coerceAtLeast(1),
                episodes = seasons.flatMap { s -> s.episodes.orEmpty().mapIndexed { i, e -> (e.ep ?: (i + 1)).let { n -> MovieBoxEpisode("${slug}_${s.se}_$n", e.title ?: "Episode $n", s.se ?: 1, n) } } },
                castMembers = subject.staffList.orEmpty().map { MovieBoxCastMember(it.name.orEmpty(), it.role, avatarUrl = it.avatar) }
            )
        }
    }

    /** Stream sources of [detail] (season [se], episode [ep]) from the gateway at [baseUrl], with the captions it lists for uploaded videos. */
    fun loadMovieBoxStreams(baseUrl: String, detail: MovieBoxDetail, se: Int, ep: Int) = viewModelScope.launch(Dispatchers.IO) {
        // This sets the loading flag and error itself instead of going through movieBoxTask.
        _movieBoxIsLoading.value = true
        _movieBoxError.value = null
        // Captions are cleared before the lookup so captions of a previous stream cannot attach to
        // this one.
        _movieBoxCaptions.value = null
        resolveMovieBoxStream(this@StreamingViewModel, detail.subjectId, baseUrl, se, ep, detail.slug)
        // A slug made only of digits skips the subtitle lookup. String.all is true for an empty
        // string, so an empty slug skips it too. An empty caption list leaves the captions null.
        if (!detail.slug.all { it.isDigit() }) VideoSubtitles(detail.slug, this@StreamingViewModel).load().takeIf { it.isNotEmpty() }
            ?.let { setMovieBoxCaptions(CaptionsResponse(detail.subjectId, se, ep, it)) }
    }

    fun setMovieBoxCaptions(captions: CaptionsResponse) {
        _movieBoxCaptions.value = captions
    }

    fun playMovieBoxMovie(item: MovieBoxItem, detail: MovieBoxDetail, stream: StreamSource, sources: List<StreamSource>) {
        _movieBoxSeriesPlaying.value = null
        // Movie and series playback are exclusive: starting one nulls the other first. The movie
        // takes whatever captions are loaded at this moment.
        _movieBoxMoviePlaying.value = MovieBoxMoviePlayback(item, detail, stream, sources, _movieBoxCaptions.value)
    }

    fun playMovieBoxSeries(item: MovieBoxItem, detail: MovieBoxDetail, episode: MovieBoxEpisode, stream: StreamSource, sources: List<StreamSource>, captions: CaptionsResponse?) {
        _movieBoxMoviePlaying.value = null
        // Captions passed in win; null falls back to the currently loaded captions.
        _movieBoxSeriesPlaying.value = MovieBoxSeriesPlayback(item, detail, episode, stream, sources, captions ?: _movieBoxCaptions.value)
    }

    fun closeMovieBoxPlayer() {
        // Clearing both closes the player whichever kind was open.
        _movieBoxMoviePlaying.value = null
        _movieBoxSeriesPlaying.value = null
    }

    /** Saves how far [localId] was watched ([progress], 0 to 100) as the user's watch_history row of it. */
    fun saveWatchProgress(localId: String, kind: String, title: String, progress: Double) {
        // Dropped without a signed-in user. The action gets the coroutine scope and that user.
        launchForUser { SaveWatchHistoryToSupabaseAction(localId, kind, this, title, it, progress).run() }
    }

    /** Saves how far [item] was watched ([progress], 0 to 1) as the user's watch_history row of it. */
    fun updateMovieBoxMovieProgress(item: MovieBoxItem, progress: Float) =
        saveWatchProgress(item.subjectId.ifBlank { item.slug }, "moviebox", item.name, progress * 100.0)

    /** How far [item] was watched (0 to 1), from the user's watch_history row of it; where Play Now resumes. */
    fun movieBoxMovieProgress(item: MovieBoxItem): Float {
        // Rows are matched by the name-based UUID of subjectId, or of slug when subjectId is
        // blank, so the same id always gives the same UUID. Example: progress_percent 42.0 returns
        // 0.42f; no matching row returns 0f.
        val contentId = java.util.UUID.nameUUIDFromBytes(item.subjectId.ifBlank { item.slug }.toByteArray()).toString()
        return ((_supabaseWatchHistory.value.find { it.content_id == contentId }?.progress_percent ?: 0.0) / 100.0).toFloat()
    }

    // Player: the MovieBox episode the next-episode autoplay moved to, kept per title as "season:episode"
    fun saveLastWatchedEpisode(subjectId: String, season: Int, episode: Int) {
        // One key per subject; a later save overwrites the earlier one. Season 2 episode 5 is
        // stored as "2:5".
        prefs.edit().putString("last_watched_episode_$subjectId", "$season:$episode").apply()
    }

    /** Uploads the video at [uri] to the gateway's /api/upload; the reply's links show in [gatewayUploadState]. */
    fun uploadVideoToGateway(uri: Uri, title: String, passcode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Observers see one busy state, then exactly one final state, which replaces it
            // whether the upload succeeded, was refused or failed.
            _gatewayUploadState.value = GatewayUploadState(isUploading = true)
            _gatewayUploadState.value = try {
                val resolver = getApplication<Application>().contentResolver
                // A streaming body: the file is copied from the content resolver while OkHttp
                // writes the request, so the video is never held whole in memory. contentLength is
                // not overridden, so the length is reported as unknown.
                val fileBody = object : RequestBody() {
                    override fun contentType() = "video/*".toMediaTypeOrNull()
                    override fun writeTo(sink: okio.BufferedSink) {
                        // When the uri cannot be opened, the !! throws while the request is being
                        // written, and the catch below reports "Upload failed: …".
                        resolver.openInputStream(uri)!!.use { input -> input.copyTo(sink.outputStream()) }
                    }
                }
                // Form fields title and passcode come first. The file part is named after the
                // uri's last path segment, or "video.mp4" when it has none.
                val body = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                    .addFormDataPart("title", title).addFormDataPart("passcode", passcode)
                    .addFormDataPart("file", uri.lastPathSegment ?: "video.mp4", fileBody).build()
                // The body is parsed even for a refused reply, so the server's error field can be
                // shown, else "Upload refused (code)". A body that is not JSON throws and ends as
                // "Upload failed".
                gatewayHttpClient.newCall(Request.Builder().url("$gatewayBaseUrl/api/upload").post(body).build()).execute().use { response ->
                    val json = JSONObject(response.body.string().ifBlank { "{}" })
                    if (!response.isSuccessful) GatewayUploadState(message = json.optString("error", "Upload refused (${response.code})"))
                    else GatewayUploadState(isSuccess = true, message = "Uploaded", surl = json.optString("surl"), playerUrl = json.optString("player_url"),
                        streamUrl = json.optString("stream_url"), downloadUrl = json.optString("download_url"))
                }
            } catch (e: Exception) {
                GatewayUploadState(message = "Upload failed: ${e.message}")
            }
        }
    }

    // Courses: enrollments and lecture progress of the signed-in user
    internal val _courseEnrollments = MutableStateFlow<List<SupabaseEnrollment>>(emptyList())
    val courseEnrollments: StateFlow<List<SupabaseEnrollment>> = _courseEnrollments.asStateFlow()
    internal val _courseProgress = MutableStateFlow<List<SupabaseLectureProgress>>(emptyList())
    val courseProgress: StateFlow<List<SupabaseLectureProgress>> = _courseProgress.asStateFlow()

    // Learn: the course catalogue (Supabase courses with their lectures, quizzes and materials, and Firestore
    // eduCourses), lecture completion and bookmarks
    internal val _eduCourses = MutableStateFlow<List<EduCourse>>(emptyList())
    val eduCourses: StateFlow<List<EduCourse>> = _eduCourses.asStateFlow()

    /**
     * Starts the enrollments load alongside, then reads four whole tables and joins them in
     * memory. Lectures are matched by course_id; materials by lecture_id, with lecture_id null
     * marking course-level materials; quizzes by course_id, numbered from 0 in their sorted order.
     * Any failed read abandons the load and keeps the previous list.
     */
    fun loadCoursesFromSupabase() {
        loadEnrollmentsFromSupabase()
        viewModelScope.launch {
            try {
                val courses = supabase.postgrest.from("courses").select().decodeList<SupabaseCourse>()
                // Lectures are sorted once here, so every course's lecture list keeps that order
                // after filtering.
                val lectures = supabase.postgrest.from("course_lectures").select().decodeList<SupabaseCourseLecture>().sortedWith(LectureSortOrderComparator())
                val quizzes = supabase.postgrest.from("course_quizzes").select().decodeList<SupabaseCourseQuiz>().sortedWith(QuizSortOrderComparator())
                val materials = supabase.postgrest.from("course_materials").select().decodeList<SupabaseCourseMaterial>()
                val loaded = courses.map { c ->
                    EduCourse(
                        id = c.id, title = c.title, description = c.description ?: "", category = c.category ?: "",
                        instructorName = c.instructor_name ?: "", instructorTitle = c.instructor_title ?: "", duration = c.duration_text ?: "",
                        difficulty = c.difficulty ?: "", rating = c.rating_avg, studentsEnrolled = c.student_count, color = Color(0xFF78C21B),
                        lectures = lectures.filter { it.course_id == c.id }.map { l ->
                            EduLecture(l.id, l.title, l.duration_text ?: "", l.video_url ?: "",
                                materials = materials.filter { it.lecture_id == l.id }.map { EduMaterial(it.id ?: it.url, it.name, it.url, it.type) })
                        },
                        reviews = emptyList(), posterUrl = c.poster_url ?: "", materials = materials.filter { it.course_id == c.id && it.lecture_id == null }.map { EduMaterial(it.id ?: it.url, it.name, it.url, it.type) },
                        quizzes = quizzes.filter { it.course_id == c.id }.mapIndexed { i, q ->
                            QuizQuestion(i, q.question, q.options, q.correct_option_index, q.points_awarded, q.explanation, q.time_limit_seconds)
                        }
                    )
                }
                // Freshly loaded courses come first and replace same-id entries; courses that
                // exist only in the old list, such as Firestore ones, are appended after. Example:
                // old [A, B], loaded [B, C] gives [B, C, A].
                _eduCourses.value = loaded + _eduCourses.value.filter { old -> loaded.none { it.id == old.id } }
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Courses not loaded: ${e.message}")
            }
        }
    }

    fun loadCoursesFromFirestore() {
        // The reverse merge: existing courses keep priority and only ids not yet listed are
        // appended, so a Supabase course is never replaced by its Firestore copy. A null result
        // leaves the list unchanged.
        FirestoreDAL.loadEduCoursesFromFirestore(FirebaseFirestore.getInstance()) { courses ->
            if (courses != null) _eduCourses.value = _eduCourses.value + courses.filter { c -> _eduCourses.value.none { it.id == c.id } }
        }
    }

    // Each Firebase sign-in state reloads the Firestore courses
    init {
        // filterNotNull skips signed-out states, so only user values reach the collector. The
        // collection lasts as long as viewModelScope.
        viewModelScope.launch { FirebaseManager.currentUser.filterNotNull().collect(FirebaseUserStateCollector(this@StreamingViewModel)) }
    }

    /** Marks [lectureId] done: the course's progress goes to Supabase (and Firestore) and the lesson to the learning stats. */
    fun completeLecture(courseId: String, lectureId: String) {
        // Unknown course ids do nothing. The done set is every completed lecture in the loaded
        // progress plus this lecture, and percent counts only this course's lectures. Example: 4
        // lectures, 1 already done, completing a second gives 2/4 = 0.5. A course with no lectures
        // counts as 1, complete.
        val course = _eduCourses.value.firstOrNull { it.id == courseId } ?: return
        val done = _courseProgress.value.filter { it.completed }.map { it.lecture_id }.toSet() + lectureId
        val percent = if (course.lectures.isEmpty()) 1f else course.lectures.count { it.id in done }.toFloat() / course.lectures.size
        // Local learning stats, Firestore and Supabase are written independently; a failure in one
        // does not roll back the others.
        learningManager.recordLessonCompleted(courseId, course.title, lectureId, course.lectures.firstOrNull { it.id == lectureId }?.title ?: "")
        if (percent >= 1f) learningManager.recordCourseCompleted(courseId, course.title)
        // Firestore receives the done lectures in course order and uses effectiveUserId, which can
        // be the last known id when no session exists.
        FirestoreDAL.saveUserCourseProgressToFirestore(FirebaseFirestore.getInstance(), effectiveUserId, courseId, true,
            course.lectures.map { it.id }.filter { it in done }, percent, percent >= 1f, "")
        // Supabase gets the same percent; the enrollment and progress rows are written by
        // completeLectureInSupabase.
        viewModelScope.launch { completeLectureInSupabase(courseId, percent, lectureId) }
    }

    fun toggleLectureBookmark(courseId: String, lectureId: String) = learningManager.toggleLectureBookmark(courseId, lectureId)

    // Learn: class study PDFs, rows of the table study_materials with their files in the Storage bucket study-materials
    internal val _studyMaterials = MutableStateFlow<List<StudyMaterialPdf>>(emptyList())
    val studyMaterials: StateFlow<List<StudyMaterialPdf>> = _studyMaterials.asStateFlow()
    internal val _isStudyMaterialsLoading = MutableStateFlow(false)
    val isStudyMaterialsLoading: StateFlow<Boolean> = _isStudyMaterialsLoading.asStateFlow()

    fun loadStudyMaterials() {
        // The flag is set before the launch, so the spinner shows immediately.
        markStudyMaterialsLoading()
        viewModelScope.launch {
            try {
                // Only rows with is_published true reach the list.
                publishStudyMaterials(supabase.postgrest.from("study_materials").select().decodeList<StudyMaterialPdf>().filter { it.is_published })
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Study materials not loaded: ${e.message}")
            }
            // Placed after the try, so the loading flag clears after success and failure alike.
            markStudyMaterialsLoaded()
        }
    }

    /** Uploads the PDF at [uri] to Storage, lists it for [classLevel] and [subject] and reloads the list; [onComplete] gets the result. */
    fun uploadClassStudyMaterial(context: Context, uri: Uri, classLevel: Int, subject: String, title: String, onComplete: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                // The whole PDF is read into memory on the IO dispatcher. When the uri cannot be
                // opened, the !! throws and the catch reports failure.
                val bytes = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }
                // Each upload gets a random UUID file name inside its class folder, so two uploads
                // with the same title never overwrite each other.
                val path = "class_$classLevel/${java.util.UUID.randomUUID()}.pdf"
                val url = supabase.storage.from("study-materials").run { upload(path, bytes) { upsert = true }; publicUrl(path) }
                // The row gets its own random id, separate from the storage path. file_size is
                // whole kilobytes rounded down: 1,500,000 bytes gives "1464 KB".
                supabase.postgrest.from("study_materials").insert(StudyMaterialPdf(java.util.UUID.randomUUID().toString(), classLevel, subject, title,
                    file_url = url, file_size = "${bytes.size / 1024} KB"))
                // loadStudyMaterials launches its own coroutine, so the success callback may run
                // before the refreshed list has arrived.
                loadStudyMaterials()
                studyMaterialUploadSucceeded(onComplete, classLevel)
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Study material not uploaded: ${e.message}")
                studyMaterialUploadFailed(onComplete)
            }
        }
    }

    /** Deletes the row of [material] and its file in Storage, then reloads the list. */
    fun deleteClassStudyMaterial(material: StudyMaterialPdf, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                supabase.postgrest.from("study_materials").delete { filter { eq("id", material.id) } }
                // The storage path is whatever follows the bucket's public-URL marker in file_url.
                // A URL without that marker gives "", and the storage delete is skipped, leaving
                // only the row removed.
                material.file_url.substringAfter("/object/public/study-materials/", "").takeIf { it.isNotBlank() }?.let { supabase.storage.from("study-materials").delete(it) }
                loadStudyMaterials()
                // The succeeded and failed helpers are callable objects, invoked with ().
                StudyMaterialDeleteSucceeded(onComplete)()
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Study material not deleted: ${e.message}")
                StudyMaterialDeleteFailed(onComplete)()
            }
        }
    }

    /** Saves the file at [url] as "[title].pdf" in the app's Downloads folder. */
    fun downloadFile(context: Context, url: String, title: String) {
        viewModelScope.launch {
            val saved = withContext(Dispatchers.IO) {
                try {
                    // The app's own external Downloads folder, which needs no storage permission.
                    // getExternalFilesDir returns null when external storage is unavailable, and
                    // internal files are used instead.
                    val dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
                    // Slashes in the title become underscores so the title cannot name a
                    // sub-folder. An existing file with the same name is overwritten.
                    java.io.File(dir, title.replace('/', '_') + ".pdf").also { file -> java.net.URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
                } catch (e: Exception) {
                    Log.w("StreamingViewModel", "Download of $url failed: ${e.message}")
                    null
                }
            }
            // Runs after withContext returns, back on the main thread where the toast must be
            // shown.
            android.widget.Toast.makeText(context, if (saved != null) "Saved to Downloads: ${saved.name}" else "Download failed", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /** Runs [block] for the signed-in user; nothing happens when no one is signed in. */
    private fun launchForUser(block: suspend (UserInfo) -> Unit) = viewModelScope.launch {
        // The user is read once at launch; the block keeps that snapshot even if the session
        // changes while it runs.
        supabase.auth.currentUserOrNull()?.let { block(it) }
    }

    fun loadEnrollmentsFromSupabase() {
        launchForUser { loadEnrollments(it, this) }
    }

    /** Mails a one-time sign-in code to [email] (Supabase Auth sends it; the account is made on first use). */
    fun sendOtpEmail(email: String, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        viewModelScope.launch {
            try {
                // createUser true lets the first code register an email that has no account yet.
                supabase.auth.signInWith(OTP) {
                    this.email = email.trim()
                    createUser = true
                }
                // The email is kept only after the request is accepted; verifyOtp reads it later
                // for the EMAIL flow.
                _userEmail.value = email.trim()
                SendOtpEmailSuccess(onSuccess).run()
            } catch (e: RestException) {
                // RestException carries the server's error string, which is shown as is; any other
                // failure shows its message or the fallback text.
                SendOtpEmailFailureA(this@StreamingViewModel, e.error, onError).run()
            } catch (e: Exception) {
                SendOtpEmailFailureB(this@StreamingViewModel, e.message ?: "Could not send the code", onError).run()
            }
        }
    }

    fun handleSupabaseOAuthCallback(uri: Uri) {
        // The handler is an invocable object; it receives the callback uri and this view model.
        viewModelScope.launch { SupabaseOAuthCallbackHandler(uri, this@StreamingViewModel)() }
    }

    // Notifications: the cached feed (also written by the push service), then the user's rows
    internal val _notifications = MutableStateFlow<List<NotificationItem>>(emptyList())
    val notifications: StateFlow<List<NotificationItem>> = _notifications.asStateFlow()

    // Notifications: in-app items posted while the app runs (pushes, reminders) go on top of the list
    init {
        // Each posted item reaches the collector while viewModelScope lives.
        viewModelScope.launch { FirebaseManager.fcmNotifications.collect(NotificationCollector(this@StreamingViewModel)) }
    }

    fun loadNotifications() {
        // Cached items are applied synchronously, so the list is filled before any network reply
        // arrives.
        applyCachedNotifications(this, readCachedNotifications())
        viewModelScope.launch {
            try {
                // Without a user, the cache is all that shows.
                val user = supabase.auth.currentUserOrNull() ?: return@launch
                val rows = supabase.postgrest.from("notifications").select {
                    filter { eq("profile_id", user.id) }
                    order("created_at", Order.DESCENDING)
                }.decodeList<SupabaseNotification>()
                val stored = rows.map {
                    NotificationItem(it.id, it.title, it.description ?: "", it.type, it.created_at ?: "", it.is_read, it.image_url, it.action_url)
                }
                // The gateway's list (newest first), for what was posted there and not stored for the user
                val posted = withContext(Dispatchers.IO) { requestGatewayJson("/api/notifications") }?.optJSONArray("notifications")
                // Gateway entries without a title are skipped. getString("id") and
                // getString("title") throw on a missing key, which sends the whole refresh to the
                // catch and keeps the cached list.
                val fromGateway = (0 until (posted?.length() ?: 0)).map { posted!!.getJSONObject(it) }.filter { it.has("title") }.map {
                    NotificationItem(it.getString("id"), it.getString("title"), it.optString("description"), it.optString("type", "GENERAL"),
                        isRead = it.optBoolean("isRead"), imageUrl = it.optString("imageUrl").ifBlank { null },
                        actionUrl = it.optString("actionUrl").ifBlank { null }, category = it.optString("category", "ALL"))
                }
                // Stored rows first, then gateway entries with new ids, then the items already
                // held (pushes, cache) whose ids neither source has. Example: stored [1, 2],
                // gateway [2, 3], held [3, 9] gives [1, 2, 3, 9], with 2 and 3 taken from the
                // remote copies.
                val remote = stored + fromGateway.filter { g -> stored.none { it.id == g.id } }
                applyCombinedNotifications(this@StreamingViewModel, remote + _notifications.value.filter { n -> remote.none { it.id == n.id } })
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Notifications not loaded: ${e.message}")
            }
        }
    }

    private fun readCachedNotifications(): List<NotificationItem> = try {
        // A missing key parses as "[]". Any malformed content makes the whole read fall through to
        // an empty list.
        val array = JSONArray(prefs.getString(NOTIFICATIONS_KEY, null) ?: "[]")
        (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            // The cache stores the description under "message". Type is not cached, so restored
            // items get the constructor's default type.
            NotificationItem(
                id = o.optString("id"), title = o.optString("title"), description = o.optString("message"),
                timestamp = o.optString("timestamp"), isRead = o.optBoolean("isRead"),
                imageUrl = o.optString("imageUrl").ifBlank { null }, actionUrl = o.optString("actionUrl").ifBlank { null },
                category = o.optString("category", "ALL")
            )
        }
    } catch (e: Exception) {
        emptyList()
    }

    fun saveNotificationsToPrefs(items: List<NotificationItem>) {
        val array = JSONArray()
        // Only the first 50 items, in the given order, are kept, so the cache stays bounded.
        items.take(50).forEach {
            // A null imageUrl or actionUrl is written as "", which the reader turns back into null
            // through ifBlank.
            array.put(JSONObject().put("id", it.id).put("title", it.title).put("message", it.description).put("timestamp", it.timestamp)
                .put("isRead", it.isRead).put("imageUrl", it.imageUrl ?: "").put("actionUrl", it.actionUrl ?: "").put("category", it.category))
        }
        prefs.edit().putString(NOTIFICATIONS_KEY, array.toString()).apply()
    }

    // Mini-drama (short series) catalogue
    internal val _shortSeriesList = MutableStateFlow<List<ShortSeries>>(emptyList())
    val shortSeriesList: StateFlow<List<ShortSeries>> = _shortSeriesList.asStateFlow()

    fun loadShortsSeries() {
        viewModelScope.launch {
            try {
                // Each series' episodes are re-sorted before the list is published.
                setShortSeriesList(supabase.postgrest.from("short_series").select().decodeList<ShortSeries>()
                    .map { it.copy(episodes = it.episodes.sortedWith(ShortEpisodeOrderComparator())) })
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Short series not loaded: ${e.message}")
            }
        }
    }

    // Shorts and mini-dramas: the shorts grid by category (gateway, then Supabase), liked episodes and saved series
    private val _shortsCategory = MutableStateFlow("All")
    val shortsCategory: StateFlow<String> = _shortsCategory.asStateFlow()
    private val _youtubeShorts = MutableStateFlow<List<PlayTubeVideo>>(emptyList())
    val youtubeShorts: StateFlow<List<PlayTubeVideo>> = _youtubeShorts.asStateFlow()
    /**
     * The set returned by getStringSet must not be changed in place, so it is copied with toSet; a
     * missing key gives an empty set.
     */
    private val _likedShortEpisodeIds = MutableStateFlow(prefs.getStringSet("liked_short_episode_ids", null).orEmpty().toSet())
    val likedShortEpisodeIds: StateFlow<Set<String>> = _likedShortEpisodeIds.asStateFlow()
    private val _savedShortSeriesIds = MutableStateFlow(prefs.getStringSet("saved_short_series_ids", null).orEmpty().toSet())
    val savedShortSeriesIds: StateFlow<Set<String>> = _savedShortSeriesIds.asStateFlow()

    fun selectShortsCategory(category: String) {
        _shortsCategory.value = category
        // Changing the category fetches its shorts immediately.
        fetchYouTubeShorts()
    }

    fun fetchYouTubeShorts() {
        viewModelScope.launch {
            _youtubeShorts.value = withContext(Dispatchers.IO) {
                // The second source is queried only when the first returns an empty list.
                fetchYouTubeGatewayShorts().ifEmpty { fetchYouTubeSupabaseShorts() }
            }
        }
    }

    /** The shorts of the chosen category from the gateway's /api/shorts; empty on a refused reply. Blocking. */
    fun fetchShortsFromGateway(): List<PlayTubeVideo> {
        // The category is sent as a query parameter. A refused or failed reply, or one without a
        // "shorts" array, gives an empty list.
        val array = requestGatewayJson("/api/shorts", mapOf("category" to _shortsCategory.value))?.optJSONArray("shorts") ?: return emptyList()
        return (0 until array.length()).map { i ->
            val v = array.getJSONObject(i)
            // Missing fields become "" through optString, the channel name "Creator"; a blank
            // thumbnail becomes null.
            PlayTubeVideo(
                id = v.optString("id"), title = v.optString("title"), channelName = v.optString("channel_name", "Creator"),
                channelId = v.optString("channel_id"), description = v.optString("description"), viewCount = v.optString("view_count"),
                duration = v.optString("duration"), uploadTime = v.optString("upload_time"), videoUrl = v.optString("video_url"),
                category = v.optString("category"), thumbnailUrl = v.optString("thumbnail_url").ifBlank { null }
            )
        }
    }

    /** The rows of the youtube_shorts table in the chosen category; empty when none or on failure. */
    suspend fun fetchShortsFromSupabase(): List<PlayTubeVideo> = try {
        val category = _shortsCategory.value
        supabase.postgrest.from("youtube_shorts").select {
            // "All" and "Popular", in any case, add no filter, so every row of the table is
            // returned.
            if (!category.equals("All", true) && !category.equals("Popular", true)) filter { eq("category", category) }
        }.decodeList<JsonObject>().map { row ->
            val v = { key: String -> row[key]?.jsonPrimitive?.contentOrNull.orEmpty() }
            PlayTubeVideo(
                id = v("id"), title = v("title"), channelName = v("channel_name"), channelId = v("channel_id"), description = v("description"),
                viewCount = v("view_count"), duration = v("duration"), uploadTime = v("upload_time"), videoUrl = v("video_url"),
                category = v("category"), thumbnailUrl = v("thumbnail_url").ifBlank { null }
            )
        }
    } catch (e: Exception) {
        Log.w("StreamingViewModel", "Shorts not loaded from Supabase: ${e.message}")
        emptyList()
    }

    fun toggleLikeShortEpisode(episodeId: String) {
        // Toggles membership: {a} toggled with a gives {}, and with b gives {a, b}.
        val ids = _likedShortEpisodeIds.value.let { if (episodeId in it) it - episodeId else it + episodeId }
        _likedShortEpisodeIds.value = ids
        // The new set is written whole, since a stored string set is replaced, never edited.
        prefs.edit().putStringSet("liked_short_episode_ids", ids).apply()
    }

    fun toggleSaveShortSeries(seriesId: String) {
        val ids = _savedShortSeriesIds.value.let { if (seriesId in it) it - seriesId else it + seriesId }
        _savedShortSeriesIds.value = ids
        prefs.edit().putStringSet("saved_short_series_ids", ids).apply()
    }

    // Watch history screen: every history row newest first, clearing, and the state a tapped entry opens with
    val fullWatchHistoryList: StateFlow<List<ContinueWatchingItem>> by lazy {
        // Lazy because _supabaseWatchHistory is declared further down: property initializers run
        // in source order, so an eager initializer here would read it before it exists. created_at
        // is compared as text, which orders ISO-8601 timestamps of one format chronologically;
        // rows without a date sort last.
        _supabaseWatchHistory.map { rows ->
            rows.sortedByDescending { it.created_at ?: "" }.map {
                val (mediaId, title) = historyTitle(it.content_id)
                // A row with an unreadable timestamp gets the current time; progress_percent 75.0
                // becomes 0.75f.
                ContinueWatchingItem(
                    id = it.id, mediaId = mediaId, title = title,
                    subtitle = it.episode_id ?: "", type = if (it.episode_id != null) "EPISODE" else "MOVIE",
                    progress = (it.progress_percent / 100.0).toFloat(),
                    timestamp = it.created_at?.let { t -> runCatching { java.time.OffsetDateTime.parse(t).toInstant().toEpochMilli() }.getOrNull() } ?: System.currentTimeMillis()
                )
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    }
    var pendingLiveStream: LiveStreamData? = null

    // Home: the one resume path of history and continue-watching entries
    /** A movie, series or episode entry resumes on Home (its title's page), the way the continue-watching row opens it. */
    fun requestHistoryPlayback(item: ContinueWatchingItem) =
        com.example.ui.screens.ContinueWatchingClickAction(item, this, null, null, _channelsList.value) {}.invoke()

    /** A PlayTube entry becomes the PlayTube video on screen, when the loaded lists hold it. */
    fun selectPlayTubeHistoryItem(item: ContinueWatchingItem) {
        (_youtubeHomeVideos.value + _youtubeSearchResults.value).find { it.id == item.mediaId }?.let { selectPlayTubeVideo(it) }
    }

    /** A vault download plays offline from its file (or its link while the file is missing). */
    fun playCloudItemOffline(item: CloudDownloadItem) {
        // Replaces any offline item already playing.
        _offlinePlayback.value = getCloudMovieForPlayback(item)
    }

    /** The local id and title of the movie or series a watch_history content_id stands for (the id itself, or its name-based UUID). */
    private fun historyTitle(contentId: String): Pair<String, String> {
        // A row may store either the local id itself or its name-based UUID, so both forms are
        // tried, movies before series. Example: a series "ser_7" stored as the UUID of "ser_7"
        // resolves to ("ser_7", its title).
        fun uuid(id: String) = java.util.UUID.nameUUIDFromBytes(id.toByteArray()).toString()
        _moviesList.value.find { it.id == contentId || uuid(it.id) == contentId }?.let { return it.id to it.title }
        _seriesList.value.find { it.id == contentId || uuid(it.id) == contentId }?.let { return it.id to it.title }
        // An unknown id is used as both id and title, so the entry still shows.
        return contentId to contentId
    }

    /** Deletes the user's watch history; [onCleared] runs once the rows are gone. */
    fun clearWatchHistory(onCleared: () -> Unit = {}) {
        launchForUser {
            try {
                // The reload below runs after success and failure alike, so the screen shows what
                // is actually stored.
                it.clearWatchHistory()
                onCleared()
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Watch history not cleared: ${e.message}")
            }
            loadWatchHistoryFromSupabase(it)
        }
    }

    // Watch history and the continue-watching row built from it
    internal val _supabaseWatchHistory = MutableStateFlow<List<SupabaseWatchHistory>>(emptyList())
    val supabaseWatchHistory: StateFlow<List<SupabaseWatchHistory>> = _supabaseWatchHistory.asStateFlow()
    private val _continueWatchingList = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    val continueWatchingList: StateFlow<List<ContinueWatchingItem>> = _continueWatchingList.asStateFlow()

    fun loadWatchHistoryFromSupabase() {
        launchForUser { loadWatchHistoryFromSupabase(it) }
    }

    /** The latest unfinished entry of each title, newest first. */
    fun loadContinueWatchingFromWatchHistory() {
        // Rows at 100 or above are dropped first; newest first, distinctBy then keeps each title's
        // latest remaining row. Example: rows for X at 30% (older) and 80% (newer) give one X
        // entry at 0.8.
        _continueWatchingList.value = _supabaseWatchHistory.value
            .filter { it.progress_percent < 100.0 }
            .sortedByDescending { it.created_at ?: "" }
            .distinctBy { it.content_id }
            .map {
                val (mediaId, title) = historyTitle(it.content_id)
                ContinueWatchingItem(
                    id = it.id, mediaId = mediaId, title = title,
                    subtitle = it.episode_id ?: "", type = if (it.episode_id != null) "EPISODE" else "MOVIE",
                    progress = (it.progress_percent / 100.0).toFloat()
                )
            }
    }

    // Sports: the server list of the match being played (label to URL)
    private val _sportsServerOptions = MutableStateFlow<List<Pair<String, String>>>(emptyList())
    val sportsServerOptions: StateFlow<List<Pair<String, String>>> = _sportsServerOptions.asStateFlow()
    fun setSportsServerOptions(options: List<Pair<String, String>>) {
        _sportsServerOptions.value = options
    }

    // Sports match comments, kept by the gateway (/api/sports/matches/{id}/comments)
    fun loadSportsComments(matchId: String, onResult: (List<SportsComment>) -> Unit) {
        viewModelScope.launch {
            // The blocking request runs on IO; a failed or refused reply gives null.
            val reply = withContext(Dispatchers.IO) { requestGatewayJson("/api/sports/matches/$matchId/comments") }
            val list = reply?.optJSONArray("comments")?.let {
                // The array is turned back into text and decoded with a Json that ignores unknown
                // keys; any decode failure gives null.
                runCatching { kotlinx.serialization.json.Json { ignoreUnknownKeys = true }.decodeFromString(kotlinx.serialization.builtins.ListSerializer(SportsComment.serializer()), it.toString()) }.getOrNull()
            }
            // A null list means no usable reply and goes to the fallback.
            if (list == null) SportsCommentsFallback(onResult).run() else deliverSportsComments(onResult, list)
        }
    }

    fun postSportsComment(matchId: String, content: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The name falls back to "Fan", and the badge reads the VIP flag at the moment of
            // sending.
            val payload = JSONObject().put("userName", activeProfile.value?.name ?: "Fan").put("userBadge", if (isVipUser.value) "VIP" else "Fan").put("content", content)
            try {
                // A refused reply reaches the reporter as null; network errors go to the catch.
                reportSportsCommentResult(onResult, withContext(Dispatchers.IO) { postGatewayJson("/api/sports/matches/$matchId/comments", payload) })
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Sports comment not posted: ${e.message}")
                reportSportsCommentFailure(onResult)
            }
        }
    }

    // Home category and the premium prompt
    private val _selectedCategory = MutableStateFlow("All")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()
    fun setCategory(category: String) {
        _selectedCategory.value = category
    }

    internal val _showPremiumPopup = MutableStateFlow(false)
    val isPremiumPopupVisible: StateFlow<Boolean> = _showPremiumPopup.asStateFlow()
    fun showPremiumPopup() {
        _showPremiumPopup.value = true
    }

    fun dismissPremiumPopup() {
        _showPremiumPopup.value = false
    }

    // VIP membership
    internal val _isVipUser = MutableStateFlow(prefs.getBoolean("user_is_vip_subscribed", false))
    val isVipUser: StateFlow<Boolean> = _isVipUser.asStateFlow()
    private val _vipPlanName = MutableStateFlow<String?>(prefs.getString("user_vip_plan", null))
    val vipPlanName: StateFlow<String?> = _vipPlanName.asStateFlow()
    private val _vipExpiresAt = MutableStateFlow<String?>(prefs.getString("user_vip_expires_at", null))
    val vipExpiresAt: StateFlow<String?> = _vipExpiresAt.asStateFlow()
    internal val _showPaymentCelebration = MutableStateFlow(false)
    val showPaymentCelebration: StateFlow<Boolean> = _showPaymentCelebration.asStateFlow()

    /** [saved] false: a VIP state the trial or the profile row gives, applied here only; the saved flag is a subscription's. */
    fun setVipSubscribed(subscribed: Boolean, planName: String? = null, expiresAt: String? = null, saved: Boolean = true) {
        // Plan and expiry are nulled whenever subscribed is false, whatever was passed.
        _isVipUser.value = subscribed
        _vipPlanName.value = if (subscribed) planName else null
        _vipExpiresAt.value = if (subscribed) expiresAt else null
        // Only the saved path touches the preferences; the trial and profile-row paths pass saved
        // false and change memory only.
        if (saved) prefs.edit().putBoolean("user_is_vip_subscribed", subscribed).putString("user_vip_plan", _vipPlanName.value)
            .putString("user_vip_expires_at", _vipExpiresAt.value).apply()
    }

    /** An expiry (a date, or a date-time whose date counts) before today. */
    private fun vipExpired(expiresAt: String?) =
        runCatching { LocalDate.parse(expiresAt!!.substringBefore("T")).isBefore(LocalDate.now()) }.getOrDefault(false)

    /**
     * Handle of the running check, so a newer call or a cancellation can stop it.
     */
    private var vipCheck: Job? = null

    /** The profile row decides while its VIP has not expired; else the local free trial is evaluated. The latest check wins. */
    fun checkUserVipSubscription(forceRefresh: Boolean = false) {
        // The previous check is cancelled before the new one starts, so only the latest call can
        // apply a result.
        vipCheck?.cancel()
        vipCheck = viewModelScope.launch {
            try {
                val user = supabase.auth.currentUserOrNull()
                val row = user?.let {
                    supabase.postgrest.from("profiles").select { filter { eq("id", it.id) } }.decodeList<DbProfile>().firstOrNull()
                }
                // vipExpired is false for a null or unreadable expiry, so a VIP row without a
                // valid date stays VIP. In every other case the three-argument overload runs the
                // trial path.
                if (row?.is_vip == true && !vipExpired(row.vip_expires_at)) row.applyVipSubscription(this@StreamingViewModel)
                else checkUserVipSubscription(false, "", "")
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "VIP state not refreshed (force=$forceRefresh): ${e.message}")
            }
        }
    }

    /** A 7-day trial from the first profile creation (user_trial_start_epoch_<user>); true while it runs. */
    fun evaluateAndApplyFreeTrial(): Boolean {
        // Needs a user id. A missing start key reads 0, which means no trial.
        val userId = supabase.auth.currentUserOrNull()?.id ?: return false
        val start = prefs.getLong("user_trial_start_epoch_$userId", 0L)
        val end = start + TimeUnit.DAYS.toMillis(7)
        // The trial lasts start + 604,800,000 ms (7 days). Example: a start of 1,000 gives an end
        // of 604,801,000.
        val active = start > 0L && System.currentTimeMillis() < end
        // The end instant is printed in UTC and cut at "T", so the expiry shown is that day's
        // date.
        if (active) setVipSubscribed(true, "7-Day Free VIP Trial", Instant.ofEpochMilli(end).toString().substringBefore("T"), saved = false)
        else if (start > 0L) _subscriptionStatus.value = "Trial ended"
        return active
    }

    fun triggerPaymentCelebration() {
        _showPaymentCelebration.value = true
    }

    fun dismissPaymentCelebration() {
        _showPaymentCelebration.value = false
    }

    // VIP: prices and the plan, payment (wallet order and TrxID, crypto, promo), subscription and invoices,
    // rewards and referrals. The payment server is BuildConfig.PAYMENT_URL.
    internal val _vipSalePrice = MutableStateFlow(prefs.getString("vip_sale_price", "") ?: "")
    val vipSalePrice: StateFlow<String> = _vipSalePrice.asStateFlow()
    internal val _vipOriginalPrice = MutableStateFlow(prefs.getString("vip_original_price", "") ?: "")
    val vipOriginalPrice: StateFlow<String> = _vipOriginalPrice.asStateFlow()
    internal val _vipBillingDetail = MutableStateFlow(prefs.getString("vip_billing_detail", "") ?: "")
    val vipBillingDetail: StateFlow<String> = _vipBillingDetail.asStateFlow()
    internal val _vipDiscountTag = MutableStateFlow(prefs.getString("vip_discount_tag", "") ?: "")
    val vipDiscountTag: StateFlow<String> = _vipDiscountTag.asStateFlow()
    /** The one VIP plan, priced by the vip_pricing setting; none until a price is known. */
    val subscriptionPlans: StateFlow<List<SubscriptionPlan>> = combine(_vipSalePrice, _vipBillingDetail) { price, detail ->
        if (price.isBlank()) emptyList() else listOf(SubscriptionPlan("super_vip", "Super VIP", price, detail, emptyList()))
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    internal val _isPaymentProcessing = MutableStateFlow(false)
    val isPaymentProcessing: StateFlow<Boolean> = _isPaymentProcessing.asStateFlow()
    internal val _paymentStatusMessage = MutableStateFlow<String?>(null)
    val paymentStatusMessage: StateFlow<String?> = _paymentStatusMessage.asStateFlow()
    /**
     * Starts from the seeded VIP flag, which is declared above, so it is already set when this
     * line runs.
     */
    internal val _subscriptionStatus = MutableStateFlow(if (_isVipUser.value) "Active" else "Inactive")
    val subscriptionStatus: StateFlow<String> = _subscriptionStatus.asStateFlow()
    internal val _userActivePlan = MutableStateFlow<SubscriptionPlan?>(null)
    val userActivePlan: StateFlow<SubscriptionPlan?> = _userActivePlan.asStateFlow()
    internal val _invoices = MutableStateFlow<List<InvoiceRecord>>(emptyList())
    val invoices: StateFlow<List<InvoiceRecord>> = _invoices.asStateFlow()
    private val _selectedPlan = MutableStateFlow<SubscriptionPlan?>(null)
    val selectedPlan: StateFlow<SubscriptionPlan?> = _selectedPlan.asStateFlow()
    internal val _userRewardPoints = MutableStateFlow(0)
    val userRewardPoints: StateFlow<Int> = _userRewardPoints.asStateFlow()
    internal val _referralsList = MutableStateFlow<List<SupabaseReferral>>(emptyList())
    val referralsList: StateFlow<List<SupabaseReferral>> = _referralsList.asStateFlow()
    /** A user's referral code is their short public id. */
    internal val _referralCode: StateFlow<String> get() = _userShortUid
    private val _referralCodeError = MutableStateFlow<String?>(null)
    val referralCodeError: StateFlow<String?> = _referralCodeError.asStateFlow()

    /** Cached prices show at once; the vip_pricing row of system_settings then replaces and re-caches them. */
    fun loadVipPricing() {
        // The cached values are re-applied through the same setter path before the network read.
        applyCachedVipPricing(_vipSalePrice.value, _vipOriginalPrice.value, _vipBillingDetail.value, _vipDiscountTag.value)
        viewModelScope.launch {
            try {
                // No vip_pricing row: the cached prices stay as they are.
                val row = supabase.postgrest.from("system_settings").select { filter { eq("key", "vip_pricing") } }
                    .decodeList<SupabaseSystemSetting>().firstOrNull() ?: return@launch
                applyVipPricingFromDatabase(row.sale_price, row.original_price, row.billing_detail, row.discount_tag)
                // The flows, after applyVipPricingFromDatabase, are cached rather than the raw
                // row, so the cache holds what is shown.
                prefs.edit().putString("vip_sale_price", _vipSalePrice.value).putString("vip_original_price", _vipOriginalPrice.value)
                    .putString("vip_billing_detail", _vipBillingDetail.value).putString("vip_discount_tag", _vipDiscountTag.value).apply()
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "VIP pricing not loaded: ${e.message}")
            }
        }
    }

    fun selectPlanForPayment(plan: SubscriptionPlan) {
        // The chosen plan is kept for the payment screen, which is then opened.
        _selectedPlan.value = plan
        navigateTo(AppDestination.PAYMENT_GATEWAY)
    }

    /** POSTs [payload] (or GETs without one) to the payment server; the handlers read the response and its JSON. */
    private suspend fun paymentCall(path: String, payload: JSONObject? = null): Pair<okhttp3.Response, JSONObject> = withContext(Dispatchers.IO) {
        // The builder defaults to GET; post is added only when a payload is given. Paths are
        // appended to the payment URL without a slash, so they must start with "/".
        val request = Request.Builder().url("${BuildConfig.PAYMENT_URL.trimEnd('/')}$path")
        payload?.let { request.post(RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), it.toString())) }
        // The body is parsed inside use, blank as "{}". The response comes back already closed, so
        // handlers may read its code but not its body.
        gatewayHttpClient.newCall(request.build()).execute().use { it to JSONObject(it.body.string().ifBlank { "{}" }) }
    }

    private fun startPayment() {
        _isPaymentProcessing.value = true
        // Callers set this before their launch, so the processing state shows at once.
        _paymentStatusMessage.value = "Processing payment..."
    }

    fun createSwapnoPayOrder(plan: SubscriptionPlan, paymentMethod: String, onSuccess: (String, String) -> Unit, onError: (String) -> Unit) {
        startPayment()
        viewModelScope.launch {
            try {
                // user_id is effectiveUserId, which can be the last known id when the session is
                // gone.
                val (response, json) = paymentCall("/api/swapnopay/order", JSONObject().put("plan_id", plan.id).put("plan_name", plan.name)
                    .put("amount", plan.price).put("method", paymentMethod).put("user_id", effectiveUserId))
                val pUrl = json.optString("payment_url")
                // Completion and failure are callable objects given the parsed reply and the
                // callbacks.
                SwapnoPayOrderCompletion(this@StreamingViewModel, response, json, pUrl, json.optString("order_id"), plan, paymentMethod, onSuccess, pUrl, onError)()
            } catch (e: Exception) {
                SwapnoPayOrderFailure(this@StreamingViewModel, e, onError)()
            }
        }
    }

    /** Asks for the order's status every few seconds for ten minutes; a paid order completes the subscription. */
    fun pollOrderStatus(orderId: String, plan: SubscriptionPlan, paymentMethod: String, onCompleted: () -> Unit) {
        viewModelScope.launch {
            // 200 polls at 3 s intervals make 600 s, ten minutes. A failed poll gives null and
            // simply counts toward the limit.
            repeat(200) {
                delay(3_000)
                val status = runCatching { paymentCall("/api/swapnopay/order/$orderId").second.optString("status") }.getOrNull()
                // The first PAID, VERIFIED or SUCCESS status ends the loop and completes. If the
                // limit is reached nothing is reported, and the loop also ends when viewModelScope
                // is cleared.
                if (status in listOf("PAID", "VERIFIED", "SUCCESS")) return@launch pollOrderStatusCompletion(this@StreamingViewModel, plan, paymentMethod, onCompleted)
            }
        }
    }

    fun verifySwapnoPayTrx(tranId: String, plan: SubscriptionPlan, paymentMethod: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        startPayment()
        viewModelScope.launch {
            try {
                // The transaction id is trimmed before it is sent.
                val (response, json) = paymentCall("/api/swapnopay/verify", JSONObject().put("trx_id", tranId.trim()).put("amount", plan.price).put("method", paymentMethod))
                verifySwapnoPayResult(response, json.optString("status"), plan, paymentMethod, tranId, onSuccess, json, onError)
            } catch (e: Exception) {
                reportVerificationError(e, onError)
            }
        }
    }

    fun createCryptoInvoice(plan: SubscriptionPlan, onSuccess: (JSONObject) -> Unit, onError: (String) -> Unit) {
        startPayment()
        viewModelScope.launch {
            try {
                val (response, json) = paymentCall("/api/crypto/invoice", JSONObject().put("plan_id", plan.id).put("amount", plan.price).put("user_id", effectiveUserId))
                handleCryptoInvoiceResult(response, json, onSuccess, onError)
            } catch (e: Exception) {
                handleCryptoInvoiceError(e, onError)
            }
        }
    }

    fun verifyCryptoPayment(invoiceId: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        startPayment()
        viewModelScope.launch {
            try {
                val (response, json) = paymentCall("/api/crypto/verify", JSONObject().put("invoice_id", invoiceId))
                applyCryptoPaymentResult(response, json, onSuccess, onError)
            } catch (e: Exception) {
                reportCryptoVerificationFailure(onError, e)
            }
        }
    }

    /** onResult(valid, discount, final amount, message) with the promo server's answer. */
    fun validatePromoCode(code: String, amount: Double, onResult: (Boolean, Double, Double, String) -> Unit) {
        viewModelScope.launch {
            try {
                val (response, json) = paymentCall("/api/promo/validate", JSONObject().put("code", code.trim()).put("amount", amount))
                // Valid only when the call succeeded and the reply says valid. The final amount
                // defaults to the amount sent, and the message falls back to the detail field,
                // then "".
                deliverPromoResult(onResult, response.isSuccessful && json.optBoolean("valid"), json.optDouble("discount", 0.0),
                    json.optDouble("final_amount", amount), json.optString("message", json.optString("detail")))
            } catch (e: Exception) {
                reportPromoFailure(onResult, amount, e)
            }
        }
    }

    /** Ends the membership (a running trial too) here and on the profile row, then checks again so no earlier read of the row lands last. */
    fun cancelSubscription() {
        // The trial key is removed first so the trial path cannot grant VIP again.
        prefs.edit().remove("user_trial_start_epoch_$effectiveUserId").apply()
        // Cancelling a check still in flight keeps it from reapplying VIP after the local state is
        // cleared.
        vipCheck?.cancel()
        setVipSubscribed(false)
        _subscriptionStatus.value = "Cancelled"
        _userActivePlan.value = null
        launchForUser { user ->
            try {
                // is_vip and vip_expires_at are cleared on the profile row of the user.
                supabase.postgrest.from("profiles").update({ set("is_vip", false); set("vip_expires_at", null as String?) }) { filter { eq("id", user.id) } }
                // The new check starts after the row update, so it reads the cleared row.
                checkUserVipSubscription()
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Cancellation not stored: ${e.message}")
            }
        }
    }

    /**
     * Delegates to the setter that holds the default welcome points.
     */
    fun applyWelcomeReward() = setDefaultRewardPoints()
    fun applyTotalPoints(totalPoints: Int) = setRewardPoints(totalPoints)

    /** The referrals list; ten accepted referrals earn the free month unless a plan was paid. */
    fun applyReferrals(referrals: List<SupabaseReferral>) {
        setReferrals(referrals)
        // Example: 10 accepted referrals and no active plan grant the free month; 9 accepted, or
        // any active plan, do not.
        if (referrals.count { it.status == "accepted" } >= 10 && _userActivePlan.value == null) grantReferralVip()
    }

    // One load after another: two at once would both find no events and seed the welcome bonus twice.
    private val rewardsLoadLock = kotlinx.coroutines.sync.Mutex()
    fun loadRewardsAndReferrals() {
        // The lock is held for the whole suspend load, so a second call waits for the first
        // instead of running beside it.
        launchForUser { rewardsLoadLock.withLock { loadRewardsAndReferrals(it) } }
    }

    /** Invites [email] with the user's referral code; [onFailed] gets it back when it was not stored. */
    fun sendReferralInvitation(email: String, onFailed: (String) -> Unit = {}) {
        // The email is trimmed for the insert; onFailed gets the original text.
        launchForUser { try { sendReferralInvitationInSupabase(it, email.trim()) } catch (e: Exception) { onFailed(email) } }
    }

    fun deductRewardPoints(points: Int) {
        // Dropped without a signed-in user.
        launchForUser { deductRewardPoints(it, points) }
    }

    // PlayTube: the video on screen and the lists it is looked up in
    internal val _youtubeHomeVideos = MutableStateFlow<List<PlayTubeVideo>>(emptyList())
    val youtubeHomeVideos: StateFlow<List<PlayTubeVideo>> = _youtubeHomeVideos.asStateFlow()
    internal val _youtubeSearchResults = MutableStateFlow<List<PlayTubeVideo>>(emptyList())
    val youtubeSearchResults: StateFlow<List<PlayTubeVideo>> = _youtubeSearchResults.asStateFlow()
    private val _playTubeCurrentVideo = MutableStateFlow<PlayTubeVideo?>(null)
    val playTubeCurrentVideo: StateFlow<PlayTubeVideo?> = _playTubeCurrentVideo.asStateFlow()
    internal val _playTubeIsPlaying = MutableStateFlow(false)
    val playTubeIsPlaying: StateFlow<Boolean> = _playTubeIsPlaying.asStateFlow()
    private val _playTubeTab = MutableStateFlow("Home")
    val playTubeTab: StateFlow<String> = _playTubeTab.asStateFlow()

    fun selectPlayTubeVideo(video: PlayTubeVideo?) {
        // Playing is true exactly when a video is selected; selecting null stops it.
        _playTubeCurrentVideo.value = video
        _playTubeIsPlaying.value = video != null
        // PlayTube: a chosen video leaves the channel page and loads its related videos and comments
        if (video != null) {
            // The channel page closes, and old related videos and comments are emptied so they
            // never show under the new video.
            _playTubeChannel.value = null
            _playTubeRelatedVideos.value = emptyList()
            _playTubeComments.value = emptyList()
            // The details load on IO after the lists are cleared.
            viewModelScope.launch(Dispatchers.IO) { loadPlayTubeDetails(video.id) }
        }
    }

    fun togglePlayTubeTab(tab: String) {
        _playTubeTab.value = tab
    }

    // PlayTube: home, search, the video page's lists, the channel page, the instances, background playback
    private val _playTubeSearchQuery = MutableStateFlow("")
    val playTubeSearchQuery: StateFlow<String> = _playTubeSearchQuery.asStateFlow()
    private val _youtubeSearchActive = MutableStateFlow(false)
    val youtubeSearchActive: StateFlow<Boolean> = _youtubeSearchActive.asStateFlow()
    internal val _playTubeRelatedVideos = MutableStateFlow<List<PlayTubeVideo>>(emptyList())
    val playTubeRelatedVideos: StateFlow<List<PlayTubeVideo>> = _playTubeRelatedVideos.asStateFlow()
    internal val _playTubeComments = MutableStateFlow<List<PlayTubeComment>>(emptyList())
    val playTubeComments: StateFlow<List<PlayTubeComment>> = _playTubeComments.asStateFlow()
    private val _playTubeChannel = MutableStateFlow<PlayTubeChannel?>(null)
    val playTubeChannel: StateFlow<PlayTubeChannel?> = _playTubeChannel.asStateFlow()
    private val _playTubeChannelVideos = MutableStateFlow<List<PlayTubeVideo>>(emptyList())
    val playTubeChannelVideos: StateFlow<List<PlayTubeVideo>> = _playTubeChannelVideos.asStateFlow()
    private val _playTubeChannelShorts = MutableStateFlow<List<PlayTubeVideo>>(emptyList())
    val playTubeChannelShorts: StateFlow<List<PlayTubeVideo>> = _playTubeChannelShorts.asStateFlow()
    private val _playTubeInstances = MutableStateFlow<List<InvidiousInstanceStatus>>(emptyList())
    val playTubeInstances: StateFlow<List<InvidiousInstanceStatus>> = _playTubeInstances.asStateFlow()
    private val _playTubePreferredInstance = MutableStateFlow(InvidiousService.preferredInstance)
    val playTubePreferredInstance: StateFlow<String?> = _playTubePreferredInstance.asStateFlow()

    /** The built-in catalogue, shown when no source answers. */
    val curatedHomeFallback: List<PlayTubeVideo> get() = PlayTubeDatabase.videos

    /**
     * Returns the shorts already fetched; nothing is loaded here.
     */
    fun getAuthenticShortVideos(): List<PlayTubeVideo> = _youtubeShorts.value

    /** Home: the gateway's /api/playtube videos and the video-API trending list, else the built-in catalogue. */
    fun loadPlayTubeHome() {
        viewModelScope.launch {
            _youtubeHomeVideos.value = withContext(Dispatchers.IO) {
                // A gateway loader result of null counts as empty.
                val gateway = YouTubeHomeGatewayVideos(this@StreamingViewModel).load().orEmpty()
                // A failed trending fetch counts as empty. The list is curated, then gateway, then
                // trending; distinctBy keeps the first copy, so curated entries win on duplicates.
                // The built-in catalogue shows only when all three are empty.
                val trending = try { fetchYouTubeHomeTrending() } catch (e: Exception) { emptyList() }
                (curatedPlaylistVideos() + gateway + trending).distinctBy { it.id }.ifEmpty { curatedHomeFallback }
            }
        }
    }

    fun updatePlayTubeSearchQuery(query: String) {
        _playTubeSearchQuery.value = query
    }

    /** Turning search on searches the current query: the gateway first, then the video-API instances. */
    fun setYoutubeSearchActive(active: Boolean) {
        _youtubeSearchActive.value = active
        // Turning search off keeps the last results in place.
        if (!active) return
        // The query is captured before launch, so typing afterwards does not change the running
        // search.
        val query = _playTubeSearchQuery.value.trim()
        viewModelScope.launch {
            _youtubeSearchResults.value = withContext(Dispatchers.IO) {
                // A null from the gateway task switches to the instance search; an exception there
                // gives an empty list. An empty list from the gateway is kept as the result.
                SearchYouTubeGatewayVideosTask(this@StreamingViewModel, query)()
                    ?: try { SearchYouTubeResultsTask(query)() } catch (e: Exception) { emptyList() }
            }
        }
    }

    /** The channel page: its videos among those known and the instances' search for its name, and its shorts. */
    fun openPlayTubeChannel(channelId: String, name: String, avatar: String, subscriberCount: String) {
        val creator = PlayTubeDatabase.creators.find { it.id == channelId }
        // The built-in creator's subscriber count and bio win over the values passed in.
        _playTubeChannel.value = PlayTubeChannel(channelId, name, avatar, creator?.subscriberCount ?: subscriberCount, creator?.bio.orEmpty())
        _playTubeChannelVideos.value = emptyList()
        _playTubeChannelShorts.value = emptyList()
        // The known videos are captured before the search, so lists that load meanwhile are not
        // included.
        val known = _youtubeSearchResults.value + _youtubeHomeVideos.value + _playTubeRelatedVideos.value + curatedHomeFallback
        viewModelScope.launch {
            val searched = withContext(Dispatchers.IO) { try { InvidiousService.search(name) } catch (e: Exception) { emptyList() } }
            // Known videos come first, so distinctBy keeps them over search copies; only videos of
            // this channelId remain.
            _playTubeChannelVideos.value = (known + searched).distinctBy { it.id }.filter { it.channelId == channelId }
            val shorts = withContext(Dispatchers.IO) { try { fetchYouTubeInvidiousShorts() } catch (e: Exception) { emptyList() } }
            // Shorts come from the instances' shorts feed, narrowed to this channel.
            _playTubeChannelShorts.value = shorts.filter { it.channelId == channelId }
        }
    }

    fun closePlayTubeChannel() {
        _playTubeChannel.value = null
    }

    /** The next video after the current one in the related list (else the home list). */
    fun playNextPlayTubeVideo() {
        val list = _playTubeRelatedVideos.value.ifEmpty { _youtubeHomeVideos.value }
        // indexOfFirst gives -1 when the current video is missing, so +1 plays the first one. At
        // the end of the list getOrNull gives null and nothing happens. Example: [a, b, c] with b
        // playing moves to c; with c playing nothing changes.
        val next = list.getOrNull(list.indexOfFirst { it.id == _playTubeCurrentVideo.value?.id } + 1) ?: return
        selectPlayTubeVideo(next)
    }

    fun selectPreferredInstance(url: String) {
        // The service setting and the flow change together, so requests and the UI agree.
        InvidiousService.preferredInstance = url
        _playTubePreferredInstance.value = url
    }

    /** Syncs the gateway's instance list, times each instance and makes the fastest healthy one preferred. */
    fun checkPlayTubeInstances() {
        viewModelScope.launch {
            val statuses = withContext(Dispatchers.IO) {
                // The sync runs before the list is read, so instances added by the gateway are
                // timed too.
                InvidiousService.syncWithGatewayConfig(gatewayBaseUrl)
                InvidiousService.instances.map { InvidiousInstanceStatus(it, it in InvidiousService.customInstances, InvidiousService.checkInstanceHealth(it)) }
            }
            _playTubeInstances.value = statuses
            // A negative latency marks a failed check and is excluded. With no healthy instance
            // the preference stays as it was.
            statuses.filter { it.latencyMs >= 0 }.minByOrNull { it.latencyMs }?.let { applyFastestInstance(it) }
        }
    }

    // PlayTube: my playlists (Supabase playlists and playlist_items)
    internal val _supabasePlaylists = MutableStateFlow<List<SupabaseUserPlaylist>>(emptyList())
    internal val _playTubePlaylists = MutableStateFlow<List<PlayTubePlaylist>>(emptyList())
    val playTubePlaylists: StateFlow<List<PlayTubePlaylist>> = _playTubePlaylists.asStateFlow()
    internal val _playlistItemsByPlaylistId = MutableStateFlow<Map<String, List<SupabasePlaylistItem>>>(emptyMap())

    /**
     * Dropped without a signed-in user.
     */
    fun loadPlayTubePlaylists() = launchForUser { loadUserPlaylistsFromSupabase(it, this) }

    fun createUserPlaylist(name: String, description: String) = launchForUser { createUserPlaylistInSupabase(it, name, description) }

    internal fun addPlaylistOnMain(created: SupabaseUserPlaylist) = appendCreatedPlaylist(this, created)

    /** A playlist Supabase did not take is kept on this device. */
    internal fun reportPlaylistFailure(name: String, description: String) = createPlaylistLocally(this, name, description)

    fun createPlayTubePlaylist(name: String, description: String) {
        // Changes memory only; the Supabase counterpart is createUserPlaylist.
        _playTubePlaylists.value = _playTubePlaylists.value + PlayTubePlaylist(name = name, description = description)
    }

    fun renameUserPlaylist(playlistId: String, newName: String) {
        viewModelScope.launch { renameUserPlaylistInSupabase(newName, playlistId) }
    }

    fun renamePlayTubePlaylist(playlistId: String, newName: String) {
        // Memory only; renameUserPlaylist writes the stored row.
        _playTubePlaylists.value = _playTubePlaylists.value.map { if (it.id == playlistId) it.copy(name = newName) else it }
    }

    fun deleteUserPlaylist(playlistId: String) {
        viewModelScope.launch { DeleteUserPlaylistInSupabaseTask(this@StreamingViewModel, playlistId)() }
    }

    fun deletePlayTubePlaylist(playlistId: String) {
        // Memory only; deleteUserPlaylist removes the stored one.
        _playTubePlaylists.value = _playTubePlaylists.value.filter { it.id != playlistId }
    }

    /** Adds a `playlist_items` row at the end of the playlist, then the video to the list shown. */
    fun addVideoToPlayTubePlaylist(playlistId: String, videoId: String) {
        // An unknown playlist, or a video it already holds, writes nothing.
        val playlist = _playTubePlaylists.value.find { it.id == playlistId } ?: return
        if (videoId in playlist.videoIds) return
        viewModelScope.launch {
            try {
                supabase.postgrest.from("playlist_items").insert(kotlinx.serialization.json.buildJsonObject {
                    put("playlist_id", kotlinx.serialization.json.JsonPrimitive(playlistId))
                    put("video_id", kotlinx.serialization.json.JsonPrimitive(videoId))
                    // position is the current count, so the video goes at the 0-based end: a
                    // playlist of 3 videos gets position 3.
                    put("position", kotlinx.serialization.json.JsonPrimitive(playlist.videoIds.size))
                })
            } catch (e: Exception) {
                Log.e("Supabase", "Failed to add video to playlist in Supabase", e)
            }
            // The shown list is updated after the insert attempt, whatever its outcome.
            _playTubePlaylists.value = _playTubePlaylists.value.map { if (it.id == playlistId) it.copy(videoIds = it.videoIds + videoId) else it }
        }
    }

    fun removeVideoFromPlayTubePlaylist(playlistId: String, videoId: String) {
        viewModelScope.launch { removeVideoFromUserPlaylistInSupabase(playlistId, videoId) }
    }

    // PlayTube: bookmarked videos and the playlists saved offline, listed on the offline page
    private val _playTubeBookmarks = MutableStateFlow<List<PlayTubeVideo>>(emptyList())
    val playTubeBookmarks: StateFlow<List<PlayTubeVideo>> = _playTubeBookmarks.asStateFlow()
    private val _playTubeSavedPlaylistIds = MutableStateFlow<Set<String>>(emptySet())
    val playTubeSavedPlaylistIds: StateFlow<Set<String>> = _playTubeSavedPlaylistIds.asStateFlow()

    fun togglePlayTubeBookmark(videoId: String) {
        val bookmarks = _playTubeBookmarks.value
        // Present: the bookmark is removed.
        if (bookmarks.any { it.id == videoId }) {
            _playTubeBookmarks.value = bookmarks.filter { it.id != videoId }
            return
        }
        val known = listOfNotNull(_playTubeCurrentVideo.value) + _youtubeHomeVideos.value + _youtubeSearchResults.value + _playTubeRelatedVideos.value + curatedHomeFallback
        // Adding needs the full video, found in the loaded lists with the current video first; an
        // id found nowhere is ignored. Bookmarks are kept in memory only, not in the preferences.
        known.find { it.id == videoId }?.let { _playTubeBookmarks.value = bookmarks + it }
    }

    fun togglePlayTubePlaylistBookmark(playlistId: String) {
        val saved = _playTubeSavedPlaylistIds.value
        // Toggles the id in or out of the saved set.
        _playTubeSavedPlaylistIds.value = if (playlistId in saved) saved - playlistId else saved + playlistId
    }

    // PlayTube: admin-curated sources (their API key) and playlists (youtube_playlists), loaded after sign-in
    internal val _youtubePlaylists = MutableStateFlow<List<SupabaseYouTubePlaylistItem>>(emptyList())
    val youtubePlaylists: StateFlow<List<SupabaseYouTubePlaylistItem>> = _youtubePlaylists.asStateFlow()

    /** The API key of the enabled curated sources, the primary one first. */
    val youTubeApiKey: String?
        get() = _youtubeSources.value.filter { it.is_enabled && !it.api_key.isNullOrBlank() }.sortedByDescending { it.is_primary }.firstOrNull()?.api_key

    /** The curated playlists' videos, by position, for the top of the home list. */
    private fun curatedPlaylistVideos(): List<PlayTubeVideo> = _youtubePlaylists.value.sortedBy { it.position }.map {
        // Curated entries are ordered by position; channel, duration and video URL are left empty,
        // and the category is always "Curated".
        PlayTubeVideo(it.video_id, it.title.orEmpty(), "", description = it.description.orEmpty(), viewCount = "", duration = "",
            uploadTime = it.published_at.orEmpty(), videoUrl = "", category = "Curated", thumbnailUrl = it.thumbnail_url)
    }

    internal fun onVideoRemovedFromUserPlaylist(playlistId: String, videoId: String) {
        _playTubePlaylists.value = _playTubePlaylists.value.map { if (it.id == playlistId) it.copy(videoIds = it.videoIds - videoId) else it }
    }

    internal fun onRemoveVideoFromUserPlaylistFailed(playlistId: String, videoId: String) {
        Log.w("StreamingViewModel", "Video $videoId stays in playlist $playlistId")
    }

    init {
        // The background service follows the video on screen; its notification actions come back as commands
        viewModelScope.launch { combine(_playTubeCurrentVideo, _playTubeIsPlaying, VideoFlagPair()).collect(PlaybackServiceCollector(this@StreamingViewModel, kotlin.jvm.internal.Ref.BooleanRef())) }
        // Commands from the service's notification come back through the command collector.
        viewModelScope.launch { PlayTubeBackgroundService.serviceActions.collect(PlayTubeCommandCollector(this@StreamingViewModel)) }
    }

    // Friends and calls
    internal val _socialActivityFeed = MutableStateFlow<List<SocialActivityFeedItem>>(emptyList())
    val socialActivityFeed: StateFlow<List<SocialActivityFeedItem>> = _socialActivityFeed.asStateFlow()

    /** "just now", "5m ago", "3h ago", "2d ago" for an ISO-8601 time; "" when it can't be read. */
    fun formatTimeAgo(isoTime: String?): String {
        // A null time or one Instant.parse rejects gives "".
        val then = try { Instant.parse(isoTime ?: return "") } catch (e: Exception) { return "" }
        // Whole minutes, rounded toward zero. A future time gives a negative count, which shows
        // "just now".
        val minutes = java.time.Duration.between(then, Instant.now()).toMinutes()
        return when {
            minutes < 1 -> "just now"
            minutes < 60 -> "${minutes}m ago"
            // Examples: 150 minutes gives "2h ago"; 3,000 minutes gives "2d ago", since integer
            // division drops the rest.
            minutes < 24 * 60 -> "${minutes / 60}h ago"
            else -> "${minutes / (24 * 60)}d ago"
        }
    }

    fun loadSocialNetwork() {
        // The activity feed loads in its own launch, beside the friends load below.
        launchForUser { loadSocialActivityFeed(this, it) }
        // Friends: accepted friends on either side, requests sent to me, the people to search from
        launchForUser { user ->
            try {
                val relations = supabase.postgrest.from("friendships").select {
                    filter { or { eq("profile_id", user.id); eq("friend_profile_id", user.id) } }
                }.decodeList<SupabaseFriendship>()
                // Every profile is read, to serve both the friend lists and the people search.
                val profiles = supabase.postgrest.from("profiles").select().decodeList<DbProfile>()
                val accepted = relations.filter { it.status == "accepted" }
                // For an accepted row the friend is whichever side is not me.
                val friendIds = accepted.map { if (it.profile_id == user.id) it.friend_profile_id else it.profile_id }
                val requesterIds = relations.filter { it.status == "pending" && it.friend_profile_id == user.id }.map { it.profile_id }
                applySocialNetwork(this, profiles.filter { it.id in friendIds }, accepted, profiles.filter { it.id in requesterIds }, profiles, user.id)
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Social network not loaded: ${e.message}")
            }
        }
    }

    // Friends: people search, requests, direct messages
    internal val _friendRequests = MutableStateFlow<List<DbProfile>>(emptyList())
    val friendRequests: StateFlow<List<DbProfile>> = _friendRequests.asStateFlow()
    internal val _allProfilesSearch = MutableStateFlow<List<DbProfile>>(emptyList())
    val allProfilesSearch: StateFlow<List<DbProfile>> = _allProfilesSearch.asStateFlow()
    internal val _messengerMessages = MutableStateFlow<Map<String, List<ChatMessage>>>(emptyMap())
    val messengerMessages: StateFlow<Map<String, List<ChatMessage>>> = _messengerMessages.asStateFlow()

    suspend fun updateSearchResults(filtered: List<DbProfile>) = searchProfilesUpdate(this, filtered)

    /**
     * Dropped without a signed-in user.
     */
    fun searchProfiles(query: String) = launchForUser { SearchProfilesTask(query, it.id, this)() }

    fun addFriend(targetProfileId: String) = launchForUser { sendFriendRequest(it.id, targetProfileId, null) }

    fun acceptFriend(senderProfileId: String) = launchForUser { acceptFriendRequest(senderProfileId, it.id, this) {} }

    /** The pending request from [senderProfileId] becomes declined; the lists reload. */
    fun declineFriend(senderProfileId: String) = launchForUser { user ->
        try {
            // Only a still-pending request from that sender to me changes; the status filter
            // leaves accepted rows alone.
            supabase.postgrest.from("friendships").update(mapOf("status" to "declined")) {
                filter { eq("profile_id", senderProfileId); eq("friend_profile_id", user.id); eq("status", "pending") }
            }
            // loadSocialNetwork launches its own work; this call does not wait for it.
            loadSocialNetwork()
        } catch (e: Exception) {
            Log.w("StreamingViewModel", "Friend request not declined: ${e.message}")
        }
    }

    /** Two friends' messages live in one co-watch message room, the same id from either side. */
    private fun directMessageRoomId(a: String, b: String) = "dm_" + listOf(a, b).sorted().joinToString("_")

    fun loadMessengerMessages(friendId: String) = launchForUser { user ->
        try {
            val rows = supabase.postgrest.from("co_watch_messages").select {
                // The room id sorts the two ids, so both sides reach the same room: ids "b" and
                // "a" give "dm_a_b" from either side.
                filter { eq("room_id", directMessageRoomId(user.id, friendId)) }
            }.decodeList<SupabaseCoWatchMessage>().sortedBy { it.created_at }
            applyMessengerMessages(this, friendId, rows.map {
                // A row without an id gets a random one, so it is distinct on every load.
                ChatMessage(id = it.id ?: java.util.UUID.randomUUID().toString(), text = it.message, isSenderUser = it.profile_id == user.id, userProfileId = it.profile_id)
            })
        } catch (e: Exception) {
            Log.w("Messenger", "Messages not loaded: ${e.message}")
        }
    }

    /** Sends [text] to [friendId]; [onFailed] gets it back when it was not stored. */
    fun sendMessengerMessage(friendId: String, text: String, onFailed: (String) -> Unit = {}) = launchForUser { user ->
        val trimmed = text.trim()
        // Text that is blank after trimming is dropped.
        if (trimmed.isEmpty()) return@launchForUser
        try {
            // The trimmed text is sent; on failure onFailed gets the original text.
            SendMessengerMessageWork(directMessageRoomId(user.id, friendId), user.id, trimmed, this, friendId, effectiveUserName).run()
        } catch (e: Exception) {
            onFailed(text)
        }
        // The conversation reloads after success and failure alike.
        loadMessengerMessages(friendId)
    }

    // Co-watch rooms: my rooms, the open room, its chat
    internal val _coWatchRooms = MutableStateFlow<List<CoWatchRoom>>(emptyList())
    val coWatchRooms: StateFlow<List<CoWatchRoom>> = _coWatchRooms.asStateFlow()
    internal val _activeCoWatchRoom = MutableStateFlow<CoWatchRoom?>(null)
    val activeCoWatchRoom: StateFlow<CoWatchRoom?> = _activeCoWatchRoom.asStateFlow()
    internal val _incomingCallRoom = MutableStateFlow<CoWatchRoom?>(null)
    val incomingCallRoom: StateFlow<CoWatchRoom?> = _incomingCallRoom.asStateFlow()
    internal val _coWatchMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val coWatchMessages: StateFlow<List<ChatMessage>> = _coWatchMessages.asStateFlow()
    internal val _activeRoomMembersCount = MutableStateFlow(1)
    val activeRoomMembersCount: StateFlow<Int> = _activeRoomMembersCount.asStateFlow()

    fun loadCoWatchRoomsFromSupabase() = launchForUser { loadCoWatchRoomsFromSupabase(it, this, emptyList()) }

    fun loadCoWatchMessages() {
        // Without an open room nothing loads.
        val room = _activeCoWatchRoom.value ?: return
        launchForUser { loadCoWatchMessagesFromSupabase(it, room.id) }
    }

    /** A new room on [mediaTitle] that opens at once; [invitedUser] gets the invite. */
    fun createCoWatchRoom(
        roomName: String, mediaType: String, mediaTitle: String, mediaId: String, mediaDuration: String = "2h 15m",
        mediaColorHex: String = "#E50914", streamUrl: String = "", invitedUser: SocialActiveUser = SocialActiveUser(), isPrivate: Boolean = false
    ) = launchForUser { user ->
        val room = CoWatchRoom(
            id = "cowatch_" + java.util.UUID.randomUUID().toString().take(8), roomName = roomName.ifBlank { mediaTitle },
            mediaType = mediaType, mediaTitle = mediaTitle, mediaId = mediaId, mediaDuration = mediaDuration, mediaColorHex = mediaColorHex,
            streamUrl = streamUrl, creatorName = effectiveUserName, creatorUid = user.id, invitedUser = invitedUser, status = "ACTIVE",
            isPlaying = true, isPrivate = isPrivate
        )
        // Optimistic: the room is listed first, opened and its chat emptied before it is stored.
        // Its id is "cowatch_" and the first 8 characters of a random UUID, and a blank room name
        // takes the media title.
        _coWatchRooms.value = listOf(room) + _coWatchRooms.value
        _activeCoWatchRoom.value = room
        _coWatchMessages.value = emptyList()
        try {
            CoWatchRoomSync(mediaType, mediaTitle, mediaId, mediaDuration, mediaColorHex, invitedUser, "", false, isPrivate, streamUrl,
                room.id, user, room.roomName, this, effectiveUserName, effectiveUserId).sync()
        } catch (e: Exception) {
            // A room that could not be stored is withdrawn
            _coWatchRooms.value = _coWatchRooms.value.filter { it.id != room.id }
            // The open room is cleared only if it is still this one; the user may have opened
            // another meanwhile.
            if (_activeCoWatchRoom.value?.id == room.id) _activeCoWatchRoom.value = null
            return@launchForUser
        }
        // The chat is loaded only after a successful sync.
        loadCoWatchMessagesFromSupabase(user, room.id)
    }

    fun joinCoWatchRoomByCode(code: String, onResult: (Boolean, String?) -> Unit) {
        val clean = code.trim()
        // A blank code is ignored without calling back.
        if (clean.isEmpty()) return
        // Both the whole code and the code without a "cowatch_" prefix are passed, so a code typed
        // with or without it can match.
        viewModelScope.launch { joinCoWatchRoomByCode(clean, clean.removePrefix("cowatch_"), this@StreamingViewModel, onResult) }
    }

    /** Opens [room] as a member: a membership row for me unless I hold one, then its chat. */
    fun joinExistingCoWatchRoom(room: CoWatchRoom) {
        // The room opens at once with an empty chat, before any membership is written.
        _activeCoWatchRoom.value = room
        _coWatchMessages.value = emptyList()
        launchForUser { user ->
            try {
                val mine = supabase.postgrest.from("co_watch_members").select {
                    filter { eq("room_id", room.id); eq("profile_id", user.id) }
                }.decodeList<SupabaseCoWatchMember>().filter { it.left_at == null }
                // Only memberships without left_at count, so someone who left earlier gets a new
                // row on rejoining.
                if (mine.isEmpty()) supabase.postgrest.from("co_watch_members").insert(SupabaseCoWatchMember(room_id = room.id, profile_id = user.id))
                logSocialActivityToSupabase("joined_room", roomId = room.id)
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Room membership not written: ${e.message}")
            }
            // The chat reloads whether or not the membership was written.
            loadCoWatchMessagesFromSupabase(user, room.id)
        }
    }

    /** Sends [text] to the open room's chat; [onFailed] gets it back when it was not stored. */
    fun sendCoWatchMessage(text: String, onFailed: (String) -> Unit = {}) {
        val room = _activeCoWatchRoom.value ?: return
        // Blank text is ignored; non-blank text is sent trimmed.
        if (text.isBlank()) return
        launchForUser {
            try { sendCoWatchMessageInSupabase(it, room, text.trim()) } catch (e: Exception) { onFailed(text) }
            loadCoWatchMessagesFromSupabase(it, room.id)
        }
    }

    fun toggleCoWatchPlayPause() {
        val room = _activeCoWatchRoom.value ?: return
        _activeCoWatchRoom.value = room.copy(isPlaying = !room.isPlaying)
        // room is the state before the flip, so !room.isPlaying is the new state, and the label
        // names the action just taken: a playing room sends false with "Paused".
        launchForUser { toggleCoWatchPlayPauseInSupabase(!room.isPlaying, room, it, if (room.isPlaying) "Paused" else "Played"); loadCoWatchMessagesFromSupabase(it, room.id) }
    }

    fun seekCoWatch(progress: Float, positionText: String) {
        val room = _activeCoWatchRoom.value ?: return
        // Shown locally at once; the stored position follows in the launched write.
        _activeCoWatchRoom.value = room.copy(playbackProgress = progress, currentPlaybackPosition = positionText)
        viewModelScope.launch { seekCoWatchPositionInSupabase(progress, positionText, room) }
    }

    fun switchCoWatchMedia(candidate: CoWatchSearchCandidate) {
        val room = _activeCoWatchRoom.value ?: return
        launchForUser {
            // After the switch both the rooms and the chat reload, so the new media and its
            // message show.
            switchCoWatchMedia(candidate.mediaType, candidate.title, candidate.mediaId, candidate.duration, candidate.colorHex, room, candidate.streamUrl, it)
            loadCoWatchRoomsFromSupabase(it, this, emptyList()); loadCoWatchMessagesFromSupabase(it, room.id)
        }
    }

    /** Rewrites the open room's stored metadata with [change]; the rooms reload after. */
    private fun updateCoWatchMetadata(change: (CoWatchRoomMetadata) -> CoWatchRoomMetadata) {
        // Without an open room nothing is written.
        val room = _activeCoWatchRoom.value ?: return
        launchForUser { user ->
            try {
                // Unknown keys in the stored metadata are ignored when it is read.
                val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
                val row = supabase.postgrest.from("co_watch_rooms").select { filter { eq("id", room.id) } }.decodeList<SupabaseCoWatchRoom>().firstOrNull()
                // The metadata lives as JSON in the row's description. A missing row or
                // description stops without writing; text that is not valid metadata throws into
                // the catch.
                val meta = row?.description?.let { json.decodeFromString(CoWatchRoomMetadata.serializer(), it) } ?: return@launchForUser
                // Read-modify-write: the whole metadata is re-encoded with the change applied and
                // written back to the same row.
                supabase.postgrest.from("co_watch_rooms").update(row.copy(description = json.encodeToString(CoWatchRoomMetadata.serializer(), change(meta)))) {
                    filter { eq("id", room.id) }
                }
                loadCoWatchRoomsFromSupabase(user, this, emptyList())
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Room queue not saved: ${e.message}")
            }
        }
    }

    /**
     * The adder is already listed as a voter, so an upvote from them later is refused.
     */
    fun addToCoWatchQueue(c: CoWatchSearchCandidate) = updateCoWatchMetadata { m ->
        m.copy(queue = m.queue + com.example.ui.screens.CoWatchQueueItem(title = c.title, mediaType = c.mediaType, duration = c.duration,
            addedBy = effectiveUserName, mediaId = c.mediaId, streamUrl = c.streamUrl, voters = listOf(effectiveUserId)))
    }

    /** One vote a member. */
    fun upvoteCoWatchQueueItem(id: String) = updateCoWatchMetadata { m ->
        val me = effectiveUserId
        // A member already in voters changes nothing; anyone else adds one upvote and joins
        // voters. Example: upvotes 2 with voters [a, b]; c votes, giving 3 and [a, b, c]; a voting
        // again leaves it unchanged.
        m.copy(queue = m.queue.map { if (it.id == id && me !in it.voters) it.copy(upvotes = it.upvotes + 1, voters = it.voters + me) else it })
    }

    /**
     * A queue item is turned into a search candidate so it goes through the same switch as a
     * search result.
     */
    fun playCoWatchQueueItem(item: com.example.ui.screens.CoWatchQueueItem) =
        switchCoWatchMedia(CoWatchSearchCandidate(item.mediaId, item.title, item.mediaType, duration = item.duration, streamUrl = item.streamUrl))

    fun transferCoWatchHost(newHostProfileId: String, newHostName: String) {
        val room = _activeCoWatchRoom.value ?: return
        launchForUser { transferCoWatchHostInSupabase(newHostProfileId, room, it, newHostName) }
    }

    fun inviteToCoWatchRoom(friend: DbProfile) {
        val room = _activeCoWatchRoom.value ?: return
        launchForUser {
            try {
                inviteAdditionalUserToRoom(room.id, friend.id, it, friend.full_name ?: "Friend")
            } catch (e: Exception) {
                // Cancellation is rethrown, so a cancelled scope stops instead of showing the
                // toast.
                if (e is kotlinx.coroutines.CancellationException) throw e
                android.widget.Toast.makeText(getApplication(), "Invite not sent", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun acceptCoWatchInvite(room: CoWatchRoom) {
        // The ringing state is cleared first, then the room opens with status ACTIVE and the
        // accept runs.
        _incomingCallRoom.value = null
        joinExistingCoWatchRoom(room.copy(status = "ACTIVE"))
        viewModelScope.launch { runAcceptIncomingCall(room, this@StreamingViewModel) }
    }

    fun declineCoWatchInvite(room: CoWatchRoom) {
        // Clears the ringing state before the decline is sent.
        _incomingCallRoom.value = null
        viewModelScope.launch { declineIncomingCall(room) }
    }

    /** Leaves the open room; its host ends it for everyone instead. */
    fun leaveCoWatchRoom(end: Boolean) {
        val room = _activeCoWatchRoom.value ?: return
        // The open room is cleared at once, so the UI leaves before the server answers.
        _activeCoWatchRoom.value = null
        // An ended room leaves my list: the list keeps my own rooms as they were when I made them
        if (end) _coWatchRooms.value = _coWatchRooms.value.filter { it.id != room.id }
        // The host's end and an ordinary member's exit are separate writes.
        launchForUser { if (end) endCoWatchRoomSupabase(room, it) else exitCoWatchActiveRoom(room, it) }
    }

    internal val _activeCallInvite = MutableStateFlow<CallInviteSession?>(null)
    val activeCallInvite: StateFlow<CallInviteSession?> = _activeCallInvite.asStateFlow()

    // Calls: answering an invite still ringing here (the notification's Answer, the hub's call window)
    fun acceptIncomingCallInvite(invite: CallInviteSession) {
        _activeCallInvite.value = invite.copy(status = "accepted")
        // The full-screen call activity answers before it opens the app; then nothing rings here any more.
        if (CallSignalingManager.incomingCall.value?.callId == invite.callId) {
            CallSignalingManager.acceptIncomingCall(getApplication(), invite, effectiveUserId, activeProfile.value?.name ?: "Friend")
        }
        // A co-watch video call opens the co-watch rooms sub-section of settings.
        if (invite.callType == "cowatch_video") navigateToSettingsSubSection("CO_WATCH_ROOMS")
    }

    // Calls: the accepted friends (either side of the friendship) a voice call can go to
    internal val _friendsList = MutableStateFlow<List<DbProfile>>(emptyList())
    val friendsList: StateFlow<List<DbProfile>> = _friendsList.asStateFlow()

    fun loadFriendsForCalls() = launchForUser { user ->
        try {
            val ids = supabase.postgrest.from("friendships").select {
                // Accepted friendships on either side; the other side's id is kept for each.
                filter { eq("status", "accepted"); or { eq("profile_id", user.id); eq("friend_profile_id", user.id) } }
            }.decodeList<SupabaseFriendship>().map { if (it.profile_id == user.id) it.friend_profile_id else it.profile_id }
            // An empty id list skips the profiles query and publishes an empty list.
            _friendsList.value = if (ids.isEmpty()) emptyList()
                else supabase.postgrest.from("profiles").select { filter { isIn("id", ids) } }.decodeList<DbProfile>()
        } catch (e: Exception) {
            Log.w("StreamingViewModel", "Friends not loaded: ${e.message}")
        }
    }

    fun callFriend(friend: DbProfile) {
        val me = activeProfile.value
        // Missing names fall back to "Friend" and a missing avatar to "".
        CallSignalingManager.startFriendAudioCall(getApplication(), effectiveUserId, me?.name ?: "Friend", me?.avatarUrl ?: "", friend.id, friend.full_name ?: "Friend")
    }

    /** The signed-in user's id, else the last known one. */
    val effectiveUserId: String
        @JvmName("effectiveUserIdValue") get() = supabase.auth.currentUserOrNull()?.id ?: prefs.getString("last_known_profile_id", "") ?: ""

    fun getEffectiveUserId(): String = effectiveUserId

    // Live channels, and the regions and languages offered from them
    internal val _channelsList = MutableStateFlow<List<LiveChannel>>(emptyList())
    val channelsList: StateFlow<List<LiveChannel>> = _channelsList.asStateFlow()

    // Live TV: the gateway's channel catalogue, its dead-channel probe and the playing channel
    internal val _activeLiveChannel = MutableStateFlow<LiveChannel?>(null)
    val activeLiveChannel: StateFlow<LiveChannel?> = _activeLiveChannel.asStateFlow()
    internal val _liveChannelsError = MutableStateFlow<String?>(null)
    val liveChannelsError: StateFlow<String?> = _liveChannelsError.asStateFlow()
    internal val _isLiveChannelsLoading = MutableStateFlow(false)
    val isLiveChannelsLoading: StateFlow<Boolean> = _isLiveChannelsLoading.asStateFlow()
    @Volatile internal var liveChannelsLoadGeneration = 0L

    fun loadLiveChannels(refresh: Boolean = false) {
        // The generation is taken before the flag is set, so the loader knows which load it
        // belongs to.
        val generation = ++liveChannelsLoadGeneration
        _isLiveChannelsLoading.value = true
        viewModelScope.launch(Dispatchers.IO) { LiveChannelsLoader(refresh, this@StreamingViewModel, generation).loadLiveChannels() }
    }

    /** The `channels` of a /api/live-channels reply (keys as SupabaseLiveChannel); a relative stream URL is taken from [baseUrl]. */
    fun parseLiveChannelsPayload(json: JSONObject, baseUrl: String): List<LiveChannel> {
        // A reply without a "channels" array gives no channels.
        val items = json.optJSONArray("channels") ?: return emptyList()
        return (0 until items.length()).mapNotNull { i ->
            val o = items.optJSONObject(i) ?: return@mapNotNull null
            val id = o.optString("id")
            // A relative stream URL starting with "/" is joined to the base without its trailing
            // slash.
            val url = o.optString("stream_url").let { if (it.startsWith("/")) baseUrl.trimEnd('/') + it else it }
            // Entries missing an id or stream URL are skipped.
            if (id.isBlank() || url.isBlank()) return@mapNotNull null
            // position defaults to the 1-based index, code to the id, and premium channels also
            // start locked.
            LiveChannel(
                id = id, name = o.optString("name", id), logoAccent = Color(0xFFE50914),
                category = o.optString("category", "Live Channels"), country = o.optString("country"),
                language = o.optString("language"), currentProgram = o.optString("current_program"),
                currentProgDescription = o.optString("description"), currentProgTime = o.optString("next_program"),
                progress = 0f, streamUrl = url, quality = o.optString("quality"), logoUrl = o.optString("logo_url"),
                isPremium = o.optBoolean("is_premium"), isLocked = o.optBoolean("is_premium"),
                channelNumber = o.optInt("position", i + 1), channelId = o.optString("code", id)
            )
        }
    }

    /** Keeps only the channels whose stream answers the health probe, unless a newer load has started meanwhile. */
    fun probeAndFilterDeadChannels(channels: List<LiveChannel>) {
        // An empty list starts no probe.
        if (channels.isEmpty()) return
        // Captured before probing, which can take long; a load started meanwhile makes the result
        // stale.
        val generation = liveChannelsLoadGeneration
        viewModelScope.launch {
            val alive = LiveChannelHealthService.verifiedChannels(channels)
            // A stale probe publishes nothing.
            if (generation != liveChannelsLoadGeneration) return@launch
            val dead = channels.filter { it !in alive }.map { it.id }.toSet()
            // Dead ids are removed from the current list instead of replacing it with the alive
            // ones, so channels added after the probe began stay.
            _channelsList.value = _channelsList.value.filterNot { it.id in dead }
            // A playing channel that failed the probe is stopped.
            if (_activeLiveChannel.value?.id in dead) _activeLiveChannel.value = null
            // The error shows only when no channel remains.
            if (_channelsList.value.isEmpty()) _liveChannelsError.value = "No verified live channels are available right now."
        }
    }

    /** Adds the channels of an M3U playlist (an IPTV-org preset or a custom URL) to the list and keeps them as the custom channels. */
    fun addM3uChannels(url: String, category: String = "IPTV-org") {
        // The playlist callback may arrive on any thread, so the merge is moved to Main.
        IptvManager.fetchPlaylist(url, category) { added ->
            viewModelScope.launch(Dispatchers.Main) {
                // Both the shared custom set and the shown list drop duplicate ids, keeping the
                // earlier entry.
                CustomM3uChannels.allChannels = (CustomM3uChannels.allChannels + added).distinctBy { it.id }
                _channelsList.value = (_channelsList.value + added).distinctBy { it.id }
            }
        }
    }

    internal val _epgPrograms = MutableStateFlow<List<SupabaseEpgProgram>>(emptyList())
    val epgPrograms: StateFlow<List<SupabaseEpgProgram>> = _epgPrograms.asStateFlow()

    fun loadEpgPrograms(channelId: String?) {
        // Runs on the main dispatcher; the loader writes the EPG flow.
        viewModelScope.launch { loadEpgProgramsFromSupabase(channelId) }
    }

    /** The gateway's message on the last refused programme payment, shown in the purchase dialog. */
    private val _epgPurchaseMessage = MutableStateFlow("")
    val epgPurchaseMessage: StateFlow<String> = _epgPurchaseMessage.asStateFlow()

    /** Pays for a programme through the gateway's payment check; [onResult] gets whether the payment is verified and the gateway's message. */
    fun purchaseEpgProgram(programId: String, pricePaid: Int, paymentMethod: String, transactionId: String, onResult: (Boolean, String) -> Unit) {
        // Cleared before each attempt, so an earlier refusal's message does not linger.
        _epgPurchaseMessage.value = ""
        viewModelScope.launch {
            val payload = JSONObject().put("program_id", programId).put("profile_id", effectiveUserId).put("price_paid", pricePaid)
                .put("payment_method", paymentMethod).put("transaction_id", transactionId)
            // runCatching turns network errors into a null reply.
            val reply = withContext(Dispatchers.IO) { runCatching { postGatewayJson("/api/epg/purchase", payload) }.getOrNull() }
            // Only an explicit paid true counts; a refused or failed reply is unpaid.
            val paid = reply?.optBoolean("paid") == true
            if (!paid) _epgPurchaseMessage.value = reply?.optString("detail").orEmpty()
            // The callback gets the detail even on success.
            onResult(paid, reply?.optString("detail").orEmpty())
        }
    }

    // Live TV recording: LiveTvRecordingService records a channel's stream; its channel id is mirrored here.
    internal val _recordingChannelId = MutableStateFlow<String?>(null)
    val recordingChannelId: StateFlow<String?> = _recordingChannelId.asStateFlow()
    internal val _isTvRecordingActive = MutableStateFlow(false)
    val isTvRecordingActive: StateFlow<Boolean> = _isTvRecordingActive.asStateFlow()
    init {
        // Keeps the recording flags in step with the service's channel id.
        viewModelScope.launch { LiveTvRecordingService.recordingChannelId.collect(RecordingChannelCollector(this@StreamingViewModel)) }
    }

    fun startTvRecording(channel: LiveChannel) {
        val app = getApplication<Application>()
        // Started as a foreground service, since recording continues while the app is in the
        // background; the stream URL, name and id travel as extras.
        androidx.core.content.ContextCompat.startForegroundService(app, android.content.Intent(app, LiveTvRecordingService::class.java)
            .putExtra("STREAM_URL", channel.streamUrl).putExtra("CHANNEL_NAME", channel.name).putExtra("CHANNEL_ID", channel.id))
    }

    fun stopTvRecording(customName: String? = null) {
        val app = getApplication<Application>()
        // An ordinary start with the STOP_RECORDING action; the optional custom name goes with it.
        app.startService(android.content.Intent(app, LiveTvRecordingService::class.java).setAction("STOP_RECORDING").putExtra("CUSTOM_NAME", customName))
    }

    /** Writes the channel list to Firestore `channels`; [onComplete] gets whether the batch was committed. */
    fun syncLiveChannelsToFirestore(onComplete: (Boolean) -> Unit = {}) {
        // Sends the whole current list, and forceUpdate true rewrites existing documents.
        FirestoreDAL.syncChannelsToFirestore(FirebaseFirestore.getInstance(), _channelsList.value, forceUpdate = true, onComplete = onComplete)
    }

    fun selectLiveChannel(channel: LiveChannel) {
        _activeLiveChannel.value = channel
    }
    /**
     * Channels are grouped by upper-cased country, so "bd" and "BD" merge. The code fills the
     * first three fields, with the first channel's language and the channel count.
     */
    val availableCountries: StateFlow<List<CountryInfo>> = _channelsList.map { channels ->
        channels.groupBy { it.country.uppercase() }.map { (code, list) -> CountryInfo(code, code, code, "", list.first().language, list.size) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Defaults to "GLOBAL" until a country is stored.
     */
    private val _selectedCountry = MutableStateFlow(prefs.getString("selected_country", "GLOBAL") ?: "GLOBAL")
    val selectedCountry: StateFlow<String> = _selectedCountry.asStateFlow()
    private val _selectedLanguage = MutableStateFlow(prefs.getString("app_language", "EN") ?: "EN")
    val selectedLanguage: StateFlow<String> = _selectedLanguage.asStateFlow()
    /** The same choice as the language's own name, as the history screen shows and compares it. */
    val appLanguage: StateFlow<String> = _selectedLanguage.map { if (it.equals("BN", true)) "বাংলা" else "English" }
        .stateIn(viewModelScope, SharingStarted.Eagerly, if (_selectedLanguage.value.equals("BN", true)) "বাংলা" else "English")

    fun setCountry(code: String) {
        // Stored at once, so the choice survives a restart.
        _selectedCountry.value = code
        prefs.edit().putString("selected_country", code).apply()
    }

    fun setLanguage(code: String) {
        _selectedLanguage.value = code
        prefs.edit().putString("app_language", code).apply()
        // The account's language is written only when signed in; the local choice stands either
        // way.
        launchForUser { setAppLanguage(code, it) }
    }

    // Referral codes typed after sign-in
    /** A code is a profile's short public id: a known one is recorded as a sign-up code is, an unknown one refused. */
    fun submitReferralCode(code: String) {
        // Trimmed and upper-cased, so a code typed in lower case matches.
        val clean = code.trim().uppercase()
        if (clean.isBlank()) return
        viewModelScope.launch {
            try {
                // The code must be an existing profile's short_uid.
                if (supabase.postgrest.from("profiles").select { filter { eq("short_uid", clean) } }.decodeList<JsonObject>().isEmpty()) {
                    _referralCodeError.value = "Referral code $clean was not found"
                    return@launch
                }
            } catch (e: Exception) {
                // A failed lookup shows the exception's message and records nothing.
                _referralCodeError.value = e.message
                return@launch
            }
            _referralCodeError.value = null
            // Success: the code is stored, 50 reward points are added, the referral row is written
            // under the code's owner and tracked on the gateway, then the modal closes.
            prefs.edit().putString("used_referral_code", clean).apply()
            addRewardPoints(50)
            recordReferralCode(_userEmail.value, clean)
            trackReferralSignupOnGateway(_userEmail.value, clean)
            _showReferralModal.value = false
            navigateTo(AppDestination.MAIN_HUB)
        }
    }

    // Parental lock (a PIN kept on the device) and the security settings' two-factor flag
    private val _parentalPin = MutableStateFlow(prefs.getString("parental_pin", "") ?: "")
    /**
     * True whenever a non-empty PIN is stored.
     */
    val isParentalLockActive: StateFlow<Boolean> = _parentalPin.map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, _parentalPin.value.isNotEmpty())

    /** Puts leaving kids mode behind [pin]; a blank PIN lifts the lock. */
    fun applyParentalLock(pin: String) {
        _parentalPin.value = pin.trim()
        // The PIN is trimmed before it is kept; a blank one clears the lock.
        prefs.edit().putString("parental_pin", pin.trim()).apply()
    }

    /** Leaves kids mode for the profiles unless the lock is on and [pin] is not its PIN; tells whether it left. */
    fun exitKidsMode(pin: String = ""): Boolean {
        // An empty PIN means no lock, so any input leaves; with a lock the input must match
        // exactly, untrimmed.
        if (_parentalPin.value.isNotEmpty() && pin != _parentalPin.value) return false
        navigateTo(AppDestination.PROFILE_SELECT)
        return true
    }

    private val _twoFactorEnabled = MutableStateFlow(prefs.getBoolean("two_factor_enabled", false))
    val twoFactorEnabled: StateFlow<Boolean> = _twoFactorEnabled.asStateFlow()

    /** Keeps the two-factor choice on the device and, when signed in, in the profile's metadata. */
    fun setTwoFactorEnabled(enabled: Boolean) {
        _twoFactorEnabled.value = enabled
        // Kept on the device before the account write, so the switch holds offline.
        prefs.edit().putBoolean("two_factor_enabled", enabled).apply()
        launchForUser { updateSecuritySettingInSupabase(enabled, it) }
    }


    internal val _profiles = MutableStateFlow<List<UserProfile>>(emptyList())
    val profiles: StateFlow<List<UserProfile>> = _profiles.asStateFlow()

    private val _activeProfileId = MutableStateFlow<String?>(null)
    val activeProfileId: StateFlow<String?> = _activeProfileId.asStateFlow()

    // The profile chosen on the picker; its id also drives the kids filter (activeProfile)
    internal val _selectedProfile = MutableStateFlow<UserProfile?>(null)
    val selectedProfile: StateFlow<UserProfile?> = _selectedProfile.asStateFlow()

    fun selectProfile(profile: UserProfile) {
        // Selecting also makes it the active profile and remembers its id for the next start.
        _selectedProfile.value = profile
        switchProfile(profile.id)
        setLastSelectedProfileId(profile.id)
    }

    fun setLastSelectedProfileId(id: String) {
        prefs.edit().putString("last_selected_profile_id", id).apply()
    }
    val lastSelectedProfileId: String? get() = prefs.getString("last_selected_profile_id", null)

    /** The account's name as shown to others: the display name, else the email's local part. */
    val effectiveUserName: String
        /**
         * The display name wins; else the part of the email before "@". With neither, "".
         */
        @JvmName("effectiveUserNameValue") get() = _userDisplayName.value.ifBlank { _userEmail.value.substringBefore("@") }
    fun getEffectiveUserName(): String = effectiveUserName

    // The short public id others find this account by (profiles.short_uid)
    internal val _userShortUid = MutableStateFlow(prefs.getString("user_short_uid", "") ?: "")
    val userShortUid: StateFlow<String> = _userShortUid.asStateFlow()
    fun getShortUserUid(): String = _userShortUid.value
    val shortUserUid: String @JvmName("shortUserUidValue") get() = _userShortUid.value

    /** Reads profiles.short_uid; a row without one gets the first 8 characters of the user id. */
    fun fetchUserShortUid(onResult: (success: Boolean, message: String) -> Unit) {
        // Without a session the callback runs at once with "Not signed in".
        val user = supabase.auth.currentUserOrNull() ?: return reportUserShortUidFailure(onResult, "Not signed in")
        viewModelScope.launch {
            try {
                val row = supabase.postgrest.from("profiles").select { filter { eq("id", user.id) } }.decodeList<DbProfile>().firstOrNull()
                // Fallback: the user id without dashes, first 8 characters, upper-cased, and
                // written back so the same code is used next time. An id starting "ab12cd34-"
                // gives "AB12CD34".
                val shortUid = row?.short_uid?.takeIf { it.isNotBlank() } ?: user.id.replace("-", "").take(8).uppercase().also {
                    supabase.postgrest.from("profiles").update(mapOf("short_uid" to it)) { filter { eq("id", user.id) } }
                }
                // The id is applied for the selected profile, or for the user id when none is
                // selected.
                applyUserShortUid(this@StreamingViewModel, shortUid, _selectedProfile.value?.id ?: user.id, onResult)
            } catch (e: Exception) {
                reportUserShortUidFailure(onResult, e.message ?: "Could not get your ID")
            }
        }
    }

    /** Stores the picked image in the avatars bucket and makes its public URL the selected profile's photo. */
    fun updateAvatarImageOrUrl(bytes: ByteArray, fileName: String, onResult: (Boolean, String) -> Unit) {
        // Taken before launch, so switching profiles during the upload still updates the original
        // one.
        val pid = _selectedProfile.value?.id ?: effectiveUserId
        viewModelScope.launch {
            val url = try {
                // upsert replaces a file of the same name; the public URL is built from the same
                // path.
                supabase.storage.from("avatars").run { upload(fileName, bytes) { upsert = true }; publicUrl(fileName) }
            } catch (e: Exception) {
                // A failed upload reports and stops, leaving the profile unchanged.
                return@launch onResult(false, e.message ?: "Avatar update failed")
            }
            updateAvatarImageOrUrlResult(url, pid, onResult)
        }
    }

    /**
     * mod, unlike %, keeps the index in 0..2 for negative hash codes: a hash of -4 gives 2.
     */
    fun getProfileColor(id: String, isKids: Boolean): Color =
        if (isKids) listOf(KIDS_PROFILE_COLOR, Color(0xFF4CAF50), Color(0xFFFF9800))[id.hashCode().mod(3)] else PROFILE_COLOR

    // Signed-in devices (profiles.metadata devices_csv), the organisation and my role in it
    internal val _devices = MutableStateFlow<List<Pair<String, String>>>(emptyList())
    val devices: StateFlow<List<Pair<String, String>>> = _devices.asStateFlow()
    internal val _isDeviceLimitReached = MutableStateFlow(false)
    val isDeviceLimitReached: StateFlow<Boolean> = _isDeviceLimitReached.asStateFlow()
    val maxDeviceLimit = 3 // deviceLimit of every subscription plan (FirestoreDAL seeds)
    internal val _activeTenant = MutableStateFlow<SupabaseTenant?>(null)
    val activeTenant: StateFlow<SupabaseTenant?> = _activeTenant.asStateFlow()
    internal val _tenantMember = MutableStateFlow<SupabaseTenantMember?>(null)
    val tenantMember: StateFlow<SupabaseTenantMember?> = _tenantMember.asStateFlow()

    // TV link: companion pairing codes of tv_qr_pairings
    internal val _tvPairings = MutableStateFlow<List<SupabaseTvQrPairing>>(emptyList())
    val tvPairings: StateFlow<List<SupabaseTvQrPairing>> = _tvPairings.asStateFlow()
    internal var tvPairingTvCode = "" // the TV code the last companion row was written for

    fun setTenantMember(member: SupabaseTenantMember?) {
        _tenantMember.value = member
    }

    fun loadDevicesFromSupabase() {
        // Dropped without a signed-in user.
        launchForUser { loadDevicesFromSupabase(it, this) }
    }

    /** A VIP profile row: its plan (payment reference) and expiry become the VIP state until that expiry. */
    fun upgradeToVip(planName: String?, amount: String, transactionStatus: String?, status: String, expiresAt: String?, method: String?, transactionId: String?, isRecurring: Boolean?) {
        // Applies VIP, unsaved, unless the expiry is before today; a null or unreadable expiry
        // counts as current. An expired date leaves the VIP state as it is.
        if (!vipExpired(expiresAt)) setVipSubscribed(true, planName, expiresAt, saved = false)
    }

    internal val _favoriteMovies = MutableStateFlow<Set<String>>(emptySet())
    val favoriteMovies: StateFlow<Set<String>> = _favoriteMovies.asStateFlow()
    internal val _favoriteSeries = MutableStateFlow<Set<String>>(emptySet())
    val favoriteSeries: StateFlow<Set<String>> = _favoriteSeries.asStateFlow()

    fun loadFavoritesFromSupabase() {
        // Dropped without a signed-in user.
        launchForUser { FavoritesLoader(it, this).loadFavorites() }
    }

    /** The local id (mov_…, ser_…) of a content_items row, whose id is the name-based UUID of that local id. */
    suspend fun getLocalIdFromUuid(uuid: String): String? = runCatching {
        // A failed query, no row, or a row without local_id all give null.
        supabase.postgrest.from("content_items").select { filter { eq("id", uuid) } }
            .decodeList<JsonObject>().firstOrNull()?.get("local_id")?.jsonPrimitive?.contentOrNull
    }.getOrNull()

    // Home: the movie catalogue, the dynamic home layout and its ad banners, favourites, the live strip
    internal val _moviesList = MutableStateFlow<List<Movie>>(emptyList())
    val moviesList: StateFlow<List<Movie>> = _moviesList.asStateFlow()
    internal val _seriesList = MutableStateFlow<List<Series>>(emptyList())
    val seriesList: StateFlow<List<Series>> = _seriesList.asStateFlow()
    private val _dynamicHomeLayout = MutableStateFlow(DynamicHomeLayout())
    val dynamicHomeLayout: StateFlow<DynamicHomeLayout> = _dynamicHomeLayout.asStateFlow()
    private val _adBanners = MutableStateFlow<List<SupabaseAdBanner>>(emptyList())
    val adBanners: StateFlow<List<SupabaseAdBanner>> = _adBanners.asStateFlow()
    private val _ottPlatforms = MutableStateFlow<List<SupabaseOttPlatform>>(emptyList())
    val ottPlatforms: StateFlow<List<SupabaseOttPlatform>> = _ottPlatforms.asStateFlow()
    /**
     * Set only after a successful load, so a failed load is retried on the next call.
     */
    private var homeLayoutLoaded = false
    /**
     * Same rule for the gateway movie list.
     */
    private var gatewayMoviesLoaded = false

    // AI: the series catalogue the assistant's "Watch Series" cards match: the content_items series rows, under the
    // local ids (ser_…) the cards name them by, each with the episodes of its content_seasons and content_episodes rows
    // (Home's continue-watching row and My List open them too)
    fun loadSeriesCatalogue() {
        viewModelScope.launch {
            try {
                // Three whole-table reads joined in memory; any one failing keeps the previous
                // series list.
                val rows = supabase.postgrest.from("content_items").select { filter { eq("kind", "series") } }.decodeList<JsonObject>()
                val seasons = supabase.postgrest.from("content_seasons").select().decodeList<SupabaseContentSeason>()
                val episodes = supabase.postgrest.from("content_episodes").select().decodeList<SupabaseContentEpisode>()
                _seriesList.value = rows.map { row ->
                    fun text(key: String) = row[key]?.jsonPrimitive?.contentOrNull.orEmpty()
                    // Seasons belong to a series by content_id and are ordered by number; each
                    // holds its episodes, matched by season_id.
                    val bySeason = seasons.filter { it.content_id == text("id") }.sortedBy { it.season_number }.associate { s ->
                        s.season_number to episodes.filter { it.season_id == s.id }.sortedBy { it.episode_number }.map {
                            // A runtime of 45 becomes "45m"; no runtime gives "".
                            Episode(it.id, s.season_number, it.episode_number, it.title, it.runtime_minutes?.let { m -> "${m}m" }.orEmpty(), streamUrl = it.stream_url.orEmpty())
                        }
                    }
                    // local_id is the series id, the row id when it is blank. The category is the
                    // first genre, the rating text is parsed (0 when unreadable), and seasonsCount
                    // is the number of seasons found.
                    Series(id = text("local_id").ifBlank { text("id") }, title = text("title"), imgUrl = text("poster_url"), colorAccent = PROFILE_COLOR,
                        category = (row["genres"] as? kotlinx.serialization.json.JsonArray)?.firstOrNull()?.jsonPrimitive?.contentOrNull.orEmpty(),
                        rating = text("rating_avg").toFloatOrNull() ?: 0f, seasonsCount = bySeason.size, synopsis = text("description"), cast = emptyList(),
                        episodesBySeason = bySeason)
                }
                loadContinueWatchingFromWatchHistory() // an episode's entry is named after its series
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Series catalogue not loaded: ${e.message}")
            }
        }
    }

    /** Carousel, top 10 and priority sections from the Supabase home tables, each in its sort order; then the ad banners. */
    fun loadDynamicHomeLayout(forceRefresh: Boolean = false) {
        // A loaded layout is reused unless forceRefresh is true.
        if (homeLayoutLoaded && !forceRefresh) return
        viewModelScope.launch {
            try {
                val carousels = supabase.postgrest.from("home_carousels").select().decodeList<SupabaseHomeCarousel>().filter { it.is_active }
                // Items are kept only when their carousel is active, then ordered by sort order.
                val carousel = supabase.postgrest.from("home_carousel_items").select().decodeList<SupabaseHomeCarouselItem>()
                    .filter { item -> carousels.any { it.id == item.carousel_id } }
                    .sortedWith(HomeCarouselSortOrderComparator<Any>())
                    .map { HomeCarouselItem(id = it.id, content_id = it.content_id, title = it.title.orEmpty(), image = it.poster_url.orEmpty(),
                        imageUrl = it.poster_url.orEmpty(), synopsis = it.description.orEmpty(), order = it.sort_order) }
                // Top-10 items are ranked before conversion.
                val top10 = supabase.postgrest.from("home_top10_items").select().decodeList<SupabaseHomeTop10Item>()
                    .sortedWith(Top10RankComparator())
                    .map { homeMovie(it.content_id, it.title, it.poster_url, it.category, it.rating, it.duration, it.release_year, it.synopsis, it.stream_url, it.trailer_url) }
                val sectionItems = supabase.postgrest.from("home_priority_section_items").select().decodeList<SupabaseHomePrioritySectionItem>()
                    .sortedWith(SectionItemSortOrderComparator())
                // Only active sections, each with its items in their sort order.
                val sections = supabase.postgrest.from("home_priority_sections").select().decodeList<SupabaseHomePrioritySection>()
                    .filter { it.is_active }.sortedWith(PrioritySectionComparator())
                    .map { s ->
                        HomePrioritySection(id = s.id, title = s.title, subtitle = s.subtitle.orEmpty(), priority = s.priority,
                            items = sectionItems.filter { it.section_id == s.id }.map {
                                homeMovie(it.content_id, it.title, it.poster_url, it.category, it.rating, it.duration, it.release_year, it.synopsis, it.stream_url, it.trailer_url)
                            })
                    }
                // These movies join the catalogue; existing entries win on duplicate ids.
                val movies = top10 + sections.flatMap { it.items }
                _moviesList.update { list -> (list + movies).distinctBy { it.id } }
                // Each carousel item is linked to the movie of its content_id when the top 10 or a
                // section carries it; otherwise it has none.
                _dynamicHomeLayout.value = DynamicHomeLayout(carousel.map { c -> c.copy(movie = movies.find { it.id == c.content_id }) }, top10, sections)
                // Banners and platforms load in the same try, so if they fail the layout is
                // already set but homeLayoutLoaded stays false and the next call loads it again.
                _adBanners.value = supabase.postgrest.from("ad_banners").select().decodeList<SupabaseAdBanner>().filter { it.is_active }
                _ottPlatforms.value = supabase.postgrest.from("ott_platforms").select().decodeList<SupabaseOttPlatform>()
                homeLayoutLoaded = true
            } catch (e: Exception) {
                Log.e("StreamingViewModel", "Failed to load the home layout: ${e.message}")
            }
        }
    }

    private fun homeMovie(id: String, title: String, poster: String?, category: String?, rating: Double, duration: String?, year: Int,
                          synopsis: String?, stream: String?, trailer: String?) = Movie(
        id = id, title = title, imgUrl = poster.orEmpty(), colorAccent = PROFILE_COLOR, category = category.orEmpty(), rating = rating.toFloat(),
        duration = duration.orEmpty(), releaseYear = year, synopsis = synopsis.orEmpty(), cast = emptyList(), streamUrl = stream.orEmpty(), trailerUrl = trailer.orEmpty()
    )

    /** The gateway's movie list (GET /api/movies → {items:[…]}) joins the catalogue; its newer copies replace older ones. */
    fun loadMoviesFromGateway(forceRefresh: Boolean = false) {
        // A loaded list is reused unless forceRefresh is true.
        if (gatewayMoviesLoaded && !forceRefresh) return
        viewModelScope.launch(Dispatchers.IO) {
            // A failed reply or one without "items" ends quietly, and the flag stays false.
            val array = requestGatewayJson("/api/movies")?.optJSONArray("items") ?: return@launch
            val movies = (0 until array.length()).map { parseJsonToMovie(array.getJSONObject(it)) }
            gatewayMoviesLoaded = true
            // Gateway copies are placed first, so distinctBy keeps them over older entries with
            // the same id.
            _moviesList.update { list -> (movies + list).distinctBy { it.id } }
        }
    }

    /**
     * Missing fields default: rating 0, year 0, rated "PG-13", cast empty.
     */
    fun parseJsonToMovie(obj: JSONObject): Movie = Movie(
        id = obj.optString("id"), title = obj.optString("title"), imgUrl = obj.optString("poster_url"), colorAccent = PROFILE_COLOR,
        category = obj.optString("category"), rating = obj.optDouble("rating", 0.0).toFloat(), duration = obj.optString("duration"),
        releaseYear = obj.optInt("release_year"), synopsis = obj.optString("synopsis"),
        cast = obj.optJSONArray("cast")?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty(),
        streamUrl = obj.optString("stream_url"), trailerUrl = obj.optString("trailer_url"), rated = obj.optString("rated", "PG-13"),
        director = obj.optString("director")
    )

    /** Stores one view (isClick false) or tap (true) of an ad banner in ad_impressions. */
    fun logAdImpressionInSupabase(adId: String, isClick: Boolean) {
        viewModelScope.launch {
            try {
                // The profile id is null when nobody is signed in, so anonymous views are still
                // stored.
                supabase.postgrest.from("ad_impressions").insert(SupabaseAdImpression(ad_id = adId, profile_id = supabase.auth.currentUserOrNull()?.id, clicked = isClick))
            } catch (e: Exception) {
                Log.e("StreamingViewModel", "Failed to log ad impression: ${e.message}")
            }
        }
    }

    fun toggleFavoriteMovie(id: String) = toggleFavorite(id, "movie", _favoriteMovies)
    fun toggleFavoriteSeries(id: String) = toggleFavorite(id, "series", _favoriteSeries)

    private fun toggleFavorite(id: String, kind: String, favorites: MutableStateFlow<Set<String>>) {
        // The direction is decided before the change and passed to the sync, so it matches what
        // was shown.
        val isAdd = id !in favorites.value
        favorites.value = if (isAdd) favorites.value + id else favorites.value - id
        // The local set changes even without a user; only the account write needs one.
        launchForUser { syncFavoriteToSupabase(id, isAdd, kind, it) }
    }

    // Title details: seasons, episodes and screen configs of the opened titles
    internal val _contentSeasons = MutableStateFlow<List<SupabaseContentSeason>>(emptyList())
    val contentSeasons: StateFlow<List<SupabaseContentSeason>> = _contentSeasons.asStateFlow()
    internal val _contentEpisodes = MutableStateFlow<List<SupabaseContentEpisode>>(emptyList())
    val contentEpisodes: StateFlow<List<SupabaseContentEpisode>> = _contentEpisodes.asStateFlow()
    internal val _movieConfigs = MutableStateFlow<Map<String, SupabaseMovieScreenConfig>>(emptyMap())
    val movieConfigs: StateFlow<Map<String, SupabaseMovieScreenConfig>> = _movieConfigs.asStateFlow()
    internal val _contentItemCategories = MutableStateFlow<Map<String, List<SupabaseCategory>>>(emptyMap())
    fun publishSeasons(seasons: List<SupabaseContentSeason>) = setContentSeasons(this, seasons)
    fun publishEpisodes(episodes: List<SupabaseContentEpisode>) = setContentEpisodes(this, episodes)

    /** A channel of the Home live strip plays in the Live TV tab. */
    fun playLiveChannel(channel: LiveChannel) {
        // The channel is set before the tab switch, so the Live TV tab opens on it.
        selectLiveChannel(channel)
        selectTab(MainTab.LIVE_TV)
    }

    /** Uploads the picked image to the avatars bucket and makes it the selected profile's photo. */
    fun uploadAvatarToSupabaseBucket(profileId: String, fileName: String, bytes: ByteArray, onComplete: (String) -> Unit) {
        viewModelScope.launch { uploadAvatarAndUpdateProfile(fileName, bytes, profileId, onComplete) }
    }

    /**
     * The item for the detail and player screens of the Screen navigation.
     */
    private val _selectedItem = MutableStateFlow<MediaItem?>(null)
    val selectedItem: StateFlow<MediaItem?> = _selectedItem.asStateFlow()

    /**
     * The first screen of the Screen navigation, before any navigateTo.
     */
    private val _currentScreen = MutableStateFlow<Screen>(Screen.ProfileSelection)
    val currentScreen: StateFlow<Screen> = _currentScreen.asStateFlow()

    /**
     * The back stack of navigateTo(Screen), most recent last.
     */
    private val _navigationHistory = MutableStateFlow<List<Screen>>(emptyList())
    val navigationHistory: StateFlow<List<Screen>> = _navigationHistory.asStateFlow()

    // Watchlist (My List) IDs
    private val _watchlistIds = MutableStateFlow<List<String>>(emptyList())
    /**
     * Ids in the order added; toggleWatchlistItem keeps it free of duplicates.
     */
    val watchlistIds: StateFlow<List<String>> = _watchlistIds.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<MediaItem>>(emptyList())
    val searchResults: StateFlow<List<MediaItem>> = _searchResults.asStateFlow()

    // Supabase connection indicator
    val isSupabaseConnected: Boolean get() = supabase != null || BuildConfig.SUPABASE_URL.isNotEmpty()

    // Selected app theme
    private val _appTheme = MutableStateFlow("Netflix RED")
    val appTheme: StateFlow<String> = _appTheme.asStateFlow()

    /**
     * null until the list holds a profile whose id equals the active id.
     */
    val activeProfile: StateFlow<UserProfile?> = combine(_profiles, _activeProfileId) { profList, activeId ->
        profList.find { it.id == activeId }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Separate observable source flows
    private val rawMovies = PagingMoviesRepo.getPagedMovies().cachedIn(viewModelScope)
    /**
     * cachedIn keeps the loaded pages in viewModelScope, so the combine and any re-collection do
     * not restart paging.
     */
    private val rawSeries = PagingSeriesRepo.getPagedSeries().cachedIn(viewModelScope)

    // Kids profiles only see kids titles
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val movies: Flow<PagingData<MediaItem>> = combine(rawMovies, activeProfile) { pagingData, active ->
        if (active?.isKids == true) {
            // Applied to each PagingData emission. A profile switch re-emits through combine, so a
            // kids profile sees only isKids items.
            pagingData.filter { it.isKids }
        } else {
            pagingData
        }
    }

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val series: Flow<PagingData<MediaItem>> = combine(rawSeries, activeProfile) { pagingData, active ->
        if (active?.isKids == true) {
            // Same kids rule as the movies above.
            pagingData.filter { it.isKids }
        } else {
            pagingData
        }
    }

    /**
     * Marks that this list needs API level 26 or later.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    val newReleases: Flow<PagingData<MediaItem>> = PagingMoviesRepo.getPagedNewReleases().cachedIn(viewModelScope)

    /**
     * Built lazily with the application context on first use, and released in onCleared.
     */
    val playerExoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(application).build()
    }

    init {
        // Try fetching profiles from supabase if connected, else fallback to defaults + room database!
        loadProfilesFromSupabase()
        // The first search results follow in the init block further down, after searchJob's
        // declaration.
        loadWatchlistFromSupabase()
    }

    fun loadProfilesFromSupabase() {
        // With a signed-in user, loading goes to loadProfilesFromSupabase(user, this) and the
        // function returns. The code below runs only when there was no user at that check, and its
        // catch then fills the list.
        supabase.auth.currentUserOrNull()?.let { user ->
            viewModelScope.launch { loadProfilesFromSupabase(user, this@StreamingViewModel) }
            return
        }
        viewModelScope.launch {
            try {
                if (supabase == null) throw Exception("Supabase standalone not connected")
                val currentUser = supabase.auth.currentUserOrNull()
                if (currentUser == null) throw Exception("No active user")

                // Fetch primary
                val primary = supabase.postgrest.from("profiles").select {
                    filter { eq("id", currentUser.id) }
                }.decodeList<DbProfile>().firstOrNull()

                val dynamicList = mutableListOf<UserProfile>()
                if (primary != null) {
                    // The account's own profile is first, under id "1"; its name falls back to the
                    // email's local part, then "User".
                    dynamicList.add(UserProfile(
                        id = "1",
                        name = primary.full_name ?: currentUser.email?.substringBefore("@") ?: "User",
                        avatarUrl = primary.avatar_url ?: DefaultAvatars[0],
                        isKids = false,
                        ageCategory = primary.age_category ?: "ALL",
                        contentPreference = primary.content_preferences.firstOrNull() ?: "ALL",
                        iconColor = PROFILE_COLOR
                    ))
                } else {
                    // Without a profile row the account still gets a main profile.
                    dynamicList.add(UserProfile("1", "Main Profile", PROFILE_COLOR, false, "ALL", "ALL", DefaultAvatars[0]))
                }

                // Fetch children
                val kids = supabase.postgrest.from("kids_profiles").select {
                    filter { eq("owner_user_id", currentUser.id) }
                }.decodeList<DbKidsProfile>()

                // Kids profiles take ids from "2" by index, and avatars start from the second
                // default: index 0 uses DefaultAvatars[1 mod size].
                kids.forEachIndexed { idx, kid ->
                    dynamicList.add(UserProfile(
                        id = "${idx + 2}",
                        name = kid.name,
                        avatarUrl = kid.avatar_url ?: DefaultAvatars[(idx + 1) % DefaultAvatars.size],
                        isKids = true,
                        ageCategory = kid.age_category,
                        contentPreference = kid.content_preferences.firstOrNull() ?: "KIDS",
                        iconColor = KIDS_PROFILE_COLOR
                    ))
                }

                // Update profile list dynamically
                _profiles.value = dynamicList

                // Write the loaded profiles back to Supabase
                if (dynamicList.isNotEmpty()) {
                    supabase.postgrest.from("profiles").upsert(dynamicList.map { DbProfile(id = if (it.isKids) it.id else currentUser.id, full_name = it.name, avatar_url = it.avatarUrl, age_category = it.ageCategory) })
                }

            } catch (e: Exception) {
                // On failure, use the locally stored profiles or the defaults
                val defaultList = listOf(
                    UserProfile("1", "Main Profile", PROFILE_COLOR, false, "ALL", "ALL", DefaultAvatars[0]),
                    UserProfile("2", "Kids Profile", KIDS_PROFILE_COLOR, true, "KIDS", "KIDS", DefaultAvatars[1])
                )
                // On any failure the local cache is used when it holds profiles; otherwise the two
                // defaults.
                val localDbList = com.example.supabase.dao.profilesFlow.first()
                if (localDbList.isNotEmpty()) {
                    _profiles.value = localDbList
                } else {
                    _profiles.value = defaultList
                }
            }
        }
    }

    // Load watchlist IDs from Supabase
    private fun loadWatchlistFromSupabase() {
        viewModelScope.launch {
            try {
                if (supabase == null) return@launch
                // Without a user the watchlist stays as it is.
                val user = supabase.auth.currentUserOrNull() ?: return@launch
                val results = supabase.postgrest.from("watchlist").select {
                    filter { eq("user_id", user.id) }
                }.decodeList<DbWatchlist>()
                // Replaces the local list with the stored ids.
                _watchlistIds.value = results.map { it.mediaId }
            } catch (e: Exception) {
                // Keep the current watchlist when offline
            }
        }
    }

    fun updateTheme(theme: String) {
        _appTheme.value = theme
    }

    // Debounced search over the fallback catalog
    fun updateSearchQuery(query: String) {
        // The query is stored at once; the results follow after the debounce.
        _searchQuery.value = query

        // A blank query clears the results
        searchJob?.cancel()
        // A blank query clears the results immediately, with no delay.
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            return
        }

        // Each keystroke cancels the previous job, so only a query left unchanged for 350 ms runs.
        searchJob = viewModelScope.launch {
            // Debounce typing
            delay(350)
            try {
                // Match the query against titles and descriptions of the fallback catalog
                val rawCatalog = PagingMoviesRepo.getFallbackCatalog() + PagingSeriesRepo.getFallbackSeriesCatalog()
                // Case-insensitive substring match on title or description; a null field never
                // matches.
                val normalizedQ = query.lowercase()
                val filtered = rawCatalog.filter {
                    (it.title?.lowercase()?.contains(normalizedQ) ?: false) || (it.description?.lowercase()?.contains(normalizedQ) ?: false)
                }
                _searchResults.value = filtered
            } catch (e: Exception) {
                _searchResults.value = emptyList()
            }
        }
    }

    private var searchJob: kotlinx.coroutines.Job? = null

    init {
        // Show featured titles before any query is typed
        viewModelScope.launch {
            // Eight movies and four series show before any query; a later search replaces them.
            val initial = PagingMoviesRepo.getFallbackCatalog().take(8) + PagingSeriesRepo.getFallbackSeriesCatalog().take(4)
            _searchResults.value = initial
        }
    }

    fun switchProfile(id: String) {
        // activeProfile, and through it the kids filters, follow this id.
        _activeProfileId.value = id
    }

    // Add or remove an item from the watchlist, locally first and then on Supabase
    fun toggleWatchlistItem(item: MediaItem) {
        viewModelScope.launch {
            // The toggle is decided against the list before the change and applied locally first.
            val isInList = _watchlistIds.value.contains(item.id)
            // Immediately apply client side toggle to ensure styling matches user choice rapidly
            val updated = if (isInList) _watchlistIds.value - item.id else _watchlistIds.value + item.id
            _watchlistIds.value = updated

            try {
                // No backend or no user: the local change stands.
                if (supabase == null) return@launch
                val user = supabase.auth.currentUserOrNull() ?: return@launch
                if (isInList) {
                    supabase.postgrest.from("watchlist").delete {
                        filter {
                            eq("user_id", user.id)
                            eq("media_id", item.id)
                        }
                    }
                } else {
                    // addedAt is the current instant in ISO-8601.
                    val watchItem = DbWatchlist(userId = user.id, mediaId = item.id, addedAt = Instant.now().toString())
                    supabase.postgrest.from("watchlist").insert(watchItem)
                }
            } catch (e: Exception) {
                // Keep the local state on network errors
            }
        }
    }

    fun isInWatchlist(id: String): Boolean = _watchlistIds.value.contains(id)

    fun navigateTo(screen: Screen) {
        // The current screen is pushed before it is replaced, so goBack returns to it.
        _navigationHistory.value += _currentScreen.value
        _currentScreen.value = screen
    }

    fun goBack() {
        val history = _navigationHistory.value
        // With history, the last screen is popped and shown.
        if (history.isNotEmpty()) {
            val previousScreen = history.last()
            _navigationHistory.value = history.dropLast(1)
            _currentScreen.value = previousScreen
        } else {
            // Default fallback route
            if (_currentScreen.value is Screen.Player || _currentScreen.value is Screen.Detail) {
                // Empty history: the player or detail screen falls back to Home; other screens
                // stay.
                _currentScreen.value = Screen.Home
            } else if (_currentScreen.value is Screen.Home) {
                _currentScreen.value = Screen.Home
            }
        }
    }

    fun selectMedia(item: MediaItem?) {
        // Selecting null clears the item without navigating.
        _selectedItem.value = item
        if (item != null) {
            navigateTo(Screen.Detail)
        }
    }

    fun loadMediaToPlayer(item: MediaItem, url: String) {
        // The new item replaces any previous one; prepare and playWhenReady start playback once
        // enough is buffered.
        playerExoPlayer.setMediaItem(Media3MediaItem.fromUri(url))
        playerExoPlayer.prepare()
        playerExoPlayer.playWhenReady = true
        _selectedItem.value = item
        navigateTo(Screen.Player)
    }

    // Add/edit/delete profiles in the local Room cache and on Supabase
    fun addProfile(name: String, isKids: Boolean) {
        viewModelScope.launch {
            // Ids are UUIDs like the rows' ids; the avatar goes round the defaults by profile count.
            val currentMaxId = _profiles.value.size
            // New ids are random UUIDs. The avatar follows the current count: with 5 profiles and
            // 4 defaults, index 1.
            val newProfile = UserProfile(
                id = java.util.UUID.randomUUID().toString(),
                name = name,
                avatarUrl = DefaultAvatars[currentMaxId % DefaultAvatars.size],
                isKids = isKids,
                ageCategory = if (isKids) "KIDS" else "ALL",
                contentPreference = if (isKids) "KIDS" else "ALL",
                iconColor = if (isKids) KIDS_PROFILE_COLOR else PROFILE_COLOR
            )

            // Save profile directly onto local Room!
            com.example.supabase.dao.insertProfile(newProfile)

            // Sync with actual Supabase account if live!
            try {
                if (supabase != null) {
                    val user = supabase.auth.currentUserOrNull()
                    if (user != null) {
                        // Every added profile is a row of kids_profiles; is_kids tells a kids profile from an adult one.
                        supabase.postgrest.from("kids_profiles").insert(DbKidsProfile(
                            id = newProfile.id,
                            owner_user_id = user.id,
                            name = name,
                            avatar_url = newProfile.avatarUrl,
                            is_kids = isKids,
                            age_category = newProfile.ageCategory,
                            content_preferences = listOf(newProfile.contentPreference)
                        ))
                    }
                }
            } catch (ex: Exception) {
                // Ignore network errors
            }

            // Reload listing
            loadProfilesFromSupabase()
        }
    }

    fun editProfile(newProfile: UserProfile) {
        // The local cache is written first. Without a user the Supabase update and reload are
        // skipped.
        viewModelScope.launch {
            // Update Room cache immediately
            com.example.supabase.dao.insertProfile(newProfile)

            // Update Supabase backend cloud dynamically
            updateProfileInSupabase(newProfile, supabase.auth.currentUserOrNull() ?: return@launch)

            // Reload profiles
            loadProfilesFromSupabase()
        }
    }

    fun updateProfileInSupabase(updatedProfile: UserProfile, currentUser: UserInfo) {
        viewModelScope.launch {
            try {
                // The primary profile is the one whose id equals the auth user id; any other id is
                // treated as a kids_profiles row.
                if (updatedProfile.id == currentUser.id) {
                    // The primary profile is stored in "profiles" under the auth user id
                    val existing = supabase.postgrest.from("profiles").select {
                        // The current row is read first so the update keeps its other columns.
                        filter { eq("id", currentUser.id) }
                    }.decodeList<DbProfile>().firstOrNull()
                    // Read-modify-write: only the name, photo, age category and preference change, so
                    // other stored columns keep their values. A missing row starts from a
                    // DbProfile holding only the id.
                    val updated = (existing ?: DbProfile(id = currentUser.id)).copy(
                        full_name = updatedProfile.name,
                        avatar_url = updatedProfile.avatarUrl,
                        age_category = updatedProfile.ageCategory,
                        content_preferences = listOf(updatedProfile.contentPreference)
                    )
                    supabase.postgrest.from("profiles").update(updated) {
                        filter { eq("id", currentUser.id) }
                    }
                    Log.d("Supabase", "Updated primary profile on Supabase")
                } else {
                    val existingKid = supabase.postgrest.from("kids_profiles").select {
                        filter { eq("id", updatedProfile.id) }
                    }.decodeList<DbKidsProfile>().firstOrNull()
                    // A missing kids row starts from id, owner and name; only the four edited
                    // fields change.
                    val updatedKid = (existingKid ?: DbKidsProfile(
                        id = updatedProfile.id,
                        owner_user_id = currentUser.id,
                        name = updatedProfile.name
                    )).copy(
                        name = updatedProfile.name,
                        avatar_url = updatedProfile.avatarUrl,
                        age_category = updatedProfile.ageCategory,
                        content_preferences = listOf(updatedProfile.contentPreference)
                    )
                    supabase.postgrest.from("kids_profiles").update(updatedKid) {
                        filter { eq("id", updatedProfile.id) }
                    }
                    Log.d("Supabase", "Updated kids profile on Supabase")
                }
                // Reloads after either kind of update.
                loadProfilesFromSupabase()
            } catch (e: Exception) {
                Log.e("Supabase", "Failed to update profile on Supabase", e)
            }
        }
    }

    fun deleteProfile(profile: UserProfile) {
        viewModelScope.launch {
            // Delete locally from cache immediately
            com.example.supabase.dao.deleteProfile(profile)

            // Delete on cloud Supabase!
            try {
                if (supabase != null) {
                    val user = supabase.auth.currentUserOrNull() ?: return@launch
                    // Only rows other than the account's own are deleted, matched on both id and
                    // owner.
                    if (profile.id != user.id) {
                        supabase.postgrest.from("kids_profiles").delete {
                            filter {
                                eq("id", profile.id)
                                eq("owner_user_id", user.id)
                            }
                        }
                    } else {
                        // primary accounts cannot be deleted on Supabase normally.
                    }
                }
            } catch (ex: Exception) {
                // Ignore network errors
            }

            // Reloads after success and failure alike.
            loadProfilesFromSupabase()
        }
    }


    /**
     * Obtained from the shared accessor with this view model's scope; completeLecture and the
     * bookmark toggle use it.
     */
    val learningManager: LearningManager = LearningManager.getInstance(application, viewModelScope)

    // Account drivers (sign-in, sign-up, one-time codes, password reset, sign-out) and the loaders they start
    internal val _youtubeSources = MutableStateFlow<List<SupabaseYouTubeSource>>(emptyList())
    internal val _youtubePlaylistItems = MutableStateFlow<List<SupabaseYouTubePlaylistItem>>(emptyList())
    private var otpFlow: String? = null // SIGNUP, EMAIL or PHONE; null with a known email means EMAIL
    /**
     * Milliseconds when the last code was sent; 0 means unknown, which skips the expiry message.
     */
    private var otpSentAt = 0L
    private var pendingSignup: Triple<String, String, String?>? = null // name, email, referral code
    /**
     * The phone number the last SMS code went to; verifyOtp sends it back.
     */
    private var pendingPhone = ""

    private fun authError(msg: String, onError: (String) -> Unit) {
        // Shared error shown on screen, also handed to the caller.
        _firebaseAuthError.value = msg
        onError(msg)
    }

    /**
     * Most specific first: an auth error's description, then the REST description or its error,
     * then the message, then the fallback.
     */
    private fun authFailure(e: Exception, fallback: String): String = when (e) {
        is io.github.jan.supabase.auth.exception.AuthRestException -> e.errorDescription
        is RestException -> e.description ?: e.error
        else -> e.message ?: fallback
    }

    fun signInWithEmail(email: String, password: String, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        // Blank fields are refused before any network call.
        if (email.isBlank() || password.isBlank()) return authError("Please enter your email and password", onError)
        viewModelScope.launch {
            try {
                signInWithSupabaseEmail(email.trim(), password)
                _firebaseAuthError.value = null
                _userEmail.value = email.trim()
                _isLoggedIn.value = true
                // commit writes synchronously, so the signed-in flag is on disk before navigation.
                prefs.edit().putBoolean("is_logged_in", true).putString("user_email", email.trim()).commit()
                // Profiles start loading before the picker opens.
                loadProfilesFromSupabase()
                navigateTo(AppDestination.PROFILE_SELECT)
                onSuccess()
            } catch (e: Exception) {
                authError(authFailure(e, "Sign-in failed"), onError)
            }
        }
    }

    fun registerWithEmail(name: String, email: String, password: String, referralCode: String?, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        if (name.isBlank() || email.isBlank() || password.isBlank()) return authError("Please fill in your name, email and password", onError)
        viewModelScope.launch {
            try {
                supabase.auth.signUpWith(io.github.jan.supabase.auth.providers.builtin.Email) {
                    this.email = email.trim()
                    this.password = password
                    data = kotlinx.serialization.json.buildJsonObject { put("full_name", kotlinx.serialization.json.JsonPrimitive(name.trim())) }
                }
                // Kept for verifyOtp, which needs the name, email and referral code; a blank code
                // becomes null.
                pendingSignup = Triple(name.trim(), email.trim(), referralCode?.takeIf { it.isNotBlank() })
                // The next code is checked as a sign-up code.
                otpFlow = "SIGNUP"
                otpSentAt = System.currentTimeMillis()
                _userEmail.value = email.trim()
                requestPhoneOtpOnSuccess(onSuccess)
            } catch (e: Exception) {
                authError(authFailure(e, "Sign-up failed"), onError)
            }
        }
    }

    /** "Email me a code" on the sign-in screen: Supabase mails the code, then OTP_VERIFY opens. */
    fun requestEmailOtp(email: String, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        if (email.isBlank()) return authError("Please enter your email", onError)
        // The flow and time are set before the send, so a quick verify finds them.
        otpFlow = "EMAIL"
        otpSentAt = System.currentTimeMillis()
        sendOtpEmail(email, { requestPhoneOtpOnSuccess(onSuccess) }, onError)
    }

    fun requestPhoneOtp(phone: String, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        // Only digits and "+" are kept; fewer than 8 digits is refused before any network call.
        // "(12) 345 678" keeps "12345678", exactly 8.
        val clean = phone.filter { it.isDigit() || it == '+' }
        if (clean.count { it.isDigit() } < 8) return requestPhoneOtpOnError("Please enter a valid phone number", onError)
        viewModelScope.launch {
            try {
                supabase.auth.signInWith(OTP) { this.phone = clean }
                // Kept only after the send succeeds, for the verification that follows.
                pendingPhone = clean
                otpFlow = "PHONE"
                otpSentAt = System.currentTimeMillis()
                requestPhoneOtpOnSuccess(onSuccess)
            } catch (e: Exception) {
                reportPhoneOtpError(authFailure(e, "Could not send the code"), onError)
            }
        }
    }

    fun verifyOtp(code: String, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        // Non-digits are removed; exactly 6 digits must remain.
        val cleanCode = code.filter { it.isDigit() }
        if (cleanCode.length != 6) return verifyOtpFirstError("Please enter the 6-digit code", onError)
        val signup = pendingSignup?.takeIf { otpFlow == "SIGNUP" }
        // SIGNUP needs the pending sign-up data, or no flow remains. Without a flow, EMAIL applies
        // when an email is known. Example: otpFlow null with an email set gives EMAIL; SIGNUP
        // after the pending data was cleared gives null.
        val flow = if (otpFlow == "SIGNUP" && signup == null) null else otpFlow ?: "EMAIL".takeIf { _userEmail.value.isNotBlank() }
        // With no flow, nothing is sent and the user is asked for a new code.
        if (flow == null) return verifyOtpFourthError("No verification is pending. Please request a new code.", onError)
        viewModelScope.launch {
            try {
                when (flow) {
                    "SIGNUP" -> {
                        val (name, email, ref) = signup!!
                        supabase.auth.verifyEmailOtp(type = io.github.jan.supabase.auth.OtpType.Email.SIGNUP, email = email, token = cleanCode)
                        // Cleared only after the server accepts, so a wrong code can be retried
                        // with the same pending sign-up.
                        otpFlow = null; pendingSignup = null
                        verifyOtpSuccessSignup(cleanCode, email, name, ref, onSuccess)
                    }
                    "PHONE" -> {
                        supabase.auth.verifyPhoneOtp(type = io.github.jan.supabase.auth.OtpType.Phone.SMS, phone = pendingPhone, token = cleanCode)
                        otpFlow = null
                        val user = supabase.auth.currentUserOrNull()
                        // The display name falls back to the phone number.
                        completeOtpLogin(cleanCode, user?.email.orEmpty(), _userDisplayName.value.ifBlank { pendingPhone }, pendingPhone, onSuccess)
                    }
                    else -> {
                        val email = _userEmail.value.trim()
                        // The email the code was sent to is the one stored by sendOtpEmail.
                        supabase.auth.verifyEmailOtp(type = io.github.jan.supabase.auth.OtpType.Email.EMAIL, email = email, token = cleanCode)
                        otpFlow = null
                        verifyOtpSuccess(cleanCode, email, onSuccess)
                    }
                }
            } catch (e: io.github.jan.supabase.auth.exception.AuthRestException) {
                // The server answers otp_expired both for a wrong code and for an old one; codes live one hour.
                if (e.errorCode != io.github.jan.supabase.auth.exception.AuthErrorCode.OtpExpired) verifyOtpSixthError(e.errorDescription, onError)
                else if (otpSentAt > 0 && System.currentTimeMillis() - otpSentAt > 3_600_000) verifyOtpThirdError("This code has expired. Please request a new one.", onError)
                else verifyOtpSecondError("Incorrect code. Please check it and try again.", onError)
            } catch (e: java.io.IOException) {
                // Network failures get their own message before the general catch.
                verifyOtpFifthError("Network error. Please check your connection and try again.", onError)
            } catch (e: Exception) {
                verifyOtpSixthError(authFailure(e, "Verification failed"), onError)
            }
        }
    }

    fun sendPasswordReset(email: String, onSuccess: () -> Unit = {}, onFailure: (String) -> Unit = {}) {
        // A blank email is refused before any network call.
        if (email.isBlank()) return SendPasswordResetFailureA(this, "Please enter your email", onFailure).run()
        viewModelScope.launch {
            try {
                supabase.auth.resetPasswordForEmail(email.trim())
                SendPasswordResetSuccess(onSuccess).run()
            } catch (e: RestException) {
                // A REST error shows its description or error code.
                SendPasswordResetFailureA(this@StreamingViewModel, authFailure(e, ""), onFailure).run()
            } catch (e: Exception) {
                SendPasswordResetFailureB(this@StreamingViewModel, e.message ?: "Could not send the reset code", onFailure).run()
            }
        }
    }

    /** Checks the recovery code, sets the new password, then signs out so the user signs in with it. */
    fun completePasswordReset(email: String, code: String, newPassword: String, onSuccess: () -> Unit = {}, onFailure: (String) -> Unit = {}) {
        // Both checks run before any network call: 6 digits after filtering, and a password of at
        // least 6 characters.
        if (code.filter { it.isDigit() }.length != 6) return CompletePasswordResetOtpFailure(this, "Please enter the 6-digit code", onFailure)()
        if (newPassword.length < 6) return CompletePasswordResetOtpFailure(this, "Password should be at least 6 characters", onFailure)()
        viewModelScope.launch {
            try {
                // The accepted recovery code gives the session that updateUser acts on.
                supabase.auth.verifyEmailOtp(type = io.github.jan.supabase.auth.OtpType.Email.RECOVERY, email = email.trim(), token = code.filter { it.isDigit() })
                supabase.auth.updateUser { password = newPassword }
                // Signing out means the new password is used for the next sign-in.
                supabase.auth.signOut()
                CompletePasswordResetOtpSuccess(this@StreamingViewModel, onSuccess)()
            } catch (e: io.github.jan.supabase.auth.exception.AuthRestException) {
                val msg = if (e.errorCode == io.github.jan.supabase.auth.exception.AuthErrorCode.OtpExpired) "Incorrect or expired code" else e.errorDescription
                CompletePasswordResetOtpFailure(this@StreamingViewModel, msg, onFailure)()
            } catch (e: Exception) {
                CompletePasswordResetOtpFailureAlt(this@StreamingViewModel, e.message ?: "Password reset failed", onFailure)()
            }
        }
    }

    /** The Google button: the credential's ID token signs in (GoogleCredentialLogin.kt). */
    fun loginWithGoogle(idToken: String, email: String) {
        // The helper receives the token and email, an empty name and no referral code.
        viewModelScope.launch { loginWithGoogleCredentialSteps(idToken, email, "", null) }
    }

    /** Restores what the account keeps in Firestore (`users/{uid}`): favourites, invoices, tickets and reward points. */
    fun loadUserDataFromFirebase() {
        FirebaseManager.loadUserDataFromFirestore { _, _, favMovies, favSeries, _, invoices, tickets, points, _, _, _, _, _ ->
            viewModelScope.launch {
                // A set that came back null keeps its current value; the other is replaced.
                if (favMovies != null || favSeries != null) setFavoriteSets(favMovies ?: _favoriteMovies.value, favSeries ?: _favoriteSeries.value)
                invoices?.let { _invoices.value = it }
                tickets?.let { _supportTickets.value = it }
                // Each remaining value is applied only when present.
                points?.let { setRewardPoints(it) }
            }
        }
    }

    fun logOut() {
        viewModelScope.launch {
            // The social session is cleared before signing out.
            FirebaseManager.clearActiveSocialSession() // friends see me offline
            com.example.data.logOut()
            _isLoggedIn.value = false
            // A sign-in code still pending cannot carry over to the next account.
            otpFlow = null
            _activeCoWatchRoom.value = null // the next account does not find this one's room open
            _userShortUid.value = "" // the next account gets its own name, public id and photo, not this one's
            _userDisplayName.value = ""
            // The email and preferences other than these keys stay; the name, short id and avatar
            // are removed.
            prefs.edit().putBoolean("is_logged_in", false).remove("user_name").remove("user_short_uid").remove("user_avatar_url").apply()
            navigateTo(AppDestination.LOGIN)
        }
    }

    /** True when a Supabase session was restored or the sign-in flag is stored. */
    suspend fun hasSignedInSession(): Boolean = _isLoggedIn.value || try {
        // The stored flag decides first. Otherwise waits at most 3 s for the auth client to
        // restore a session; a timeout gives null, and so false.
        kotlinx.coroutines.withTimeoutOrNull(3000) { supabase.auth.awaitInitialization(); supabase.auth.currentSessionOrNull() } != null
    } catch (e: Exception) { false }

    /** Saves watchlist titles picked before sign-in to the account. */
    fun syncLocalDataToCloud() {
        viewModelScope.launch {
            try {
                val user = supabase.auth.currentUserOrNull() ?: return@launch
                // The stored ids are read first.
                val remote = supabase.postgrest.from("watchlist").select { filter { eq("user_id", user.id) } }.decodeList<DbWatchlist>().map { it.mediaId }
                val missing = _watchlistIds.value.filter { it !in remote }
                // Local ids not yet stored are inserted in one batch.
                if (missing.isNotEmpty()) supabase.postgrest.from("watchlist").insert(missing.map { DbWatchlist(user.id, it, Instant.now().toString()) })
                // Stored ids come first, then local-only ones, without duplicates.
                _watchlistIds.value = (remote + _watchlistIds.value).distinct()
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Local data not synced: ${e.message}")
            }
        }
    }


    fun loadYouTubeSourcesFromSupabase() {
        viewModelScope.launch {
            try {
                // Failures keep the previous sources.
                applyYouTubeSources(supabase.postgrest.from("youtube_sources").select().decodeList<SupabaseYouTubeSource>())
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "YouTube sources not loaded: ${e.message}")
            }
        }
    }

    fun loadYouTubePlaylistsFromSupabase() {
        viewModelScope.launch {
            loadYouTubePlaylistsFromSupabase(null)
            // Applied after the load returns, from the items it published.
            applyYouTubePlaylists(_youtubePlaylistItems.value)
        }
    }

    fun addRewardPoints(points: Int) {
        // Dropped without a signed-in user.
        launchForUser { addRewardPoints(it, points) }
    }

    fun recordReferralCode(email: String, code: String) {
        viewModelScope.launch {
            try {
                // The row belongs to the code's owner (the profile whose short_uid is the code); the newcomer is its referred_email.
                val owner = supabase.postgrest.from("profiles").select { filter { eq("short_uid", code) } }.decodeList<JsonObject>()
                    .firstOrNull()?.get("id")?.jsonPrimitive?.contentOrNull ?: return@launch
                // The row belongs to the code's owner; with no matching owner nothing is recorded.
                supabase.postgrest.from("referrals").insert(SupabaseReferral(profile_id = owner, referred_email = email, referral_code = code, status = "accepted", accepted_at = Instant.now().toString()))
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Referral code not recorded: ${e.message}")
            }
        }
    }

    fun trackReferralSignupOnGateway(email: String, code: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val body = JSONObject().put("email", email).put("referral_code", code).toString()
                // Posted to the current gateway base on IO.
                val request = Request.Builder().url("${getGatewayBaseUrl()}/api/referrals/signup")
                    .post(RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), body)).build()
                // The response is closed unread.
                gatewayHttpClient.newCall(request).execute().close()
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Referral sign-up not tracked: ${e.message}")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Frees the player's decoders and resources once this view model is finished.
        playerExoPlayer.release()
    }

    fun uploadSupportImage(
        context: Context,
        uri: Uri,
        onError: (String) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val contentResolver = context.contentResolver
                val inputStream = contentResolver.openInputStream(uri)
                val bytes = inputStream?.use { it.readBytes() }
                // A uri that cannot be opened gives null, and is reported like an empty image.
                if (bytes == null || bytes.isEmpty()) {
                    withContext(Dispatchers.Main) { onError("Selected image is empty") }
                    return@launch
                }
                // Limit 15 × 1024 × 1024 = 15,728,640 bytes, checked before encoding.
                if (bytes.size > 15 * 1024 * 1024) {
                    withContext(Dispatchers.Main) { onError("Image size exceeds 15MB limit") }
                    return@launch
                }
                // The resolver's MIME type, else image/jpeg.
                val mimeType = contentResolver.getType(uri) ?: "image/jpeg"
                val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                // The whole image goes as a base64 data URL inside the JSON body.
                val base64Data = "data:${mimeType};base64,$base64"

                val payload = JSONObject()
                payload.put("image_base64", base64Data)

                val gatewayUrl = getGatewayBaseUrl()
                val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
                val requestBody = RequestBody.create(jsonMediaType, payload.toString())
                val request = Request.Builder()
                    .url("$gatewayUrl/api/support/upload")
                    .post(requestBody)
                    .build()

                val response = gatewayHttpClient.newCall(request).execute()
                val bodyText = response.body?.string().orEmpty()
                // A refused reply or an empty body is an error with the HTTP code.
                if (!response.isSuccessful || bodyText.isBlank()) {
                    withContext(Dispatchers.Main) { onError("Upload failed with HTTP ${response.code}") }
                    return@launch
                }
                // An absolute "full_url" is preferred; otherwise the relative "url" is joined to
                // the gateway base.
                val json = JSONObject(bodyText)
                // Prefer the absolute URL; otherwise resolve the relative one against the gateway
                val fullUrl = json.optString("full_url", "").ifBlank {
                    "$gatewayUrl${json.optString("url", "")}"
                }
                // Callbacks run on Main, since this coroutine runs on IO.
                withContext(Dispatchers.Main) {
                    onSuccess(fullUrl)
                }
            } catch (e: Exception) {
                Log.e("StreamingViewModel", "Failed to upload image", e)
                withContext(Dispatchers.Main) {
                    onError(e.message ?: "Network error uploading image")
                }
            }
        }
    }

    // Support and admin panel: tickets, ticket conversation, live chat, feedback; admin notices, media library, remote config, admin actions
    internal val _supportTickets = MutableStateFlow<List<SupportTicket>>(emptyList())
    val supportTickets: StateFlow<List<SupportTicket>> = _supportTickets.asStateFlow()
    internal val _ticketMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val ticketMessages: StateFlow<List<ChatMessage>> = _ticketMessages.asStateFlow()
    internal val _chatMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val chatMessages: StateFlow<List<ChatMessage>> = _chatMessages.asStateFlow()
    internal val _adminNotices = MutableStateFlow<List<SupabaseAdminNotification>>(emptyList())
    val adminNotices: StateFlow<List<SupabaseAdminNotification>> = _adminNotices.asStateFlow()
    internal val _mediaLibraryItems = MutableStateFlow<List<SupabaseMediaLibraryItem>>(emptyList())
    val mediaLibraryItems: StateFlow<List<SupabaseMediaLibraryItem>> = _mediaLibraryItems.asStateFlow()
    internal val _remoteAppConfig = MutableStateFlow<SupabaseAppConfig?>(null)
    val remoteAppConfig: StateFlow<SupabaseAppConfig?> = _remoteAppConfig.asStateFlow()

    /** Sends a ticket to the gateway and Supabase off the main thread; the created ticket goes to the top of the list. */
    fun submitSupportTicket(subject: String, category: String, desc: String, imageUrl: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val user = supabase.auth.currentUserOrNull()
            // Runs without a user too, with an empty id; the created ticket is published by the
            // helper.
            submitSupportTicketToSupabase(imageUrl, desc, this@StreamingViewModel, subject, category, user, user?.id ?: "", _userDisplayName.value, _userEmail.value)
            // An analytics event follows only with a user.
            user?.let { logAnalyticsEvent(it, "support_ticket_created", mapOf("category" to category)) }
        }
    }

    /** A ticket that neither the gateway nor Supabase created stays in the list under a local id. */
    fun createSupportTicket(subject: String, category: String, desc: String, imageUrl: String?) {
        // A local id "TCK-" with a random number from 8000 to 9999, listed first.
        _supportTickets.value = listOf(SupportTicket("TCK-${(8000..9999).random()}", subject, category, desc, "Today", "OPEN", imageUrl)) + _supportTickets.value
    }

    fun loadSupportTickets() {
        launchForUser { user ->
            try {
                val rows = supabase.postgrest.from("support_tickets").select {
                    filter { eq("profile_id", user.id) }
                    order("created_at", io.github.jan.supabase.postgrest.query.Order.DESCENDING)
                }.decodeList<SupabaseSupportTicket>()
                // Newest first; the date is the first 10 characters of created_at, the ISO date,
                // else "Today".
                publishSupportTickets(rows.map { SupportTicket(it.id, it.subject, it.category, it.description ?: "", it.created_at?.take(10) ?: "Today", it.status, it.image_url) })
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Support tickets not loaded: ${e.message}")
            }
        }
    }

    fun openTicketConversation(ticketId: String) {
        // Emptied first so another ticket's messages never show.
        _ticketMessages.value = emptyList()
        viewModelScope.launch { loadTicketMessages(ticketId) }
    }

    /** Replies [text] on [ticket]; [onFailed] gets it back when it was not stored. */
    fun sendTicketMessage(ticket: SupportTicket, text: String, onFailed: (String) -> Unit = {}) {
        // Dropped without a user; a failed send hands the text back.
        launchForUser { try { sendTicketMessageInSupabase(ticket, it, text) } catch (e: Exception) { onFailed(text) } }
    }

    internal suspend fun showSentTicketMessage(saved: SupabaseSupportMessage) = addTicketMessage(saved)

    /** Live chat: the user's line shows at once, the automatic reply a moment later. */
    fun sendLiveChatMessage(text: String) {
        // The user's line shows at once.
        _chatMessages.value = _chatMessages.value + ChatMessage(text = text, isSenderUser = true)
        viewModelScope.launch {
            delay(800)
            // After 800 ms the fixed reply is sent; the ObjectRef holds its text.
            sendUserChatMessageReply(kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = "Thanks, your message reached support. An agent will answer here." })
        }
    }

    /** Stores the feedback form as a feedback row; [onDone] gets whether it was stored. */
    fun submitFeedback(category: String, rating: Int?, message: String, onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            val user = supabase.auth.currentUserOrNull()
            // Without a user ok is false and no insert is tried, since && stops early.
            val ok = user != null && try {
                supabase.postgrest.from("feedback").insert(SupabaseFeedback(profile_id = user.id, rating = rating, title = category, message = message))
                logAnalyticsEvent(user, "feedback_submitted", mapOf("category" to category))
                true
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Feedback not stored: ${e.message}")
                false
            }
            // The callback runs after either outcome.
            onDone(ok)
        }
    }

    /** Admin notices (admin_notifications) for the admin list, also merged into the inbox. */
    fun fetchNotificationsFromSupabase() {
        viewModelScope.launch {
            try {
                val rows = supabase.postgrest.from("admin_notifications").select {
                    order("created_at", io.github.jan.supabase.postgrest.query.Order.DESCENDING)
                }.decodeList<SupabaseAdminNotification>()
                // The raw rows are kept for the admin list.
                _adminNotices.value = rows
                val items = rows.map { NotificationItem(it.id ?: "", it.title ?: "", it.message ?: "", timestamp = it.created_at ?: "Just now", isRead = it.is_read == true, category = it.category ?: "ALL") }
                // Admin items come first, then existing items with other ids.
                applyCombinedNotifications(this@StreamingViewModel, items + _notifications.value.filter { n -> items.none { it.id == n.id } })
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Admin notices not loaded: ${e.message}")
            }
        }
    }

    fun toggleAdminNotice(notice: SupabaseAdminNotification, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            // A BooleanRef lets the try report success to the completion helper after the catch.
            val ok = kotlin.jvm.internal.Ref.BooleanRef()
            try {
                // Flips the read flag: a notice not marked true becomes true.
                supabase.postgrest.from("admin_notifications").update(mapOf("is_read" to (notice.is_read != true))) { filter { eq("id", notice.id ?: "") } }
                ok.element = true
                logAdminAction("toggle", "admin_notification", notice.id ?: "", notice.title ?: "")
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Admin notice not toggled: ${e.message}")
            }
            // Refetches whatever the outcome, so the list shows the stored state.
            fetchNotificationsFromSupabase()
            completeAdminNoticeToggle(onComplete, ok)
        }
    }

    fun deleteAdminNotice(notice: SupabaseAdminNotification, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            val ok = kotlin.jvm.internal.Ref.BooleanRef()
            try {
                supabase.postgrest.from("admin_notifications").delete { filter { eq("id", notice.id ?: "") } }
                ok.element = true
                logAdminAction("delete", "admin_notification", notice.id ?: "", notice.title ?: "")
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Admin notice not deleted: ${e.message}")
            }
            fetchNotificationsFromSupabase()
            deleteAdminNoticeComplete(onComplete, ok)
        }
    }

    fun loadMediaLibrary() {
        viewModelScope.launch {
            try {
                val result = supabase.postgrest.from("media_library").select {
                    order("created_at", io.github.jan.supabase.postgrest.query.Order.DESCENDING)
                }.decodeList<SupabaseMediaLibraryItem>()
                MediaLibraryItemsUpdate(this@StreamingViewModel, result).update()
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Media library not loaded: ${e.message}")
            }
        }
    }

    fun fetchRemoteAppConfig() {
        viewModelScope.launch {
            try {
                // Only the first row is used; no row changes nothing.
                supabase.postgrest.from("app_config").select().decodeList<SupabaseAppConfig>().firstOrNull()?.let { loadAppConfigFromSupabase(it) }
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "App config not loaded: ${e.message}")
            }
        }
    }

    /** Runs an admin write off the main thread, then records it in the audit log. */
    fun runAdminAction(action: String, entityType: String, entityId: String, details: String, block: suspend () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                block()
                // The audit entry is written only when the block completes without throwing.
                logAdminAction(action, entityType, entityId, details)
            } catch (e: Exception) {
                Log.w("StreamingViewModel", "Admin action $action on $entityType $entityId failed: ${e.message}")
            }
        }
    }

    private suspend fun logAdminAction(action: String, entityType: String, entityId: String, details: String) {
        // Without a user no audit entry is written.
        supabase.auth.currentUserOrNull()?.let { logAuditActionToSupabase(it, action, entityType, entityId, details) }
    }

    suspend fun completeLectureInSupabase(courseId: String, percent: Float, lectureId: String) {
        try {
            val currentUser = com.example.supabase.auth.currentUserOrNull() ?: return
            val userId = currentUser.id
            
            val existingEnrollments = com.example.supabase.postgrest.from("course_enrollments").select {
                filter {     eq("profile_id", userId)
                    eq("course_id", courseId)}
            }.decodeList<SupabaseEnrollment>()
            
            // The enrollment is found by user and course; the first match is updated.
            val enrollment = if (existingEnrollments.isNotEmpty()) {
                val e = existingEnrollments.first()
                // progress_percent is percent × 100 (0.5 gives 50.0), and completed is true at 1.
                val updated = e.copy(progress_percent = (percent * 100.0), completed = (percent >= 1.0f))
                com.example.supabase.postgrest.from("course_enrollments").update(updated) {
                    filter { eq("id", e.id) }
                }
                updated
            } else {
                // Without an enrollment a new one is inserted with a random id.
                val newEnrollment = SupabaseEnrollment(
                    id = java.util.UUID.randomUUID().toString(),
                    profile_id = userId,
                    course_id = courseId,
                    progress_percent = (percent * 100.0),
                    completed = (percent >= 1.0f)
                )
                com.example.supabase.postgrest.from("course_enrollments").insert(listOf(newEnrollment))
                newEnrollment
            }
            
            // Each completion inserts a new progress row, with watched_seconds fixed at 180.
            val progress = SupabaseLectureProgress(
                id = java.util.UUID.randomUUID().toString(),
                enrollment_id = enrollment.id,
                lecture_id = lectureId,
                completed = true,
                watched_seconds = 180
            )
            com.example.supabase.postgrest.from("course_progress").insert(listOf(progress))
            android.util.Log.d("Supabase", "Successfully completed lecture $lectureId on Supabase")
            
            // Post social feed status update
            if (enrollment.completed) {
                // A social post only when the course is complete.
                logSocialActivityToSupabase("completed", courseId, message = "Completed a course")
            }
            
            // Refresh user progress stats
            loadEnrollmentsFromSupabase()
            // Enrollments and this enrollment's progress reload.
            loadCourseProgressFromSupabase(this, enrollment.id)
        } catch(e: Exception) {
            android.util.Log.e("Supabase", "Failed to complete lecture on Supabase", e)
        }
    }

    // AI assistant: routine plans and items, and the player hand-off of the assistant's cards
    internal val _routinePlans = MutableStateFlow<List<SupabaseRoutinePlan>>(emptyList())
    val routinePlans: StateFlow<List<SupabaseRoutinePlan>> = _routinePlans.asStateFlow()
    internal val _routineItems = MutableStateFlow<List<SupabaseRoutineItem>>(emptyList())
    val routineItems: StateFlow<List<SupabaseRoutineItem>> = _routineItems.asStateFlow()
    private val _selectedMovie = MutableStateFlow<Movie?>(null)
    val selectedMovie: StateFlow<Movie?> = _selectedMovie.asStateFlow()
    private val _selectedSeries = MutableStateFlow<Series?>(null)
    val selectedSeries: StateFlow<Series?> = _selectedSeries.asStateFlow()

    fun selectMovie(movie: Movie?) {
        // null clears the selection.
        _selectedMovie.value = movie
    }

    fun selectSeries(series: Series?) {
        // null clears the selection.
        _selectedSeries.value = series
    }

    fun addRoutineItemResult(item: SupabaseRoutineItem) = appendRoutineItem(item)

    /** A cloud download as a playable movie: its download link is the stream. */
    fun getCloudMovieForPlayback(item: CloudDownloadItem): Movie = Movie(
        id = item.id, title = item.title, imgUrl = item.posterUrl, colorAccent = PROFILE_COLOR, category = item.genre,
        rating = 0f, duration = item.durationFormatted, releaseYear = item.year.toIntOrNull() ?: 0, synopsis = item.postTitle,
        cast = emptyList(), streamUrl = item.localVaultPath.takeIf { java.io.File(it).length() > 0 }?.let { Uri.fromFile(java.io.File(it)).toString() } ?: item.downloadUrl
    )

    // Downloads: the PlayTube download pool, vault downloads of catalogue titles, offline playback, the adult-content block
    val playTubeDownloads: StateFlow<List<PlayTubeDownload>> get() = PlayTubeDownloadPoolManager.downloads
    init {
        // The download pool is initialised with the application context.
        PlayTubeDownloadPoolManager.init(application)
    }
    val hardwareDeviceId: String by lazy {
        // The platform's ANDROID_ID; null becomes "".
        android.provider.Settings.Secure.getString(getApplication<Application>().contentResolver, android.provider.Settings.Secure.ANDROID_ID).orEmpty()
    }
    internal val _cloudDownloads = MutableStateFlow<Map<String, CloudDownloadItem>>(emptyMap())
    val cloudDownloads: StateFlow<Map<String, CloudDownloadItem>> = _cloudDownloads.asStateFlow()
    /**
     * Lazy, and given this view model.
     */
    val cloudDownloaderManager: CloudDownloaderManager by lazy { CloudDownloaderManager(this) }
    /** The downloaded item playing offline (file URI stream), null when no offline player is open. */
    private val _offlinePlayback = MutableStateFlow<Movie?>(null)
    val offlinePlayback: StateFlow<Movie?> = _offlinePlayback.asStateFlow()

    /**
     * Created on demand; mkdirs does nothing when the folder already exists.
     */
    fun getSecureVaultDirectory(): java.io.File = java.io.File(getApplication<Application>().filesDir, "secure_vault").apply { mkdirs() }

    /** Title, description or genre naming adult content. */
    fun isAdultContent(title: String, description: String, genre: String): Boolean =
        listOf(title, description, genre).any { text -> ADULT_CONTENT_WORDS.any { text.contains(it, ignoreCase = true) } }

    /** What the "Start Download" sheet calls: adult content gets the prohibited toast, anything else joins the pool. */
    fun downloadPlayTubeVideo(video: PlayTubeVideo, isAudioOnly: Boolean, resolution: String) {
        // Checked before queuing, so a blocked video never reaches the pool.
        if (isAdultContent(video.title, video.description, video.category)) {
            viewModelScope.launch { showProhibitedDownloadToast() }
            return
        }
        // Anything else joins the pool.
        PlayTubeDownloadPoolManager.enqueueDownload(video, isAudioOnly, resolution)
    }

    fun pausePlayTubeDownload(videoId: String) = PlayTubeDownloadPoolManager.pauseDownload(videoId)
    fun resumePlayTubeDownload(videoId: String) = PlayTubeDownloadPoolManager.resumeDownload(videoId)
    fun retryDownload(download: PlayTubeDownload) = PlayTubeDownloadPoolManager.resumeDownload(download.videoId)
    fun deletePlayTubeDownload(videoId: String) = PlayTubeDownloadPoolManager.deleteDownload(videoId)
    fun removePlayTubeDownload(videoId: String) = PlayTubeDownloadPoolManager.deleteDownload(videoId)

    /** The "more" menu of a download: play, pause or resume, delete. */
    fun showDownloadMenu(download: PlayTubeDownload, context: Context, isBn: Boolean) {
        // The middle action is chosen from the status when the menu opens: Downloading or Queued
        // shows Pause, anything else Resume.
        val actions = listOf<Pair<String, () -> Unit>>(
            "Play offline" to { playDownloadedItem(download) },
            (if (download.status == "Downloading" || download.status == "Queued") "Pause" else "Resume") to {
                if (download.status == "Downloading" || download.status == "Queued") pausePlayTubeDownload(download.videoId) else resumePlayTubeDownload(download.videoId)
            },
            "Delete" to { deletePlayTubeDownload(download.videoId); android.widget.Toast.makeText(context, "Removed download", android.widget.Toast.LENGTH_SHORT).show() }
        )
        // Tapping an entry runs the action at that index.
        android.app.AlertDialog.Builder(context).setTitle(download.title)
            .setItems(actions.map { it.first }.toTypedArray()) { _, which -> actions[which].second() }.show()
    }

    /** Plays a downloaded file from the vault, without network; a missing file gets a toast. */
    fun playDownloadedItem(download: PlayTubeDownload) {
        val file = java.io.File(download.localFilePath)
        // Only a Completed download whose file exists plays.
        if (download.status != "Completed" || !file.exists()) {
            android.widget.Toast.makeText(getApplication(), "This download is not on the device yet.", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        // The stream is a file URI, and the channel name fills synopsis.
        _offlinePlayback.value = Movie(
            id = download.videoId, title = download.title, colorAccent = PROFILE_COLOR, category = download.category, rating = 0f,
            duration = download.duration, releaseYear = 0, synopsis = download.channelName, cast = emptyList(), streamUrl = Uri.fromFile(file).toString()
        )
    }

    fun closeOfflinePlayback() {
        // Closes the offline player.
        _offlinePlayback.value = null
    }

    /** Opens [movie] as the selected title (its details and player). */
    fun openMovieDetails(movie: Movie) = selectMovie(movie)

    /** Starts the vault download of [item] at [option]'s quality; adult titles get the prohibited toast. */
    fun startCloudDownload(item: CloudDownloadItem, option: DownloadQualityOption) {
        // Checked before the manager starts anything.
        if (isAdultContent(item.title, item.postTitle, item.genre)) {
            viewModelScope.launch { showProhibitedDownloadToast() }
            return
        }
        // Anything else starts at the chosen quality.
        cloudDownloaderManager.start(item, option)
    }

    fun cancelCloudDownload(id: String, title: String, url: String) = cloudDownloaderManager.cancel(id)
    fun deleteCloudDownload(id: String, title: String, url: String) = cloudDownloaderManager.delete(id)
    fun removeCloudDownloadItem(item: CloudDownloadItem) = cloudDownloaderManager.delete(item.id)

    /** Deletes [item] from the signed-in user's watch history and reloads it. */
    fun removeWatchHistoryItem(item: ContinueWatchingItem) {
        // The entry's mediaId may be the local id of its title; the row is stored under its content_id.
        val contentId = _supabaseWatchHistory.value.find { it.id == item.id }?.content_id ?: item.mediaId
        // Deleted under one content id, then reloaded.
        launchForUser { removeWatchHistoryItems(setOf(contentId), it); loadWatchHistoryFromSupabase(it) }
    }

    /** Saves a routine plan of the signed-in user in routine_plans and adds the stored row to [routinePlans]. */
    fun saveRoutinePlanToSupabase(title: String, description: String) {
        viewModelScope.launch {
            try {
                val user = supabase.auth.currentUserOrNull() ?: return@launch
                // select() after the insert returns the stored row with server-set columns.
                val created = supabase.postgrest.from("routine_plans")
                    .insert(listOf(SupabaseRoutinePlan(profile_id = user.id, title = title, description = description))) { select() }
                    .decodeList<SupabaseRoutinePlan>().first()
                // first() throws when nothing comes back, which lands in the catch.
                appendRoutinePlan(created)
            } catch (e: Exception) {
                android.util.Log.e("Supabase", "Failed to save routine plan to Supabase", e)
            }
        }
    }

}

/** SharedPreferences file of the app's general settings and sign-in state. */
const val PREFS_NAME = "app_prefs"
/**
 * Changing the key orphans the old cache: the reader then finds nothing and starts empty.
 */
private const val NOTIFICATIONS_KEY = "cached_notifications_feed_v2"
private val PROFILE_COLOR = Color(0xFFE50914)
private val KIDS_PROFILE_COLOR = Color(0xFF2196F3)
/**
 * Matched as case-insensitive substrings, so "adult" also matches longer words containing it.
 */
private val ADULT_CONTENT_WORDS = listOf("adult", "18+", "xxx", "porn", "erotic", "nsfw")

/**
 * Screens of the back-stack navigation (navigateTo(Screen), goBack). They are objects because they
 * carry no data, so is-checks and equality work on the single instance.
 */
sealed class Screen {
    object ProfileSelection : Screen()
    object Home : Screen()
    object Detail : Screen()
    object Player : Screen()
}
