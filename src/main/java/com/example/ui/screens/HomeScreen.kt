/*
 * Builds the Home tab, a movie's details page, the paged catalogue and the My List dialog on top
 * of StreamingViewModel flows. HomeScreen collects the layout, banners, platforms, movies,
 * channels and watchlist state, starts their loads once, and replaces the whole feed with
 * MovieDetailsPage while a movie is selected. Pull to refresh combines a NestedScrollConnection,
 * which adds up overscroll, with a pointer tracker and the postFling helpers, all sharing the
 * pullDistance and isRefreshing state. Rows are drawn by small content objects that take the list
 * and an index. Taps go back through view-model calls such as selectMovie and toggleWatchlistItem.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.FilterChip
import androidx.compose.ui.window.Dialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.ContinueWatchingItem
import com.example.data.LiveChannel
import com.example.data.MediaItem
import com.example.data.Movie
import com.example.data.StreamingViewModel
import com.example.data.SupabaseOttPlatform
import com.example.data.SaveWatchHistoryToSupabaseAction
import com.example.data.loadContentEpisodesFromSupabase
import com.example.data.loadMovieScreenConfigFromSupabase
import com.example.data.loadMoviesForCaster
import com.example.supabase
import io.github.jan.supabase.auth.auth
import com.example.ui.theme.AppColors
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.launch

/** A pull past this many pixels refreshes the feed when released. */
private const val REFRESH_PULL = 150f

/**
 * The Home tab: the [entries] to the other pages, then the feed of the dynamic home layout (carousel, top 10, priority
 * sections), the ad banners, the live strip, the watchlist row, top casters and the VIP adult row. Pulling the page down
 * reloads the layout and the gateway's movies. A chosen title shows its details instead.
 */
