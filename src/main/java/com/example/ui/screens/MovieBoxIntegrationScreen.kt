/*
 * Drives the MovieBox flow from StreamingViewModel state flows and a handful of remembered UI
 * states. The main screen picks one view by priority: the player while a movie or series is
 * playing, then a selected title's detail view, then the upload view, and otherwise the home list
 * with the gateway URL field, search and genre-filtered sections. The detail view asks the view
 * model for streams, merges and deduplicates them, and starts playback through a confirmation
 * dialog, after which the player view takes over. The detail and upload views register themselves
 * as immersive destinations while shown.
 */
package com.example.ui.screens

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.MovieBoxDetail
import com.example.data.MovieBoxEpisode
import com.example.data.MovieBoxItem
import com.example.data.Movie
import com.example.data.StreamSource
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors

/**
 * Fixed filter chip labels; the first entry, "All", matches the initial chip selection below.
 */
private val movieBoxFilterChips = listOf("All", "Action", "Comedy", "Drama", "Animation")

/** MovieBox: the gateway to connect to, home sections, search, a title's details and streams, the player and the upload view. */
@Composable
fun MovieBoxIntegrationScreen(viewModel: StreamingViewModel, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    // Held as a State object rather than delegated, so it can be handed to
    // ensureMovieBoxHomeLoaded.
    val home = viewModel.movieBoxHomeResponse.collectAsState()
    val searchResults by viewModel.movieBoxSearchResults.collectAsState()
    val isLoading by viewModel.movieBoxIsLoading.collectAsState()
    val error by viewModel.movieBoxError.collectAsState()
    val moviePlaying by viewModel.movieBoxMoviePlaying.collectAsState()
    val seriesPlaying by viewModel.movieBoxSeriesPlaying.collectAsState()
    // Starts from the view model's stored gateway URL; edits stay local until connect stores them.
    val vpsUrlInput = remember { mutableStateOf(viewModel.gatewayBaseUrl) }
    val searchQueryInput = remember { mutableStateOf("") }
    val isSearchActive = remember { mutableStateOf(false) }
    val selectedFilterChip = remember { mutableStateOf("All") }
    val selectedGenre = remember { mutableStateOf("All") }
    val selectedItemForDetail = remember { mutableStateOf<MovieBoxItem?>(null) }
    val showUpload = remember { mutableStateOf(false) }
    // Runs once when the screen enters composition.
    LaunchedEffect(Unit) { ensureMovieBoxHomeLoaded(viewModel, home) }
    // Stores the typed URL, then starts connect-and-load; the trailing Unit gives the lambda the
    // () -> Unit type that the connect and retry buttons both take.
    val connect = { viewModel.setGatewayBaseUrl(vpsUrlInput.value); viewModel.connectAndLoadMovieBoxHome(); Unit }

    // Playback takes over the whole screen before any other view; returning the player's Unit
    // result ends this function early.
    if (moviePlaying != null || seriesPlaying != null) return MovieBoxPlayer(viewModel)
    // While the detail view is shown, back closes it instead of leaving MovieBox.
    selectedItemForDetail.value?.let { item ->
        BackHandler { selectedItemForDetail.value = null }
        return MovieBoxDetailView(viewModel, item, vpsUrlInput.value) { selectedItemForDetail.value = null }
    }
    // Upload follows the same pattern: back returns to the home list.
    if (showUpload.value) {
        BackHandler { showUpload.value = false }
        return GatewayUploadView(viewModel) { showUpload.value = false }
    }
    // Only the home list hands back to the caller.
    BackHandler(onBack = onBack)
    val sections = home.value?.sections.orEmpty()
    // Genre chips are the home section names after "All", so picking one shows a single section.
    val genres = listOf("All") + sections.map { it.sectionName }
    LazyColumn(Modifier.fillMaxSize().background(colors.background).padding(12.dp).testTag("moviebox_screen"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = backIcon)
                Text("MovieBox", color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = { showUpload.value = true }, modifier = Modifier.testTag("moviebox_upload_open")) { Text("Upload") }
            }
            OutlinedTextField(vpsUrlInput.value, { vpsUrlInput.value = it }, label = gatewayBaseUrlLabel, singleLine = true, modifier = Modifier.fillMaxWidth().testTag("moviebox_gateway_url"))
            Button(onClick = connect, modifier = Modifier.testTag("moviebox_connect"), content = connectButtonContent)
        }
        // Retry runs the same connect action as the connect button.
        error?.let { message ->
            item {
                Text(message, color = colors.live, fontSize = 13.sp, modifier = Modifier.testTag("moviebox_error"))
                Button(onClick = connect, modifier = Modifier.testTag("moviebox_retry"), content = retryConnectionButtonContent)
            }
        }
        if (isLoading) item { Text("Loading…", color = colors.textMuted) }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(searchQueryInput.value, { searchQueryInput.value = it }, singleLine = true, modifier = Modifier.weight(1f).testTag("moviebox_search_query"))
                // Search marks the search view active and queries the typed gateway URL, not the
                // stored one, with the trimmed query.
                Button(onClick = {
                    isSearchActive.value = true
                    viewModel.searchMovieBox(vpsUrlInput.value, searchQueryInput.value.trim())
                }, modifier = Modifier.padding(start = 8.dp).testTag("moviebox_search"), content = searchButtonContent)
            }
            // Rebuilt only when colors or the view model change; the MutableState holders passed
            // in stay the same objects, so the chips still see current values.
            val chips = remember(colors, viewModel) { MovieBoxFilterChipContent(movieBoxFilterChips, colors, viewModel, selectedFilterChip, isSearchActive, searchQueryInput, vpsUrlInput) }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(movieBoxFilterChips.size) { i -> with(chips) { invoke(i) } } }
        }
        // Results take the place of the genre chips and sections while search is active.
        if (isSearchActive.value) {
            val rows = MovieBoxListItemContent(searchResults, viewModel, selectedItemForDetail, vpsUrlInput)
            items(searchResults.size) { i -> with(rows) { invoke(i) } }
        } else {
            item {
                val genreChips = MovieBoxGenreChipItem(genres, colors, selectedGenre)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(genres.size) { i -> with(genreChips) { invoke(i) } } }
            }
            // "All" keeps every section; any other genre keeps the sections with that exact name.
            sections.filter { selectedGenre.value == "All" || it.sectionName == selectedGenre.value }.forEach { section ->
                item {
                    Text(section.sectionName, color = colors.textPrimary, fontWeight = FontWeight.Bold)
                    // Each section scrolls horizontally within the vertical list.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = MovieBoxSectionRowContent(section, viewModel, selectedItemForDetail, vpsUrlInput))
                }
            }
        }
    }
}

