package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.data.AiMessage
import com.example.data.CloudDownloadItem
import com.example.data.EduCourse
import com.example.data.LiveChannel
import com.example.data.Movie
import com.example.data.PlayTubeVideo
import com.example.data.Series
import com.example.data.StreamingViewModel
import com.example.data.SwapnoAiEngine

/**
 * Row content of the assistant chat list: user messages get a plain bubble,
 * assistant messages are hydrated with the catalog and wired to their actions.
 */
class AiMessageItemContent(
    private val items: List<AiMessage>,
    private val aiEngine: SwapnoAiEngine,
    private val context: Context,
    private val catalogMoviesDelegate: State<List<Movie>>,
    private val lockedMovieIdsDelegate: State<Set<String>>,
    private val hasLockerPinDelegate: State<Boolean>,
    private val viewModel: StreamingViewModel,
    private val onPlayMovie: (Movie) -> Unit,
    private val cloudDownloadsDelegate: State<Map<String, CloudDownloadItem>>,
    private val catalogSeriesDelegate: State<List<Series>>,
    private val onPlayTubeVideo: (PlayTubeVideo) -> Unit,
    private val onOpenCourse: (String) -> Unit,
    private val catalogChannelsDelegate: State<List<LiveChannel>>,
    private val onOpenLiveTv: (String, String) -> Unit,
    private val onUpgradeVip: () -> Unit,
    private val onCreateCoWatch: (String) -> Unit,
    private val catalogCoursesDelegate: State<List<EduCourse>>,
    private val catalogPlayTubeDelegate: State<List<PlayTubeVideo>>,
    private val preferredLanguageDelegate: State<String>,
    private val isLockerSessionUnlockedDelegate: MutableState<Boolean>,
    private val pendingPinActionMovieDelegate: MutableState<Movie?>,
    private val pendingPinModeDelegate: MutableState<String>,
    private val directPlayerMovieDelegate: MutableState<Movie?>,
    private val showMoviesLockerDialogDelegate: MutableState<Boolean>,
    private val directPlayerSeriesDelegate: MutableState<Series?>,
    private val selectedTrailerTitleDelegate: MutableState<String?>,
    private val selectedTrailerUrlDelegate: MutableState<String?>,
) {

    // Renders the lazy-list row at the given index of items.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {

        // The index must be within items. Out of range, the list throws IndexOutOfBoundsException.
        val message = items[index]

        // Any role other than exactly "user" is rendered as an assistant message.
        if (message.role == "user") {

            UserMessageBubble(message)

        } else {

            // Reading each catalog's value during composition makes the row recompose when that
            // catalog changes, and the remember below uses these values as its keys.
            val catalogMovies =
                catalogMoviesDelegate.value

            val catalogSeries =
                catalogSeriesDelegate.value

            val catalogChannels =
                catalogChannelsDelegate.value

            val catalogCourses =
                catalogCoursesDelegate.value

            val catalogPlayTube =
                catalogPlayTubeDelegate.value

            // The keys are the catalog values read just above, so the hydrated message is
            // recomputed only when the message or one of the five catalogs changes. Reading the
            // delegates again inside gives the same values within this composition.
            val resolvedMessage = remember(
                message,
                catalogMovies,
                catalogSeries,
                catalogChannels,
                catalogCourses,
                catalogPlayTube,
            ) {
                hydrateAiMessageWithCatalog(
                    message,
                    catalogMoviesDelegate.value,
                    catalogSeriesDelegate.value,
                    catalogChannelsDelegate.value,
                    catalogCoursesDelegate.value,
                    catalogPlayTubeDelegate.value,
                )
            }

            AssistantMessageItem(
                message = resolvedMessage,

                preferredLanguage =
                    preferredLanguageDelegate.value,

                lockedMovieIds =
                    lockedMovieIdsDelegate.value,

                onCopyRunContext = run {
                    // Copying the properties into locals lets the remember keys and the
                    // constructor arguments name the same values. The action instance then stays
                    // the same across recompositions until a key changes.
                    val __engine = aiEngine
                    val __context = context
                    remember(__engine, __context) {
                        ConversationLanguageListener(__engine, __context)
                    }
                },

                onPlayMovie = run {
                    val __viewModel = viewModel
                    val __onPlayMovie = onPlayMovie
                    val __catalogMoviesState = catalogMoviesDelegate
                    val __lockedMovieIdsState = lockedMovieIdsDelegate
                    val __isLockerSessionUnlockedState = isLockerSessionUnlockedDelegate
                    val __hasLockerPinState = hasLockerPinDelegate
                    val __pendingPinActionMovieState = pendingPinActionMovieDelegate
                    val __pendingPinModeState = pendingPinModeDelegate
                    val __directPlayerMovieState = directPlayerMovieDelegate

                    // The keys are the State holders, not their values, so catalog or lock changes
                    // never rebuild this action. Holders left out of the keys, such as the unlock,
                    // pending-PIN and direct-player states, stay as captured when the action was
                    // first built for this key set.
                    remember(
                        __catalogMoviesState,

                        __lockedMovieIdsState,

                        __hasLockerPinState,

                        __viewModel,

                        __onPlayMovie,
                    ) {
                        MovieCardPlayListener(
                            __viewModel,
                            __onPlayMovie,
                            __catalogMoviesState,
                            __lockedMovieIdsState,

                            __isLockerSessionUnlockedState,

                            __hasLockerPinState,

                            __pendingPinActionMovieState,

                            __pendingPinModeState,

                            __directPlayerMovieState,
                        )
                    }
                },

                onMovieAiAction = run {
                    val __aiEngine = aiEngine
                    val __context = context
                    val __catalogMoviesState = catalogMoviesDelegate
                    val __lockedMovieIdsState = lockedMovieIdsDelegate
                    val __hasLockerPinState = hasLockerPinDelegate
                    val __isLockerSessionUnlockedState = isLockerSessionUnlockedDelegate
                    val __pendingPinActionMovieState = pendingPinActionMovieDelegate
                    val __pendingPinModeState = pendingPinModeDelegate

                    // As with play, only the listed holders and the engine/context invalidate the
                    // action. The unlock and pending-PIN holders are captured once per key set.
                    remember(
                        __catalogMoviesState,

                        __lockedMovieIdsState,

                        __hasLockerPinState,

                        __aiEngine,

                        __context,
                    ) {
                        MovieCardLockerToggle(
                            __aiEngine,
                            __context,
                            __catalogMoviesState,
                            __lockedMovieIdsState,

                            __hasLockerPinState,

                            __isLockerSessionUnlockedState,

                            __pendingPinActionMovieState,

                            __pendingPinModeState,
                        )
                    }
                },

                onCloudDownloadAction = run {
                    val __viewModel = viewModel
                    val __showMoviesLockerDialogState = showMoviesLockerDialogDelegate
                    val __cloudDownloadsState = cloudDownloadsDelegate
                    val __isLockerSessionUnlockedState = isLockerSessionUnlockedDelegate
                    val __hasLockerPinState = hasLockerPinDelegate
                    val __pendingPinActionMovieState = pendingPinActionMovieDelegate
                    val __pendingPinModeState = pendingPinModeDelegate
                    val __directPlayerMovieState = directPlayerMovieDelegate
                    val __catalogMoviesState = catalogMoviesDelegate
                    val __lockedMovieIdsState = lockedMovieIdsDelegate

                    // Rebuilt only when the downloads, catalog, lock or PIN holder or the view
                    // model changes. The dialog, unlock, pending and direct-player holders are
                    // captured once per key set.
                    remember(
                        __cloudDownloadsState,

                        __viewModel,

                        __hasLockerPinState,

                        __catalogMoviesState,

                        __lockedMovieIdsState,
                    ) {
                        LockerCardPlayListener(
                            __viewModel,
                            __showMoviesLockerDialogState,
                            __cloudDownloadsState,

                            __isLockerSessionUnlockedState,

                            __hasLockerPinState,

                            __pendingPinActionMovieState,

                            __pendingPinModeState,

                            __directPlayerMovieState,

                            __catalogMoviesState,

                            __lockedMovieIdsState,
                        )
                    }
                },

                onSeriesTrailerAction = run {
                    val __viewModel = viewModel
                    val __catalogSeriesState = catalogSeriesDelegate
                    val __directPlayerSeriesState = directPlayerSeriesDelegate
                    val __selectedTrailerTitleState = selectedTrailerTitleDelegate
                    val __selectedTrailerUrlState = selectedTrailerUrlDelegate

                    // Keyed only on the series holder and the view model. The player and trailer
                    // holders are captured once per key set.
                    remember(
                        __catalogSeriesState,

                        __viewModel,
                    ) {
                        SeriesCardPlayListener(
                            __viewModel,
                            __catalogSeriesState,

                            __directPlayerSeriesState,

                            __selectedTrailerTitleState,

                            __selectedTrailerUrlState,
                        )
                    }
                },

                onTrailerSelected = run {
                    val __selectedTrailerTitleState = selectedTrailerTitleDelegate

                    val __selectedTrailerUrlState = selectedTrailerUrlDelegate

                    // With no keys this is built once while the row stays composed, so later
                    // holders passed for the trailer title and URL are not picked up.
                    remember {
                        TrailerSelectListener(
                            __selectedTrailerTitleState,

                            __selectedTrailerUrlState,
                        )
                    }
                },

                onPlayTubeVideo = onPlayTubeVideo,

                onOpenCourse = onOpenCourse,

                onLiveTvAction = run {
                    val __channels = catalogChannelsDelegate

                    val __onOpenLiveTv = onOpenLiveTv
                    // Rebuilt when the channels holder or the callback instance changes.
                    remember(
                        __channels,
                        __onOpenLiveTv,
                    ) {
                        LiveChannelOpenListener(
                            __onOpenLiveTv,
                            __channels,
                        )
                    }
                },

                onMessageAction = run {
                    val __aiEngine = aiEngine
                    // The message is a key, so when this row shows a different message the action
                    // is rebuilt rather than acting on the old one.
                    val __message = message
                    val __viewModel = viewModel
                    val __context = context
                    remember(
                        __aiEngine,
                        __message,
                        __viewModel,
                        __context,
                    ) {
                        ReminderSetListener(
                            __aiEngine,
                            __message,
                            __viewModel,
                            __context,
                        )
                    }
                },

                onUpgradeVip = run {
                    val __viewModel = viewModel

                    val __onUpgradeVip = onUpgradeVip
                    // A new onUpgradeVip lambda instance rebuilds the action, so an unstable
                    // lambda from the caller defeats the caching.
                    remember(
                        __viewModel,
                        __onUpgradeVip,
                    ) {
                        UpgradeVipAction(
                            __viewModel,
                            __onUpgradeVip,
                        )
                    }
                },
                onCreateCoWatch = onCreateCoWatch,
            )
        }
    }
}