@Composable
fun HomeScreen(viewModel: StreamingViewModel, entries: @Composable () -> Unit) {
    val appColors = LocalAppColors.current
    val context = LocalContext.current
    val layout by viewModel.dynamicHomeLayout.collectAsState()
    val banners by viewModel.adBanners.collectAsState()
    val ottPlatforms by viewModel.ottPlatforms.collectAsState()
    val movies by viewModel.moviesList.collectAsState()
    val channels by viewModel.channelsList.collectAsState()
    val watchlistIds by viewModel.watchlistIds.collectAsState()
    val isVip by viewModel.isVipUser.collectAsState()
    val selected by viewModel.selectedMovie.collectAsState()
    val continueWatching by viewModel.continueWatchingList.collectAsState()
    // Drives MyListDialog; the dialog sets it back to false when dismissed.
    val showMyList = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Pixels of downward overscroll added up since the last fling; compared against REFRESH_PULL.
    val pullDistance = remember { mutableStateOf(0f) }
    // While true, overscroll is not added up and a second refresh cannot start.
    val isRefreshing = remember { mutableStateOf(false) }
    // Held only here and handed to postFlingRefresh together with refreshProgressPage.
    val isInitialLoading = remember { mutableStateOf(true) }
    val refreshProgressPage = remember { mutableStateOf(0) }
    // The tapped caster's name with that caster's movies. It is null until the first tap, and each
    // later tap replaces it.
    val casterMovies = remember { mutableStateOf<Pair<String, List<Movie>>?>(null) }

    // Keyed on the view model, so the loads run once per view model and not on each recomposition.
    // `channels` is read at launch, and live channels load only if none were loaded yet.
    LaunchedEffect(viewModel) {
        viewModel.loadDynamicHomeLayout()
        viewModel.loadMoviesFromGateway()
        viewModel.loadSeriesCatalogue()
        if (channels.isEmpty()) viewModel.loadLiveChannels()
    }
    // The return happens after the state above is remembered, so that state survives while details
    // show. The pull connection and scroll state below are dropped, so the feed starts again at
    // the top when details close.
    selected?.let { return MovieDetailsPage(viewModel, it) }

    // Remembered once; it holds the state objects, not their values, so it always reads the
    // current pull and refresh state.
    val pull = remember {
        object : NestedScrollConnection {
            /**
             * Only scroll left over after the column has scrolled counts, with positive y meaning
             * a drag past the top. For example, a 40px drag at the top adds 40. Returning Zero
             * consumes none of it.
             */
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (available.y > 0f && !isRefreshing.value) pullDistance.value += available.y
                return Offset.Zero
            }

            /**
             * For example, three 60px pulls add up to 180, which is above 150, so a refresh
             * starts. Two pulls add up to 120, which hands off to postFlingPull instead.
             */
            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                if (pullDistance.value > REFRESH_PULL && !isRefreshing.value) {
                    // Set before the refresh call so that overscroll during the refresh is ignored
                    // and a second fling does not start another refresh.
                    isRefreshing.value = true
                    postFlingRefresh(viewModel, refreshProgressPage, isRefreshing, isInitialLoading, pullDistance)
                } else if (!isRefreshing.value) {
                    postFlingPull(pullDistance)
                }
                return Velocity.Zero
            }
        }
    }
    // nestedScroll sits outside verticalScroll, so the connection receives the scroll container's
    // leftovers. The padding comes after the scroll, so it is part of the scrolled content.
    Column(
        Modifier.fillMaxSize().background(appColors.background)
            .pointerInput(Unit) { awaitPointerEventScope { trackPullGesture(scope, isRefreshing, pullDistance) } }
            .nestedScroll(pull).verticalScroll(rememberScrollState()).padding(vertical = 20.dp).testTag("home_feed"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Shown for as long as isRefreshing holds true.
        if (isRefreshing.value) Text("Refreshing…", color = appColors.textMuted, modifier = Modifier.padding(horizontal = 20.dp).testTag("home_refreshing"))
        Text("Home", color = appColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp))
        OutlinedButton(onClick = { showMyList.value = true }, modifier = Modifier.padding(horizontal = 20.dp).testTag("home_my_list")) { Text("My List") }
        if (showMyList.value) MyListDialog(viewModel, showMyList)
        Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { entries() }

        // A slide whose item has no movie does nothing when tapped.
        val slides = layout.carousel.map { item ->
            CarouselSlide(id = item.id, title = item.title, imageUrl = item.imageUrl, description = item.synopsis, category = item.category,
                rating = item.rating, movie = item.movie, onClick = { item.movie?.let { viewModel.selectMovie(it) } })
        }
        if (slides.isNotEmpty()) LazyRow(Modifier.testTag("home_carousel"), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(slides.size) { i ->
                val slide = slides[i]
                // Width 300 includes the 20dp start padding, and clickable comes after it, so the
                // image and the tap area are both 280dp wide.
                Box(Modifier.width(300.dp).height(170.dp).padding(start = 20.dp).clickable(onClick = slide.onClick)) {
                    AsyncImage(slide.imageUrl, slide.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    Text(slide.title, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.BottomStart).padding(8.dp))
                }
            }
        }
        if (banners.isNotEmpty()) LazyRow(Modifier.height(120.dp).testTag("home_banners"), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each banner cell is built by HomeScreenBannerItem and called with the row's item
            // scope and its index.
            items(banners.size, itemContent = { HomeScreenBannerItem(banners, viewModel, appColors, context).invoke(this, it) })
        }
        if (continueWatching.isNotEmpty()) {
            RowTitle("Continue Watching", appColors)
            // The movie, series and movie-box callbacks are empty here, so a tap does only what
            // the card itself does through the view model.
            val card = ContinueWatchingRowItemContent(continueWatching, viewModel, {}, {}, channels, {}, appColors)
            LazyRow(Modifier.padding(horizontal = 20.dp).testTag("home_continue_watching"), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keys come from item ids. Lazy lists require unique keys, so each id may appear
                // only once in the list.
                items(continueWatching.size, key = ContinueWatchingRowKeyLambda({ (it as ContinueWatchingItem).id }, continueWatching),
                    contentType = ContinueWatchingRowContentTypeLambda({ "continue_watching" }, continueWatching)) { card(this, it) }
            }
        }
        if (layout.top10.isNotEmpty()) {
            RowTitle("Top 10 Today", appColors)
            val top10 = Top10MovieItemContent(layout.top10, { viewModel.selectMovie(it) }, appColors)
            LazyRow(Modifier.testTag("home_top10"), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keyed by top-10 id; ids must be unique within the row.
                items(layout.top10.size, key = { layout.top10[it].id }) { top10(this, it) }
            }
        }
        // One titled row per priority section, in layout order.
        layout.prioritySections.forEach { section ->
            RowTitle(section.title, appColors)
            MovieRow(section.items, viewModel, appColors)
        }
        if (channels.isNotEmpty()) {
            RowTitle("Live Channels", appColors)
            // Only the first 12 channels are shown.
            LiveChannelsRow(channels.take(12), viewModel, appColors)
        }
        if (ottPlatforms.isNotEmpty()) {
            RowTitle("OTT Platforms", appColors)
            OttPlatformGrid(ottPlatforms, appColors)
        }
        // Only movies already in moviesList can match, so watchlisted series and movies not yet
        // loaded are left out of this row.
        val watchlist = movies.filter { it.id in watchlistIds }
        if (watchlist.isNotEmpty()) {
            RowTitle("My List", appColors)
            val card = WatchlistItemContent(watchlist, viewModel, appColors)
            LazyRow(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(watchlist.size) { card(this, it) }
            }
        }
        // Top casters: the names most often in the catalogue's casts; a tap lists that caster's movies.
        val casters = movies.flatMap { it.cast }.filter { it.isNotBlank() }.groupingBy { it }.eachCount()
            .map { (name, count) -> ScoredMovieItem(movies.first { name in it.cast }.copy(id = "cast_$name", title = name, imgUrl = ""), count) }
            .sortedByDescending { it.score }.take(10).map { it.movie }
        // Each non-blank name is counted across all casts. It is wrapped in a copy of the first
        // movie that lists it, with id "cast_<name>", the name as title, an empty image and the
        // count as score. The list is sorted by score descending and cut to 10. For example, a
        // name in 3 movies ranks above a name in 1. The sort is stable, so ties keep the map's
        // order.
        if (casters.isNotEmpty()) {
            RowTitle("Top Casters", appColors)
            // The load runs in the composition's coroutine scope. The callback that finishes last
            // decides which caster's movies are shown.
            val casterItem = TopCastersRowItemContent(casters, { caster ->
                scope.launch { viewModel.loadMoviesForCaster(caster.title) { casterMovies.value = caster.title to it } }
            }, appColors.isDark, appColors)
            LazyRow(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(casters.size) { casterItem(this, it) }
            }
            // Appears only after a caster tap and only while the casters row itself is shown.
            casterMovies.value?.let { (name, list) ->
                RowTitle("Movies with $name", appColors)
                MovieRow(list, viewModel, appColors)
            }
        }
        // Only an exact "18+" rating string counts.
        val adult = movies.filter { it.rated == "18+" }
        if (adult.isNotEmpty()) {
            RowTitle("Adult Cinema", appColors)
            LazyRow(Modifier.padding(horizontal = 20.dp).testTag("home_adult_row"), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(adult.size) {
                    // Each cell receives the whole list, its index and the VIP flag, with one
                    // callback that selects a movie and one that shows the premium popup.
                    AdultCinemaRowItem(adult, it, isVip, { m -> viewModel.selectMovie(m) }, { viewModel.showPremiumPopup() }, appColors)
                }
            }
        }
    }
}

