/*
 * Shows a movie's or a series' page and swaps it for NetflixCustomPlayerScreen while something
 * plays. Each page keeps what is playing in state keyed on the title's id. While that state is
 * set, the page returns early with the player, so the details column and its BackHandler leave
 * composition and back presses reach the player, whose onNavigateBack clears the state and brings
 * the details back. PlayerScreen chooses among trailer, fresh start and resume. SeriesScreen turns
 * an episode, or the series itself for its trailer, into a Movie and gives the player the season's
 * tiles and a next-episode callback.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Episode
import com.example.data.Movie
import com.example.data.Series
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors

private val labels = `ComposableSingletons$MoviesSeriesScreensKt`

/** A movie's page: its details, "Preview Trailer", "Resume VOD" (from its saved progress) or "Start Over", and the player. */
@Composable
fun PlayerScreen(movie: Movie, viewModel: StreamingViewModel, onPlay: () -> Unit = {}, details: @Composable ColumnScope.() -> Unit = {}, onClose: () -> Unit) {
    val colors = LocalAppColors.current
    // "movie", "resume" or "trailer" while the player is open
    var playing by remember(movie.id) { mutableStateOf<String?>(null) }
    playing?.let { mode ->
        return Box(Modifier.fillMaxSize()) {
            // Only "resume" passes the saved progress: 0.4, for example, makes the player seek to
            // 40% of the duration once the duration is known, while "movie" starts at 0.
            // historyKind "movie" lets the player save progress on leaving; trailer mode passes it
            // too, but the player skips the save while a trailer plays.
            NetflixCustomPlayerScreen(movie, true, viewModel, trailerOnly = mode == "trailer",
                resumeProgress = if (mode == "resume") movie.progress else 0f, historyKind = "movie", onNavigateBack = { playing = null })
            // Sits over the player and closes the whole page through onClose, instead of returning
            // to the details.
            IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd).padding(top = 56.dp), content = labels.`lambda$_1324161749`)
        }
    }
    // Composed only with the details, so back pressed here closes the page.
    BackHandler(onBack = onClose)
    Column(Modifier.fillMaxSize().background(colors.background).verticalScroll(rememberScrollState()).padding(12.dp).testTag("movie_page"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        IconButton(onClick = onClose, content = labels.`lambda$_171555806`)
        Text(movie.title, color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("${movie.releaseYear} • ${movie.duration} • ${movie.category}", color = colors.textSecondary, fontSize = 12.sp)
        Text(movie.synopsis, color = colors.textSecondary, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Resume appears only when saved progress is above 0. onPlay runs for resume and start
            // over, but not for the trailer.
            if (movie.progress > 0f) Button(onClick = { onPlay(); playing = "resume" }, content = labels.`lambda$1045601113`)
            OutlinedButton(onClick = { onPlay(); playing = "movie" }, content = labels.`lambda$2021597606`)
            if (movie.trailerUrl.isNotBlank()) TextButton(onClick = { playing = "trailer" }) { labels.`lambda$_472522594`() }
        }
        // Runs in this column's scope, so the caller's content is laid out under the buttons with
        // the same 8 dp spacing.
        details()
    }
}

/** A series' page: its details, the episodes of a season as tiles, "Preview Trailer", and the player of the chosen episode. */
@Composable
fun SeriesScreen(series: Series, viewModel: StreamingViewModel, onClose: () -> Unit) {
    val colors = LocalAppColors.current
    // For example, keys {3, 1, 2} give the tabs 1, 2, 3.
    val seasons = series.episodesBySeason.keys.sorted()
    // With no seasons at all, season 1 is selected, and its lookup below yields no tiles.
    var season by remember(series.id) { mutableStateOf(seasons.firstOrNull() ?: 1) }
    var playing by remember(series.id) { mutableStateOf<Episode?>(null) }
    var trailer by remember(series.id) { mutableStateOf(false) }
    // While an episode plays, its own season supplies the list, whatever tab was last chosen. A
    // missing season gives an empty list.
    val seasonEpisodes = series.episodesBySeason[playing?.season ?: season].orEmpty()
    // Each tile marks the playing episode. A click sets playing, which opens the player from this
    // page or switches the episode from the player's grid.
    val tiles = seasonEpisodes.map { ep -> EpisodeUiItem(ep.id, ep.season, ep.episodeNumber, ep.title, ep.id == playing?.id) { playing = ep } }
    // Null stands for the series itself and is used for the trailer: it keeps the series id, title
    // and synopsis and has an empty stream URL. An episode gets its own id, duration and stream, a
    // title such as "Show S2 E5", and its episode title as the synopsis.
    val asMovie = { ep: Episode? ->
        Movie(id = ep?.id ?: series.id, title = ep?.let { "${series.title} S${it.season} E${it.episodeNumber}" } ?: series.title,
            colorAccent = series.colorAccent, category = series.category, rating = series.rating, duration = ep?.duration.orEmpty(),
            releaseYear = series.releaseYear, synopsis = ep?.title ?: series.synopsis, cast = series.cast, trailerUrl = series.trailerUrl,
            streamUrl = ep?.streamUrl.orEmpty())
    }
    // Checked before the episode, so the trailer wins. No historyKind is passed, so no progress is
    // saved for it.
    if (trailer) return NetflixCustomPlayerScreen(asMovie(null), true, viewModel, trailerOnly = true, onNavigateBack = { trailer = false })
    playing?.let { ep ->
        val next = seasonEpisodes.getOrNull(seasonEpisodes.indexOf(ep) + 1)
        return Box(Modifier.fillMaxSize()) {
            // The episode id becomes the movie id, so each switch gives the player a fresh
            // ExoPlayer and fresh content-keyed state.
            NetflixCustomPlayerScreen(asMovie(ep), true, viewModel, episodes = tiles, onNextEpisode = next?.let { { playing = it } }, historyKind = "episode", onNavigateBack = { playing = null })
            IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd).padding(top = 56.dp), content = labels.`lambda$_1324161749`)
        }
    }
    BackHandler(onBack = onClose)
    Column(Modifier.fillMaxSize().background(colors.background).padding(12.dp).testTag("series_page"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        IconButton(onClick = onClose, content = labels.`lambda$_171555806`)
        Text(series.title, color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(series.synopsis, color = colors.textSecondary, fontSize = 13.sp)
        if (series.trailerUrl.isNotBlank()) TextButton(onClick = { trailer = true }) { labels.`lambda$_472522594`() }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The selected season's tab is drawn in the primary text color; the others are muted.
            seasons.forEach { s -> TextButton(onClick = { season = s }) { Text("Season $s", color = if (s == season) colors.textPrimary else colors.textMuted) } }
        }
        val tile = NetflixCustomPlayerEpisodeItem(tiles, colors.isDark, colors.cardBg, colors.border, colors.textPrimary)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tiles are keyed by the id that the lambda reads from each EpisodeUiItem.
            items(tiles.size, key = NetflixCustomPlayerItemsKey({ (it as EpisodeUiItem).id }, tiles)) { tile(this, it) }
        }
    }
}
