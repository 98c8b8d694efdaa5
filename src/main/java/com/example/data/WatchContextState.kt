/*
 * Holds an in-memory watchlist and a continue-watching list as read-only StateFlows. The
 * continue-watching list is fed by collecting the injected flow in the given scope, so each
 * emission replaces the local list, including any local edits. Every mutator builds a new list and
 * assigns it, and entries are matched by id.
 */
package com.example.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// ═══════════════════════════════════════════════════════════
// WATCH STATE — Watchlist and continue-watching state
// ═══════════════════════════════════════════════════════════

class WatchContextState(
    private val scope: CoroutineScope,
    private val continueWatchingFlow: StateFlow<List<ContinueWatchingItem>>
) {
    private val _watchlist = MutableStateFlow<List<Movie>>(emptyList())
    val watchlist: StateFlow<List<Movie>> = _watchlist.asStateFlow()

    private val _continueWatching = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    val continueWatching: StateFlow<List<ContinueWatchingItem>> = _continueWatching.asStateFlow()

    init {
        scope.launch {
            // Collection runs until the scope is cancelled.
            continueWatchingFlow.collect { dbData ->
                _continueWatching.value = dbData
            }
        }
    }

    fun addToWatchlist(movie: Movie) {
        val current = _watchlist.value.toMutableList()
        // Duplicate ids are ignored, so re-adding an existing movie emits nothing.
        if (current.none { it.id == movie.id }) {
            current.add(movie)
            _watchlist.value = current
        }
    }

    fun removeFromWatchlist(movieId: String) {
        _watchlist.value = _watchlist.value.filter { it.id != movieId }
    }

    fun toggleWatchlist(movie: Movie) {
        // Membership is by id, so a different Movie object with the same id is removed.
        if (_watchlist.value.any { it.id == movie.id }) removeFromWatchlist(movie.id)
        else addToWatchlist(movie)
    }

    fun isWatchlisted(movieId: String) = _watchlist.value.any { it.id == movieId }

    // Continue Watching — add item to top
    fun addToContinueWatching(item: ContinueWatchingItem) {
        val current = _continueWatching.value.toMutableList()
        current.removeAll { it.id == item.id } // remove if already in list
        current.add(0, item) // add to top
        _continueWatching.value = current.take(8) // keep max 8
    }

    fun removeFromContinueWatching(itemId: String) {
        _continueWatching.value = _continueWatching.value.filter { it.id != itemId }
    }

    fun updateContinueWatchingProgress(itemId: String, progress: Float) {
        val current = _continueWatching.value.toMutableList()
        val index = current.indexOfFirst { it.id == itemId }
        // Unknown ids do nothing, and progress is stored without any range check.
        if (index != -1) {
            current[index] = current[index].copy(progress = progress)
            _continueWatching.value = current
        }
    }
}