/**
 * A full-width card whose second line joins whichever of year, rating and badge are present: year
 * 2020, rating 7.5 and no badge give "2020 · ★ 7.5".
 */
@Composable
internal fun MovieBoxListItemCard(item: MovieBoxItem, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("moviebox_item_${item.slug}"), colors = CardDefaults.cardColors(containerColor = colors.cardBg)) {
        Column(Modifier.padding(12.dp)) {
            Text(item.name, color = colors.textPrimary, fontWeight = FontWeight.Bold)
            Text(listOfNotNull(item.year, item.rating?.let { "★ $it" }, item.badge).joinToString(" · "), color = colors.textMuted, fontSize = 12.sp)
        }
    }
}

/**
 * A fixed 120dp card for the horizontal section rows, tagged by slug like the list card.
 */
@Composable
internal fun MovieBoxGridCard(item: MovieBoxItem, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Card(Modifier.width(120.dp).clickable(onClick = onClick).testTag("moviebox_item_${item.slug}"), colors = CardDefaults.cardColors(containerColor = colors.cardBg)) {
        Text(item.name, color = colors.textPrimary, fontSize = 13.sp, modifier = Modifier.padding(10.dp))
    }
}

/**
 * A callable object that writes its genre into the shared selection state when invoked, usable
 * wherever a () -> Unit click handler is expected.
 */
