package com.example.data

import android.app.Application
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
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

import java.time.Instant

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds profile, navigation, watchlist, search, theme and player state. Each MutableStateFlow
 * stays private and is exposed read-only through asStateFlow.
 */
class StreamingViewModel(application: Application) : AndroidViewModel(application) {

    private val _profiles = MutableStateFlow<List<UserProfile>>(emptyList())
    val profiles: StateFlow<List<UserProfile>> = _profiles.asStateFlow()

    private val _activeProfileId = MutableStateFlow<Int?>(null)
    val activeProfileId: StateFlow<Int?> = _activeProfileId.asStateFlow()

    private val _selectedItem = MutableStateFlow<MediaItem?>(null)
    val selectedItem: StateFlow<MediaItem?> = _selectedItem.asStateFlow()

    private val _currentScreen = MutableStateFlow<Screen>(Screen.ProfileSelection)
    val currentScreen: StateFlow<Screen> = _currentScreen.asStateFlow()

    private val _navigationHistory = MutableStateFlow<List<Screen>>(emptyList())
    val navigationHistory: StateFlow<List<Screen>> = _navigationHistory.asStateFlow()

    // Watchlist (My List) IDs
    private val _watchlistIds = MutableStateFlow<List<String>>(emptyList())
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
     * Null until the profile list contains the active id. Eager sharing keeps the value current
     * with no collectors, so the movies and series combines always see the latest profile.
     */
    val activeProfile: StateFlow<UserProfile?> = combine(_profiles, _activeProfileId) { profList, activeId ->
        profList.find { it.id == activeId }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Separate observable source flows
    private val rawMovies = PagingMoviesRepo.getPagedMovies().cachedIn(viewModelScope)
    /**
     * Caching in viewModelScope lets the combines below re-apply the kids filter to the same paged
     * stream whenever the active profile changes.
     */
    private val rawSeries = PagingSeriesRepo.getPagedSeries().cachedIn(viewModelScope)

    // Kids profiles only see kids titles
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val movies: Flow<PagingData<MediaItem>> = combine(rawMovies, activeProfile) { pagingData, active ->
        if (active?.isKids == true) {
            pagingData.filter { it.isKids }
        } else {
            pagingData
        }
    }

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val series: Flow<PagingData<MediaItem>> = combine(rawSeries, activeProfile) { pagingData, active ->
        if (active?.isKids == true) {
            pagingData.filter { it.isKids }
        } else {
            pagingData
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    val newReleases: Flow<PagingData<MediaItem>> = PagingMoviesRepo.getPagedNewReleases().cachedIn(viewModelScope)

    /**
     * Built on first access. onCleared reads it too, so a player is created there even if nothing
     * was ever played.
     */
    val playerExoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(application).build()
    }

    init {
        // Try fetching profiles from supabase if connected, else fallback to defaults + room database!
        loadProfilesFromSupabase()
        loadWatchlistFromSupabase()
    }

    /**
     * Profile ids are local numbers: the primary is always 1 and kids follow from 2 in query
     * order. Any exception, including no client, no signed-in user or a network error, switches to
     * the Room list, or the two defaults if Room is empty.
     */
    fun loadProfilesFromSupabase() {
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
                    dynamicList.add(UserProfile(
                        id = 1,
                        name = primary.fullUsername ?: currentUser.email?.substringBefore("@") ?: "User",
                        avatarUrl = primary.avatarUrl ?: DefaultAvatars[0],
                        isKids = false,
                        ageCategory = primary.ageCategory ?: "ALL",
                        contentPreference = primary.contentPreferences?.firstOrNull() ?: "ALL",
                        ownerId = null
                    ))
                } else {
                    dynamicList.add(UserProfile(1, "Main Profile", DefaultAvatars[0], false, "ALL", "ALL", null))
                }

                // Fetch children
                val kids = supabase.postgrest.from("kids_profiles").select {
                    filter { eq("owner_id", currentUser.id) }
                }.decodeList<DbKidsProfile>()

                // Three kids rows get ids 2, 3 and 4, and default avatars 1, 2 and 3, taken modulo
                // the avatar count.
                kids.forEachIndexed { idx, kid ->
                    dynamicList.add(UserProfile(
                        id = idx + 2,
                        name = kid.name,
                        avatarUrl = kid.avatarUrl ?: DefaultAvatars[(idx + 1) % DefaultAvatars.size],
                        isKids = true,
                        ageCategory = kid.ageCategory ?: "KIDS",
                        contentPreference = kid.contentPreferences?.firstOrNull() ?: "KIDS",
                        ownerId = kid.ownerId
                    ))
                }

                // Update profile list dynamically
                _profiles.value = dynamicList

                // Write the loaded profiles back to Supabase
                if (dynamicList.isNotEmpty()) {
                    supabase.postgrest.from("profiles").upsert(dynamicList)
                }

            } catch (e: Exception) {
                // On failure, use the locally stored profiles or the defaults
                val defaultList = listOf(
                    UserProfile(1, "Main Profile", DefaultAvatars[0], false, "ALL", "ALL", null),
                    UserProfile(2, "Kids Profile", DefaultAvatars[1], true, "KIDS", "KIDS", 1)
                )
                // first() suspends until Room emits its first list.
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
                // Returns silently with no client or no signed-in user, leaving the watchlist as
                // it was.
                if (supabase == null) return@launch
                val user = supabase.auth.currentUserOrNull() ?: return@launch
                val results = supabase.postgrest.from("watchlist").select {
                    filter { eq("user_id", user.id) }
                }.decodeList<DbWatchlist>()
                // Replaces the whole list rather than merging with local toggles.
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
        _searchQuery.value = query

        // A blank query clears the results
        searchJob?.cancel()
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            return
        }

        searchJob = viewModelScope.launch {
            // Debounce typing
            delay(350)
            try {
                // Match the query against titles and descriptions of the fallback catalog
                val rawCatalog = PagingMoviesRepo.getFallbackCatalog() + PagingSeriesRepo.getFallbackSeriesCatalog()
                // lowercase() is locale-independent, so matching is a case-insensitive substring
                // test on title or description. A null field never matches.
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

    /**
     * Declared after updateSearchQuery, but it is only read when that method runs, after
     * construction.
     */
    private var searchJob: kotlinx.coroutines.Job? = null

    init {
        // Show featured titles before any query is typed
        viewModelScope.launch {
            // Up to 12 featured items, 8 movies then 4 series. take returns fewer if a catalog is
            // shorter.
            val initial = PagingMoviesRepo.getFallbackCatalog().take(8) + PagingSeriesRepo.getFallbackSeriesCatalog().take(4)
            _searchResults.value = initial
        }
    }

    fun switchProfile(id: Int) {
        _activeProfileId.value = id
    }

    // Add or remove an item from the watchlist, locally first and then on Supabase
    fun toggleWatchlistItem(item: MediaItem) {
        viewModelScope.launch {
            // The local list changes first, so the UI reflects the choice right away. It is not
            // rolled back if the remote call fails.
            val isInList = _watchlistIds.value.contains(item.id)
            // Immediately apply client side toggle to ensure styling matches user choice rapidly
            val updated = if (isInList) _watchlistIds.value - item.id else _watchlistIds.value + item.id
            _watchlistIds.value = updated

            try {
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
                    // Instant.toString gives an ISO-8601 UTC timestamp.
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
        // The current screen is pushed on every call, including repeat navigation to the same
        // screen.
        _navigationHistory.value += _currentScreen.value
        _currentScreen.value = screen
    }

    fun goBack() {
        // With empty history, Player and Detail fall back to Home. Every other screen stays where
        // it is.
        val history = _navigationHistory.value
        if (history.isNotEmpty()) {
            val previousScreen = history.last()
            _navigationHistory.value = history.dropLast(1)
            _currentScreen.value = previousScreen
        } else {
            // Default fallback route
            if (_currentScreen.value is Screen.Player || _currentScreen.value is Screen.Detail) {
                _currentScreen.value = Screen.Home
            } else if (_currentScreen.value is Screen.Home) {
                _currentScreen.value = Screen.Home
            }
        }
    }

    fun selectMedia(item: MediaItem?) {
        _selectedItem.value = item
        if (item != null) {
            navigateTo(Screen.Detail)
        }
    }

    /**
     * Playback starts as soon as prepare finishes buffering. The Player screen is pushed onto
     * history, so goBack returns to the previous screen.
     */
    fun loadMediaToPlayer(item: MediaItem, url: String) {
        playerExoPlayer.setMediaItem(Media3MediaItem.fromUri(url))
        playerExoPlayer.prepare()
        playerExoPlayer.playWhenReady = true
        _selectedItem.value = item
        navigateTo(Screen.Player)
    }

    // Add/edit/delete profiles in the local Room cache and on Supabase
    fun addProfile(name: String, isKids: Boolean) {
        viewModelScope.launch {
            // The new id is one past the largest existing id; an empty list gives 2. For example,
            // ids 1, 2, 3 give id 4 and avatar index 3 modulo the avatar count.
            val currentMaxId = _profiles.value.maxOfOrNull { it.id } ?: 1
            val newProfile = UserProfile(
                id = currentMaxId + 1,
                name = name,
                avatarUrl = DefaultAvatars[currentMaxId % DefaultAvatars.size],
                isKids = isKids,
                ageCategory = if (isKids) "KIDS" else "ALL",
                contentPreference = if (isKids) "KIDS" else "ALL",
                ownerId = if (isKids) 1 else null
            )

            // Save profile directly onto local Room!
            com.example.supabase.dao.insertProfile(newProfile)

            // Sync with actual Supabase account if live!
            try {
                if (supabase != null) {
                    val user = supabase.auth.currentUserOrNull()
                    if (user != null) {
                        if (isKids) {
                            supabase.postgrest.from("kids_profiles").insert(DbKidsProfile(
                                id = newProfile.id,
                                ownerId = user.id,
                                name = name,
                                avatarUrl = newProfile.avatarUrl,
                                isKids = true,
                                contentPreferences = listOf("KIDS")
                            ))
                        } else {
                            // Non-kids profiles map onto the single row keyed by the auth user id.
                            val profileObj = DbProfile(
                                id = user.id,
                                email = user.email ?: "",
                                fullUsername = name,
                                isKids = false,
                                avatarUrl = newProfile.avatarUrl
                            )
                            supabase.postgrest.from("profiles").upsert(profileObj)
                        }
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
                if (updatedProfile.id == currentUser.id) {
                    // The primary profile is stored in "profiles" under the auth user id
                    val existing = supabase.postgrest.from("profiles").select {
                        filter { eq("id", currentUser.id) }
                    }.decodeList<DbProfile>().firstOrNull()
                    // Read-modify-write: only the name, age category and preference change, so
                    // other stored columns keep their values. A missing row starts from a
                    // DbProfile holding only the id.
                    val updated = (existing ?: DbProfile(id = currentUser.id)).copy(
                        fullUsername = updatedProfile.name,
                        ageCategory = updatedProfile.ageCategory,
                        contentPreferences = listOf(updatedProfile.contentPreference)
                    )
                    // The filter limits the update to the row with this id.
                    supabase.postgrest.from("profiles").update(updated) {
                        filter { eq("id", currentUser.id) }
                    }
                    Log.d("Supabase", "Updated primary profile on Supabase")
                } else {
                    val existingKid = supabase.postgrest.from("kids_profiles").select {
                        filter { eq("id", updatedProfile.id) }
                    }.decodeList<DbKidsProfile>().firstOrNull()
                    val updatedKid = (existingKid ?: DbKidsProfile(
                        id = updatedProfile.id,
                        ownerId = currentUser.id,
                        name = updatedProfile.name
                    )).copy(
                        name = updatedProfile.name,
                        ageCategory = updatedProfile.ageCategory,
                        contentPreferences = listOf(updatedProfile.contentPreference)
                    )
                    supabase.postgrest.from("kids_profiles").update(updatedKid) {
                        filter { eq("id", updatedProfile.id) }
                    }
                    Log.d("Supabase", "Updated kids profile on Supabase")
                }
                // Reload runs only after a successful update. Failures are logged and leave the
                // list unchanged.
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
                    if (profile.isKids) {
                        supabase.postgrest.from("kids_profiles").delete {
                            filter {
                                eq("id", profile.id)
                                eq("owner_id", user.id)
                            }
                        }
                    } else {
                        // primary accounts cannot be deleted on Supabase normally.
                    }
                }
            } catch (ex: Exception) {
                // Ignore network errors
            }

            // Reached unless there is no signed-in user, even when the remote delete failed.
            loadProfilesFromSupabase()
        }
    }


    override fun onCleared() {
        super.onCleared()
        // Frees the player's resources. The player must not be used after this.
        playerExoPlayer.release()
    }
}

/**
 * Screens are singletons, so the history holds shared instances and `is` checks identify them.
 */
sealed class Screen {
    object ProfileSelection : Screen()
    object Home : Screen()
    object Detail : Screen()
    object Player : Screen()
}
