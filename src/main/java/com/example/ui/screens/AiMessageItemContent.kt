/*
 * Renders one row of the assistant chat list by index. Entries whose role is "user" show a plain
 * bubble. Every other entry is first merged with the current movie, series, channel, course and
 * video catalogs, then drawn with a set of action listeners. Catalogs and locker flags arrive as
 * Compose State holders, and reading their values during composition ties the row to their
 * updates. Each listener is built inside remember so it survives recomposition, and the shared
 * MutableState holders (pending PIN action, player targets, trailer selection, locker dialog) are
 * passed into those listeners, which hold onto them.
 */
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

    // Draws the row for items[index]; an index outside the list throws from the list lookup before
    // anything is drawn.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {

        val message = items[index]

        // Only the exact role string "user" takes the plain bubble; any other role, including
        // unexpected ones, goes through the assistant path below.
        if (message.role == "user") {

            UserMessageBubble(message)

        } else {

            // Reading each catalog value here both supplies the remember keys below and subscribes
            // this row to changes in that catalog.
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

            // Hydration reruns only when the message or one of the five catalog lists changes by
            // equality. For example, a new movie list triggers a rerun, while a change of
            // preferred language only redraws with the cached result.
            val resolvedMessage = remember(
                message,
                catalogMovies,
                catalogSeries,
                catalogChannels,
                catalogCourses,
                catalogPlayTube,
            ) {
                // The delegates are read again inside this block; during the same composition they
                // hold the same values as the keys above.
                hydrateAiMessageWithCatalog(
                    message,
                    catalogMoviesDelegate.value,
                    catalogSeriesDelegate.value,
                    catalogChannelsDelegate.value,
                    catalogCoursesDelegate.value,
                    catalogPlayTubeDelegate.value,
                )
            }

            // Preferred language and locked ids are read directly rather than through the
            // hydration cache, so changes to them recompose the item without rehydrating the
            // message.
            AssistantMessageItem(
                message = resolvedMessage,

                preferredLanguage =
                    preferredLanguageDelegate.value,

                lockedMovieIds =
                    lockedMovieIdsDelegate.value,

                onCopyRunContext = run {
                    // The remember keys and the constructor arguments name the same values, so the
                    // action instance stays the same across recompositions until a key changes.
                    remember(aiEngine, context) {
                        ConversationLanguageListener(aiEngine, context)
                    }
                },

                onPlayMovie = run {
                    // Keys are the State holders themselves, not their values, so a catalog update
                    // keeps the same listener instance. The MutableState holders handed to it are
                    // not keys, so the listener keeps the ones captured when it was first built.
                    remember(
                        catalogMoviesDelegate,

                        lockedMovieIdsDelegate,

                        hasLockerPinDelegate,

                        viewModel,

                        onPlayMovie,
                    ) {
                        MovieCardPlayListener(
                            viewModel,
                            onPlayMovie,
                            catalogMoviesDelegate,
                            lockedMovieIdsDelegate,

                            isLockerSessionUnlockedDelegate,

                            hasLockerPinDelegate,

                            pendingPinActionMovieDelegate,

                            pendingPinModeDelegate,

                            directPlayerMovieDelegate,
                        )
                    }
                },

                onMovieAiAction = run {
                    // As with the play listener, only the listed holders, engine and context
                    // rebuild this toggle; the locker session and pending-PIN holders are captured
                    // once.
                    remember(
                        catalogMoviesDelegate,

                        lockedMovieIdsDelegate,

                        hasLockerPinDelegate,

                        aiEngine,

                        context,
                    ) {
                        MovieCardLockerToggle(
                            aiEngine,
                            context,
                            catalogMoviesDelegate,
                            lockedMovieIdsDelegate,

                            hasLockerPinDelegate,

                            isLockerSessionUnlockedDelegate,

                            pendingPinActionMovieDelegate,

                            pendingPinModeDelegate,
                        )
                    }
                },

                onCloudDownloadAction = run {
                    // Rebuilt only when one of the listed holders or the view model changes
                    // identity; the locker dialog flag and the other MutableState holders come
                    // from the first build.
                    remember(
                        cloudDownloadsDelegate,

                        viewModel,

                        hasLockerPinDelegate,

                        catalogMoviesDelegate,

                        lockedMovieIdsDelegate,
                    ) {
                        LockerCardPlayListener(
                            viewModel,
                            showMoviesLockerDialogDelegate,
                            cloudDownloadsDelegate,

                            isLockerSessionUnlockedDelegate,

                            hasLockerPinDelegate,

                            pendingPinActionMovieDelegate,

                            pendingPinModeDelegate,

                            directPlayerMovieDelegate,

                            catalogMoviesDelegate,

                            lockedMovieIdsDelegate,
                        )
                    }
                },

                onSeriesTrailerAction = run {
                    remember(
                        catalogSeriesDelegate,

                        viewModel,
                    ) {
                        // Receives the same trailer title and URL holders as the trailer listener
                        // below, so both listeners are handed the same selection state.
                        SeriesCardPlayListener(
                            viewModel,
                            catalogSeriesDelegate,

                            directPlayerSeriesDelegate,

                            selectedTrailerTitleDelegate,

                            selectedTrailerUrlDelegate,
                        )
                    }
                },

                onTrailerSelected = run {
                    // With no keys, this listener is created once and kept while the row stays in
                    // composition.
                    remember {
                        TrailerSelectListener(
                            selectedTrailerTitleDelegate,

                            selectedTrailerUrlDelegate,
                        )
                    }
                },

                onPlayTubeVideo = onPlayTubeVideo,

                onOpenCourse = onOpenCourse,

                onLiveTvAction = run {
                    // Rebuilt only when the open callback or the channel holder changes identity;
                    // channel updates flow through the holder itself.
                    remember(
                        catalogChannelsDelegate,
                        onOpenLiveTv,
                    ) {
                        LiveChannelOpenListener(
                            onOpenLiveTv,
                            catalogChannelsDelegate,
                        )
                    }
                },

                onMessageAction = run {
                    // Keyed on the message, so each assistant message gets its own listener bound
                    // to that message, and a replaced message gets a fresh one.
                    remember(
                        aiEngine,
                        message,
                        viewModel,
                        context,
                    ) {
                        ReminderSetListener(
                            aiEngine,
                            message,
                            viewModel,
                            context,
                        )
                    }
                },

                onUpgradeVip = run {
                    // Keyed on the view model and the callback, so a new upgrade callback from the
                    // caller replaces the cached action.
                    remember(
                        viewModel,
                        onUpgradeVip,
                    ) {
                        UpgradeVipAction(
                            viewModel,
                            onUpgradeVip,
                        )
                    }
                },
                onCreateCoWatch = onCreateCoWatch,
            )
        }
    }
}