internal class GenreSelectAction(private val genre: String, private val selectedGenre: MutableState<String>) : () -> Unit {
    override fun invoke() {
        selectedGenre.value = genre
    }
}

@Composable
internal fun GenreChipLabel(genre: String) = Text(genre, fontSize = 12.sp)

/**
 * A bordered card showing the name in bold over the role, in colours passed by the caller.
 */
@Composable
internal fun CastMemberCard(name: String, role: String, imageUrl: String?, isDark: Boolean, cardBg: Color, textPrimary: Color, textMuted: Color, borderColor: Color) {
    Card(colors = CardDefaults.cardColors(containerColor = cardBg), border = BorderStroke(1.dp, borderColor)) {
        Column(Modifier.padding(10.dp)) {
            Text(name, color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(role, color = textMuted, fontSize = 11.sp)
        }
    }
}

/**
 * Episode 3 of season 1 named "Pilot" reads "S1 E3 · Pilot"; the selected episode is shown in
 * bold.
 */
@Composable
internal fun MovieBoxEpisodeCardContent(selected: Boolean, episode: MovieBoxEpisode) {
    Text("S${episode.se} E${episode.ep} · ${episode.name}", color = Color.White, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.padding(12.dp))
}

/** A title's details, its seasons, episodes and cast, and the stream resolutions that play it. */
@Composable
private fun MovieBoxDetailView(viewModel: StreamingViewModel, item: MovieBoxItem, baseUrl: String, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val detail by viewModel.movieBoxDetail.collectAsState()
    val streams by viewModel.movieBoxActiveStream.collectAsState()
    val error by viewModel.movieBoxError.collectAsState()
    // Season selection starts at 1; the episode list and the chosen episode are both filtered by
    // this value.
    val selectedSeasonTab = remember { mutableStateOf(1) }
    val selectedEpisode = remember { mutableStateOf<MovieBoxEpisode?>(null) }
    val streamToPlay = remember { mutableStateOf<StreamSource?>(null) }
    // Marks the detail view as an immersive destination on entry; MovieBoxDetailDisposable
    // supplies what happens when it leaves composition.
    DisposableEffect(Unit) {
        viewModel.setImmersiveDestinationActive("moviebox_detail", true)
        MovieBoxDetailDisposable(viewModel)
    }
    val d = detail
    // A tapped episode counts only while its season is selected; otherwise the season's first
    // episode is used. Tapping S1 E3 and then switching to season 2 yields the first season 2
    // episode, and a title without episodes yields null.
    val chosenEpisode = selectedEpisode.value?.takeIf { it.se == selectedSeasonTab.value } ?: d?.episodes?.firstOrNull { it.se == selectedSeasonTab.value }
    // Direct, HLS and DASH sources in one list, keeping the first entry for each URL; entries
    // without a URL collapse into one.
    val sources = streams?.let { it.sources + it.hls + it.dash }.orEmpty().distinctBy { it.url }
    LazyColumn(Modifier.fillMaxSize().background(colors.background).padding(12.dp).testTag("moviebox_detail"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            IconButton(onClick = onBack, content = backIcon)
            Text(d?.title ?: item.name, color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            error?.let { Text(it, color = colors.live, modifier = Modifier.testTag("moviebox_error")) }
        }
        // Until the detail arrives, only the header item is added.
        if (d == null) return@LazyColumn
        item {
            // A blank rating is left out rather than shown as a bare star.
            Text(listOfNotNull(d.year, d.rating.takeIf { it.isNotBlank() }?.let { "★ $it" }, d.country).joinToString(" · "), color = colors.textMuted)
            Text(d.description, color = colors.textSecondary)
        }
        // Distinct season numbers in order of first appearance, one tab each.
        val seasons = d.episodes.map { it.se }.distinct()
        if (seasons.isNotEmpty()) {
            item {
                val tabs = MovieBoxDetailSeasonItem(seasons, colors, selectedSeasonTab)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(seasons.size) { i -> tabs(this, i) } }
            }
            items(d.episodes.filter { it.se == selectedSeasonTab.value }) { episode ->
                Card(Modifier.fillMaxWidth().clickable { selectedEpisode.value = episode }.testTag("moviebox_episode_${episode.se}_${episode.ep}"),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF151515))) {
                    MovieBoxEpisodeCardContent(selectedEpisode.value == episode, episode)
                }
            }
        }
        if (d.castMembers.isNotEmpty()) item {
            // Cast members without a character name are labelled "Cast Member".
            val cast = MovieDetailsCastItem(d.castMembers.map { it.name }, d.castMembers.map { it.character ?: "Cast Member" }, colors, colors.cardBg, colors.border)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(d.castMembers.size) { i -> with(cast) { invoke(i) } } }
        }
        item {
            // With no chosen episode, the request carries season 0 and episode 0.
            Button(onClick = {
                viewModel.loadMovieBoxStreams(baseUrl, d, chosenEpisode?.se ?: 0, chosenEpisode?.ep ?: 0)
            }, modifier = Modifier.testTag("moviebox_load_streams"), content = loadStreamResolutionsButtonContent)
        }
        // A source counts as locked when it is VIP-locked or has no URL; locked rows are not
        // clickable, are labelled VIP and get no external or download buttons.
        items(sources) { source ->
            val locked = source.vipLocked == true || source.url.isNullOrBlank()
            Row(Modifier.fillMaxWidth().clickable(enabled = !locked) { streamToPlay.value = source }.testTag("moviebox_stream_${source.displayResolution}"),
                verticalAlignment = Alignment.CenterVertically) {
                Text("${source.displayResolution} ${source.format.orEmpty()}" + if (locked) " · VIP" else "", color = colors.textPrimary, modifier = Modifier.weight(1f))
                if (!locked) {
                    // Hands the stream URL to whatever app handles ACTION_VIEW.
                    TextButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(source.url))) }, content = webPlayerButtonContent)
                    // Queues the stream with the system DownloadManager, titled with the detail
                    // title.
                    TextButton(onClick = {
                        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(DownloadManager.Request(Uri.parse(source.url)).setTitle(d.title))
                    }, content = downloadButtonContent)
                }
            }
        }
    }
    // Confirming plays a series episode when one is chosen and otherwise the movie, passing as the
    // playable list only sources that have a URL and are not VIP-locked; with no detail loaded,
    // confirming just closes the dialog.
    streamToPlay.value?.let { source ->
        AlertDialog(
            onDismissRequest = { streamToPlay.value = null },
            title = { Text(d?.title ?: item.name) },
            text = { Text(source.displayResolution) },
            confirmButton = {
                Button(onClick = {
                    streamToPlay.value = null
                    val playable = sources.filter { !it.url.isNullOrBlank() && it.vipLocked != true }
                    if (d != null && chosenEpisode != null) viewModel.playMovieBoxSeries(item, d, chosenEpisode, source, playable, null)
                    else if (d != null) viewModel.playMovieBoxMovie(item, d, source, playable)
                }, modifier = Modifier.testTag("moviebox_play_now"), content = playNowButtonContent)
            },
            dismissButton = { TextButton(onClick = { streamToPlay.value = null }, content = cancelButtonContent) }
        )
    }
}