/**
 * Uses the same 20dp side padding as the rows it heads.
 */
@Composable
private fun RowTitle(title: String, appColors: AppColors) =
    Text(title, color = appColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp))

/** The OTT platforms in two rows; a tile opens its platform's link. */
@Composable
private fun OttPlatformGrid(rows: List<SupabaseOttPlatform>, appColors: AppColors) {
    val context = LocalContext.current
    // parseColor throws IllegalArgumentException for a string it does not recognise, and that
    // exception leaves this composable.
    val platforms = rows.map {
        OttPlatformItem(it.id, it.name, it.bangla_name, it.tag, it.badge, it.gradient_colors.map { hex -> Color(android.graphics.Color.parseColor(hex)) },
            it.icon_emoji, it.logo_url)
    }
    // The URL is looked up again on the source row by id. A blank or missing URL opens nothing,
    // and runCatching absorbs a failure to start the activity. The final Unit gives the lambda a
    // Unit result.
    val open = { plat: OttPlatformItem ->
        rows.find { it.id == plat.id }?.url?.takeIf { it.isNotBlank() }?.let { url ->
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
        Unit
    }
    // Fixed(2) in a horizontal grid gives two rows. Each row gets about 70dp of the 150dp, after
    // the 10dp spacing.
    LazyHorizontalGrid(GridCells.Fixed(2), Modifier.height(150.dp).padding(horizontal = 20.dp).testTag("home_ott_grid"),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        items(platforms.size, key = OttPlatformsItemKey({ it.id }, platforms), contentType = OttPlatformsItemContentType(OttPlatformsDefaultKey, platforms)) { i ->
            val plat = platforms[i]
            val colors = plat.gradientColors.ifEmpty { listOf(appColors.cardBg) }
            // A gradient is given two or more colours, so a single colour is doubled and becomes a
            // flat fill.
            Row(Modifier.width(160.dp).background(Brush.linearGradient(if (colors.size > 1) colors else colors + colors), RoundedCornerShape(12.dp))
                .clickable(onClick = OttPlatformClickAction(open, plat)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The logo is used when its URL is not blank; otherwise the emoji is shown.
                if (plat.logoUrl.isNotBlank()) AsyncImage(plat.logoUrl, plat.name, Modifier.size(28.dp)) else Text(plat.iconEmoji, fontSize = 20.sp)
                Column(Modifier.padding(start = 8.dp)) {
                    // The badge is appended after " · " only when it is not blank, giving for
                    // example "Name · NEW".
                    Text(plat.name + if (plat.badge.isNotBlank()) " · ${plat.badge}" else "", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(plat.banglaName, color = Color.White, fontSize = 11.sp, maxLines = 1)
                    Text(plat.tag, color = Color.White.copy(alpha = 0.8f), fontSize = 10.sp, maxLines = 1)
                }
            }
        }
    }
}

@Composable
private fun MovieRow(items: List<Movie>, viewModel: StreamingViewModel, appColors: AppColors) {
    LazyRow(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keyed by movie id, so a row must not list the same id twice.
        items(items.size, key = { items[it].id }) { i ->
            val movie = items[i]
            Column(Modifier.width(130.dp).clickable(onClick = MovieRowTapAction(null, movie, viewModel))) {
                // At 130dp wide, the 2:3 ratio makes the poster about 195dp tall.
                Card(Modifier.width(130.dp).aspectRatio(2f / 3f), shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = appColors.cardBg), border = BorderStroke(1.dp, appColors.border)) {
                    MovieRowCardContent(movie, appColors).invoke(this)
                }
                Spacer(Modifier.height(6.dp))
                Text(movie.title, color = appColors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            }
        }
    }
}

/**
 * A title's details: hero image (the screen config's, else the poster) over its background image, promo badge, facts and
 * synopsis, seasons with their episodes, Play (the player; the play is recorded in the watch history), My List and the
 * favourite heart.
 */
@Composable
private fun MovieDetailsPage(viewModel: StreamingViewModel, movie: Movie) {
    val appColors = LocalAppColors.current
    val scope = rememberCoroutineScope()
    val watchlistIds by viewModel.watchlistIds.collectAsState()
    val favorites by viewModel.favoriteMovies.collectAsState()
    val seasons by viewModel.contentSeasons.collectAsState()
    val episodes by viewModel.contentEpisodes.collectAsState()
    // Looked up by movie id in the configs map. It is null until loaded or when the movie has
    // none, and each use below falls back.
    val config = viewModel.movieConfigs.collectAsState().value[movie.id]
    // Keyed on the movie id, so opening another title loads its episodes and screen config again.
    LaunchedEffect(movie.id) {
        viewModel.loadContentEpisodesFromSupabase(movie.id)
        loadMovieScreenConfigFromSupabase(viewModel, movie.id)
    }
    // The movie page of the player with its Resume VOD / Start Over / Preview Trailer; a play is recorded in the history.
    PlayerScreen(movie, viewModel, onPlay = {
        scope.launch { supabase.auth.currentUserOrNull()?.let { SaveWatchHistoryToSupabaseAction(movie.id, "movie", viewModel, movie.title, it, 0.0).run() } }
    }, onClose = { viewModel.selectMovie(null) }, details = {
        Column(Modifier.fillMaxWidth().testTag("movie_details"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Drawn at 20% opacity and only when the config has a background image.
            config?.background_image_url?.let { AsyncImage(it, null, Modifier.fillMaxWidth().height(120.dp), contentScale = ContentScale.Crop, alpha = 0.2f) }
            // Without a config hero image, the poster is used.
            AsyncImage(config?.hero_image_url ?: movie.imgUrl, movie.title, Modifier.fillMaxWidth().height(220.dp), contentScale = ContentScale.Crop)
            config?.promo_badge?.let { Text(it, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.background(appColors.accent, RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 2.dp)) }
            val isFavorite = movie.id in favorites
            IconButton(onClick = ToggleMovieFavoriteAction(viewModel, movie), modifier = Modifier.testTag("details_favorite")) {
                Icon(if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, if (isFavorite) "Favourite" else "Not favourite", tint = appColors.accent)
            }
            val inList = movie.id in watchlistIds
            // The same call adds or removes the movie, and the label follows watchlistIds once the
            // flow updates.
            OutlinedButton(onClick = { viewModel.toggleWatchlistItem(MediaItem(movie.id, movie.title, movie.synopsis, movie.imgUrl)) },
                modifier = Modifier.testTag("details_my_list")) { Text(if (inList) "Remove from My List" else "Add to My List") }
            // The season flow may hold other titles' seasons, so only this movie's are kept,
            // ordered by season number. A null title falls back to "Season N". Episodes keep their
            // stored order.
            seasons.filter { it.content_id == movie.id }.sortedBy { it.season_number }.forEach { season ->
                Text(season.title ?: "Season ${season.season_number}", color = appColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                episodes.filter { it.season_id == season.id }.forEach { Text("${it.episode_number}. ${it.title}", color = appColors.textSecondary) }
            }
        }
    })
}

/** The poster of a top-10 card (its "TOP 10" badge and rating over the image). */
@Composable
fun ColumnScope.Top10MovieCover(movie: Movie) = Top10MovieCardContent(movie).invoke(this)

/** A poster card body for a movie row. */
@Composable
fun movieCardBody(movie: Movie, appColors: AppColors) = Column { MovieRowCardContent(movie, appColors).invoke(this) }

/** The adult row's poster; without VIP a lock covers it. */
@Composable
fun AdultCinemaRowCardContent(movie: Movie, isUserVip: Boolean) {
    Box(Modifier.fillMaxSize()) {
        AsyncImage(movie.imgUrl, movie.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // The image loads either way; without VIP the lock only covers it.
        if (!isUserVip) Icon(Icons.Filled.Lock, "VIP only", tint = Color(0xFFFFB800), modifier = Modifier.align(Alignment.Center).size(32.dp))
    }
}

/** Shrinks a little while pressed; a tap runs [onClick]. */
fun Modifier.bounceClick(onClick: () -> Unit): Modifier = composed {
    val isPressed = remember { mutableStateOf(false) }
    // Scale animates to 0.95 while pressed and back to 1 on release.
    val scale by animateFloatAsState(if (isPressed.value) 0.95f else 1f, label = "bounce")
    // graphicsLayer scales only the drawing, so the layout size is unchanged. pointerInput is
    // keyed on onClick, so a new lambda restarts the detector with the current handler.
    graphicsLayer { scaleX = scale; scaleY = scale }
        .pointerInput(onClick) { detectTapGestures(onPress = { bounceClickPress(isPressed) }, onTap = { onClick() }) }
}

/** Opens a continue-watching card through [ContinueWatchingClickAction]; the callbacks hear which entry resumed. */
object ContinueWatchingHelpers {
    /**
     * Wraps the callbacks so that the view model selects the movie or series before the caller
     * hears about the item. ContinueWatchingClickAction picks which path runs and is invoked at
     * once.
     */
    fun playContinueWatchingItem(
        item: ContinueWatchingItem,
        viewModel: StreamingViewModel,
        onMovieClick: (ContinueWatchingItem) -> Unit,
        onSeriesClick: (ContinueWatchingItem) -> Unit,
        allChannels: List<LiveChannel>,
        onMovieBoxClick: (ContinueWatchingItem) -> Unit,
    ) = ContinueWatchingClickAction(item, viewModel, { viewModel.selectMovie(it); onMovieClick(item) },
        { viewModel.selectSeries(it); onSeriesClick(item) }, allChannels) { onMovieBoxClick(item) }.invoke()
}

/** A continue-watching card's picture with the watched part below it. */
@Composable
fun ContinueWatchingRowCardContent(viewModel: StreamingViewModel, item: ContinueWatchingItem) {
    Box(Modifier.fillMaxSize()) {
        AsyncImage(item.imageUrl, item.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Progress is clamped, so a stored 1.3 shows a full bar and a negative value shows an
        // empty one.
        LinearProgressIndicator(progress = { item.progress.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth().align(Alignment.BottomStart))
    }
}

/**
 * The catalogue: the category (All, Movies, TV Shows), a search over the titles loaded so far and the paged movies and
 * series of the category (a kids profile's pages hold kids titles only).
 */
@Composable
fun CatalogueScreen(viewModel: StreamingViewModel) {
    val appColors = LocalAppColors.current
    val category by viewModel.selectedCategory.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val results by viewModel.searchResults.collectAsState()
    val movies = viewModel.movies.collectAsLazyPagingItems()
    val series = viewModel.series.collectAsLazyPagingItems()
    // The category row (the catalogue's sub-navigation) hides while the list scrolls down
    val listState = rememberLazyListState()
    val isSubNavVisible = remember { mutableStateOf(true) }
    // Keyed on the list state, so it collects for the whole time the screen is shown. It is called
    // on changes of the first visible index, with a fresh IntRef and the visibility flag.
    LaunchedEffect(listState) { snapshotFlow { listState.firstVisibleItemIndex }.collect(ScrollVisibilityCollector(kotlin.jvm.internal.Ref.IntRef(), isSubNavVisible)) }
    Column(Modifier.fillMaxSize().background(appColors.background).padding(20.dp).testTag("catalogue"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // When hidden, the chip row leaves the layout, and the field and list move up.
        if (isSubNavVisible.value) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("All", "Movies", "TV Shows").forEach { c ->
                FilterChip(category == c, { viewModel.setCategory(c) }, { Text(c) }, Modifier.testTag("catalogue_category_$c"))
            }
        }
        OutlinedTextField(query, viewModel::updateSearchQuery, Modifier.fillMaxWidth().testTag("catalogue_search"), label = { Text("Search") })
        LazyColumn(Modifier.weight(1f).testTag("catalogue_list"), listState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // A query that is not blank replaces the paged lists with the search results; an empty
            // or spaces-only query shows the category.
            if (query.isNotBlank()) items(results.size) { CatalogueRow(results[it].title, "search", appColors) }
            else {
                // "All" shows movies and then series, "Movies" only movies and "TV Shows" only
                // series. Indexing the paging items loads pages on demand, and null placeholders
                // draw nothing.
                if (category != "TV Shows") items(movies.itemCount) { i -> movies[i]?.let { CatalogueRow(it.title, "movie", appColors) } }
                if (category != "Movies") items(series.itemCount) { i -> series[i]?.let { CatalogueRow(it.title, "series", appColors) } }
            }
        }
    }
}

/**
 * A null title shows as empty text and gives a tag such as "catalogue_movie_".
 */
@Composable
private fun CatalogueRow(title: String?, kind: String, appColors: AppColors) =
    Text(title.orEmpty(), color = appColors.textPrimary, modifier = Modifier.testTag("catalogue_${kind}_${title.orEmpty()}"))

/** My List: the watchlisted movies and series; a row opens its title on Home, its icon takes it off the list. */
@Composable
fun MyListDialog(viewModel: StreamingViewModel, show: androidx.compose.runtime.MutableState<Boolean>) {
    val appColors = LocalAppColors.current
    val context = LocalContext.current
    // True only when the language value equals that string exactly.
    val isBn = viewModel.appLanguage.collectAsState().value == "বাংলা"
    val ids by viewModel.watchlistIds.collectAsState()
    // Only ids found in the loaded lists appear, so watchlisted titles not yet loaded are missing.
    val movies = viewModel.moviesList.collectAsState().value.filter { it.id in ids }
    val series = viewModel.seriesList.collectAsState().value.filter { it.id in ids }
    Dialog(onDismissRequest = { show.value = false }) {
        Column(Modifier.background(appColors.cardBg, RoundedCornerShape(16.dp)).padding(16.dp).testTag("my_list_dialog"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("My List", color = appColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // The empty message shows alongside a LazyColumn that has no items.
            if (movies.isEmpty() && series.isEmpty()) Text("Your list is empty.", color = appColors.textMuted)
            val movieRow = ItemContent(movies, appColors, viewModel, context, isBn, show)
            val seriesRow = SeriesItemContent(series, appColors, viewModel, context, isBn, show)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The nullable key is forced with !!, so a movie without a key throws.
                items(movies.size, key = ItemKeyAt<Movie>({ it.id }, movies).let { k -> { i: Int -> k(i)!! } },
                    contentType = ItemContentTypeAt<Movie>({ "movie" }, movies)) { movieRow(this, it) }
                // Series rows have no key, so they are tracked by position.
                items(series.size) { seriesRow(this, it) }
            }
        }
    }
}

/** Takes a movie off My List (the watchlist row goes too). */
internal fun RemoveAction(viewModel: StreamingViewModel, movie: Movie): () -> Unit =
    { viewModel.toggleWatchlistItem(MediaItem(movie.id, movie.title, movie.synopsis, movie.imgUrl)) }

/** Takes a series off My List. */
internal fun removeFromMyListAction(viewModel: StreamingViewModel, series: com.example.data.Series): () -> Unit =
    { viewModel.toggleWatchlistItem(MediaItem(series.id, series.title, null, kind = "series")) }

/** The remove icon of a My List row. */
internal fun IconButtonContent(appColors: AppColors): @Composable () -> Unit = { RemoveMovieIcon(appColors)() }