/** A MovieBox movie or episode in the full-screen player, with its sources as servers and its captions in the subtitles sheet; a movie resumes where it was left. */
@Composable
private fun MovieBoxPlayer(viewModel: StreamingViewModel) {
    val movie by viewModel.movieBoxMoviePlaying.collectAsState()
    val series by viewModel.movieBoxSeriesPlaying.collectAsState()
    val liveCaptions by viewModel.movieBoxCaptions.collectAsState()
    // With neither a movie nor a series stream, nothing is drawn.
    val stream = movie?.stream ?: series?.stream ?: return
    // If movie is null, the line above only got past its return through series.stream, so series
    // is non-null here.
    val detail = movie?.detail ?: series!!.detail
    // A series adds its episode, so a title at season 1 episode 2 becomes "Title · S1 E2"; a movie
    // keeps the bare title.
    val title = detail.title + series?.let { " · S${it.currentEpisode.se} E${it.currentEpisode.ep}" }.orEmpty()
    // The MovieBox title is wrapped in a Movie with zero rating and year and an empty duration,
    // and a missing stream URL becomes an empty string. Captions come from the movie, then the
    // series, then the live captions flow, and only movies resume from saved progress.
    NetflixCustomPlayerScreen(
        Movie(id = detail.subjectId, title = title, colorAccent = Color.Red, category = "MovieBox", rating = 0f, duration = "", releaseYear = 0,
            synopsis = detail.description, cast = emptyList(), streamUrl = stream.url.orEmpty()),
        true, viewModel, seriesPlayback = series, moviePlayback = movie,
        captions = (movie?.captions ?: series?.captions ?: liveCaptions)?.captions.orEmpty(),
        resumeProgress = movie?.let { viewModel.movieBoxMovieProgress(it.item) } ?: 0f,
        onNavigateBack = { viewModel.closeMovieBoxPlayer() }
    )
}

/** Uploads a picked video to the gateway with an optional title and passcode, and shows the links it returns. */
@Composable
private fun GatewayUploadView(viewModel: StreamingViewModel, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val state by viewModel.gatewayUploadState.collectAsState()
    val title = remember { mutableStateOf("") }
    val passcode = remember { mutableStateOf("") }
    // A cancelled pick returns null and uploads nothing; title and passcode are read and trimmed
    // when the pick completes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.uploadVideoToGateway(it, title.value.trim(), passcode.value.trim()) }
    }
    // Registers as an immersive destination the same way as the detail view, with
    // GatewayUploadDisposable handling the exit.
    DisposableEffect(Unit) {
        viewModel.setImmersiveDestinationActive("gateway_upload", true)
        GatewayUploadDisposable(viewModel)
    }
    Column(Modifier.fillMaxSize().background(colors.background).padding(12.dp).verticalScroll(rememberScrollState()).testTag("gateway_upload"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        IconButton(onClick = onBack, content = backIcon)
        OutlinedTextField(title.value, { title.value = it }, label = titleOptionalLabel, singleLine = true, modifier = Modifier.testTag("upload_title"))
        OutlinedTextField(passcode.value, { passcode.value = it }, label = uploadPasscodeLabel, singleLine = true, modifier = Modifier.testTag("upload_passcode"))
        // Picking is disabled during an upload and offers only video types.
        Button(onClick = { picker.launch("video/*") }, enabled = !state.isUploading, modifier = Modifier.testTag("upload_pick"), content = uploadButtonContent)
        if (state.isUploading) Text("Uploading…", color = colors.textMuted)
        // The message colour follows success: primary text on success, the live colour otherwise.
        state.message?.let { Text(it, color = if (state.isSuccess) colors.textPrimary else colors.live) }
        // Only links that came back non-blank are listed, each with its label.
        listOf("Code" to state.surl, "Player" to state.playerUrl, "Stream" to state.streamUrl, "Download" to state.downloadUrl).forEach { (label, link) ->
            if (!link.isNullOrBlank()) Text("$label: $link", color = colors.textSecondary, fontSize = 12.sp)
        }
    }
}
