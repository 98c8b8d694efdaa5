package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SportsCricket
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Movie
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors
import com.example.ui.theme.robotoSlab

@Composable
fun SportsHubScreen(
    viewModel: StreamingViewModel,
    onBack: () -> Unit = {}
) {
    // The system back gesture calls the same callback as the toolbar back arrow.
    BackHandler(onBack = onBack)

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Adaptive palette
    val appColors = LocalAppColors.current
    val isDark = appColors.isDark()
    // In dark mode these fixed colours replace the theme palette; in light mode the theme colours
    // are used.
    val bgPrimary = if (isDark) Color(0xFF000000) else appColors.background
    val bgCard = if (isDark) Color(0xFF0F0E14) else appColors.cardBgSecondary
    val borderSubtle = if (isDark) Color(0xFF262626) else appColors.border
    val textPrimary = if (isDark) Color.White else appColors.textPrimary
    val textSecondary = if (isDark) Color(0xFFA3A3A3) else appColors.textSecondary

    // Subscribe channels state
    val channels = viewModel.channelsList.collectAsState()

    // Local filter and match state
    val selectedSportName = remember { mutableStateOf("All") }
    // "All" is the default for both sport and status and means no filtering.
    val selectedStatus = remember { mutableStateOf("All") }

    // The three groups start empty. Until the fetch fills at least one of them, the fallback
    // matches are shown.
    val liveMatches = remember { mutableStateOf<List<SportsMatch>>(emptyList()) }
    val upcomingMatches = remember { mutableStateOf<List<SportsMatch>>(emptyList()) }
    val recentMatches = remember { mutableStateOf<List<SportsMatch>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    // While this is non-null, the player overlay is drawn on top of the screen content. Clearing
    // it removes the overlay.
    val selectedMovie = remember { mutableStateOf<Movie?>(null) }

    // Blinking effects for live markers
    val pulseAlphaLabel = rememberInfiniteTransition(label = "pulse")
    // Alpha runs from 0.5 to 1.0 in 800 ms and then reverses, so one full pulse takes 1.6 s. The
    // badge never fades below half opacity.
    val pulseAlpha by pulseAlphaLabel.animateFloat(
        initialValue = 0.5f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse_alpha"
    )

    // Fallback dataset used when the loaded match lists are empty
    val premiumFallbackMatches = remember {
        // The time strings are display text and are never parsed here. Grouping and filtering rely
        // only on `sportType` and `status`, so an entry marked `isLive = true` with status
        // "UPCOMING" is listed under Upcoming, not Live.
        listOf(
            SportsMatch("match_aus_eng", "odi", "One Day International", "cricket", "Australia vs England", "1st ODI", "MCG, Melbourne", "02:15 PM 21/11/2026", "UPCOMING", "Australia", "England", "https://flagcdn.com/w160/au.png", "https://flagcdn.com/w160/gb-eng.png", isLive = true),
            SportsMatch("match_sa_ban", "wtc", "ICC World Test Championship", "cricket", "South Africa vs Bangladesh", "Day 3 Test", "Kingsmead, Durban", "02:00 PM 19/11/2026", "UPCOMING", "South Africa", "Bangladesh", "https://flagcdn.com/w160/za.png", "https://flagcdn.com/w160/bd.png", isLive = true),
            SportsMatch("match_npl_1", "npl", "Nepal Premier League, 2026", "cricket", "NPL Match 14", "League Match", "TU Cricket Ground, Kirtipur", "05:15 PM 19/11/2026", "UPCOMING", "NPL", "NPL", "https://upload.wikimedia.org/wikipedia/en/thumb/5/58/Nepal_Premier_League_Logo.png/220px-Nepal_Premier_League_Logo.png", "https://upload.wikimedia.org/wikipedia/en/thumb/5/58/Nepal_Premier_League_Logo.png/220px-Nepal_Premier_League_Logo.png"),
            SportsMatch("match_t10_upcoming", "t10", "Abu Dhabi T10 League, 2026", "cricket", "Abu Dhabi T10 Clash", "Super 6 Match", "Zayed Cricket Stadium", "07:30 PM", "UPCOMING", "Abu Dhabi T10", "Abu Dhabi T10", "https://i.postimg.cc/Qx3GZn6T/20240823_024117.png", "https://i.postimg.cc/Qx3GZn6T/20240823_024117.png", isLive = false),
            SportsMatch("match_pak_sl", "wtc", "ICC World Test Championship", "cricket", "Pakistan vs Sri Lanka", "2nd Test", "Rawalpindi Cricket Stadium", "10:30 AM 19/11/2026", "UPCOMING", "Pakistan", "Sri Lanka", "https://flagcdn.com/w160/pk.png", "https://flagcdn.com/w160/lk.png"),
            SportsMatch("match_wbbl", "wbbl", "Women Big Bash League, 2026", "cricket", "WBBL Showdown", "Match 28", "Adelaide Oval", "10:40 AM 19/11/2026", "UPCOMING", "WBBL", "WBBL", "https://upload.wikimedia.org/wikipedia/en/3/30/Big_Bash_League_logo.svg", "https://upload.wikimedia.org/wikipedia/en/3/30/Big_Bash_League_logo.svg"),
            SportsMatch("match_ind_nz_recent", "odi", "Bilateral One Day Series", "cricket", "India vs New Zealand", "3rd ODI (Final)", "Wankhede Stadium, Mumbai", "Yesterday 09:30 PM", "RECENT", "India", "New Zealand", "https://flagcdn.com/w160/in.png", "https://flagcdn.com/w160/nz.png"),
            SportsMatch("match_mci_ars", "pl", "Premier League Super Sunday", "football", "Manchester City vs Arsenal", "Matchweek 12", "Etihad Stadium", "09:30 PM 22/11/2026", "UPCOMING", "Man City", "Arsenal", "https://upload.wikimedia.org/wikipedia/en/e/eb/Manchester_City_FC_badge.svg", "https://upload.wikimedia.org/wikipedia/en/5/53/Arsenal_FC.svg", isLive = true),
            SportsMatch("match_rma_bar", "laliga", "La Liga El Clasico", "football", "Real Madrid vs Barcelona", "El Clasico", "Santiago Bernabéu", "02:00 AM 23/11/2026", "UPCOMING", "Real Madrid", "Barcelona", "https://upload.wikimedia.org/wikipedia/en/5/56/Real_Madrid_CF.svg", "https://upload.wikimedia.org/wikipedia/en/4/47/FC_Barcelona_%28crest%29.svg"),
            SportsMatch("match_liv_che", "pl", "Premier League Blockbuster", "football", "Liverpool vs Chelsea", "Anfield Clash", "Anfield, Liverpool", "Yesterday 11:30 PM", "RECENT", "Liverpool", "Chelsea", "https://upload.wikimedia.org/wikipedia/en/0/0c/Liverpool_FC.svg", "https://upload.wikimedia.org/wikipedia/en/c/cc/Chelsea_FC.svg"),
            SportsMatch("match_psg_bayern", "ucl", "UEFA Champions League", "football", "PSG vs Bayern Munich", "Group Stage", "Parc des Princes, Paris", "01:45 AM 25/11/2026", "UPCOMING", "PSG", "Bayern", "https://upload.wikimedia.org/wikipedia/en/a/a7/Paris_Saint-Germain_F.C..svg", "https://upload.wikimedia.org/wikipedia/commons/1/1b/FC_Bayern_M%C3%BCnchen_logo_%282017%29.svg"),
            SportsMatch("match_f1_abudhabi", "f1", "Formula 1 Grand Prix 2026", "sports", "Abu Dhabi Grand Prix", "Main Race", "Yas Marina Circuit", "07:00 PM 29/11/2026", "UPCOMING", "Red Bull", "Ferrari", "https://upload.wikimedia.org/wikipedia/en/7/77/Red_Bull_Racing_logo.svg", "https://upload.wikimedia.org/wikipedia/en/d/d1/Scuderia_Ferrari_Logo.svg"),
            SportsMatch("match_motogp", "motogp", "MotoGP World Championship", "sports", "Valencia GP Season Finale", "Final Championship", "Circuit Ricardo Tormo", "06:00 PM 01/12/2026", "UPCOMING", "Ducati", "Yamaha", "https://upload.wikimedia.org/wikipedia/commons/d/de/Ducati_red_logo.svg", "https://upload.wikimedia.org/wikipedia/commons/8/8b/Yamaha_Motor_Logo_%28full%29.svg"),
            SportsMatch("match_wwe_smackdown", "wwe_sd", "WWE Friday Night SmackDown", "wwe", "SmackDown Live", "Championship Night", "Madison Square Garden", "07:00 AM 22/11/2026", "UPCOMING", "Roman Reigns", "Cody Rhodes", "https://upload.wikimedia.org/wikipedia/commons/0/03/WWE_Logo.svg", "https://upload.wikimedia.org/wikipedia/commons/0/03/WWE_Logo.svg"),
            SportsMatch("match_wwe_raw", "wwe_raw", "WWE Monday Night Raw", "wwe", "Raw World Tour", "Main Event", "Crypto.com Arena, LA", "07:00 AM 24/11/2026", "UPCOMING", "Seth Rollins", "CM Punk", "https://upload.wikimedia.org/wikipedia/commons/0/03/WWE_Logo.svg", "https://upload.wikimedia.org/wikipedia/commons/0/03/WWE_Logo.svg"),
            SportsMatch("match_bd_football", "bpl_football", "Bangladesh Premier League Football", "football", "Bashundhara Kings vs Abahani Dhaka", "Dhaka Derby", "Kings Arena, Dhaka", "03:30 PM 20/11/2026", "UPCOMING", "Bashundhara", "Abahani", "https://flagcdn.com/w160/bd.png", "https://flagcdn.com/w160/bd.png")
        )
    }

    // Launch results feed on view initialization
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the initial fetch runs once when the screen enters composition, not on
        // every recomposition. The fetch is handed the remembered coroutine scope and the state
        // holders it fills.
        fetchSportsData(scope, isLoading, viewModel, liveMatches, upcomingMatches, recentMatches)
    }

    // Combine live, upcoming, and recent groups into one list
    val loadedMatches = remember(liveMatches.value, upcomingMatches.value, recentMatches.value, premiumFallbackMatches) {
        val combined = mutableListOf<SportsMatch>()
        combined.addAll(liveMatches.value)
        combined.addAll(upcomingMatches.value)
        combined.addAll(recentMatches.value)

        // Use the non-live fallback matches when nothing was loaded
        if (combined.isEmpty()) {
            // Only the `status` string is checked here, not `isLive`, so fallback entries with
            // `isLive = true` but status "UPCOMING" are still added. The id check keeps only the
            // first entry for each id.
            premiumFallbackMatches.forEach { match ->
                if (match.status != "LIVE" && !combined.any { it.id == match.id }) {
                    combined.add(match)
                }
            }
        }
        combined
    }

    // Counting records by sport categories for tab badges
    val totalCount = loadedMatches.size
    val cricketCount = loadedMatches.count { it.sportType.equals("cricket", ignoreCase = true) }
    val footballCount = loadedMatches.count { it.sportType.equals("football", ignoreCase = true) }
    // The Sports tab covers both "sports" and "racing" types. The same pair must be kept in the
    // tab filter below, or the badge and the list will disagree.
    val sportsCount = loadedMatches.count { it.sportType.equals("sports", ignoreCase = true) || it.sportType.equals("racing", ignoreCase = true) }
    val wweCount = loadedMatches.count { it.sportType.equals("wwe", ignoreCase = true) }

    val sportCategories = listOf(
        SportCategoryTab("all", "All", Icons.Filled.AllInclusive, totalCount),
        SportCategoryTab("cricket", "Cricket", Icons.Filled.SportsCricket, cricketCount),
        SportCategoryTab("football", "Football", Icons.Filled.SportsSoccer, footballCount),
        SportCategoryTab("sports", "Sports", Icons.Filled.DirectionsCar, sportsCount),
        SportCategoryTab("wwe", "WWE", Icons.Filled.FitnessCenter, wweCount)
    )

    // Apply chosen Sport tab & Status chip filters
    val tabMatches = when (selectedSportName.value.lowercase()) {
        "cricket" -> loadedMatches.filter { it.sportType.equals("cricket", ignoreCase = true) }
        "football" -> loadedMatches.filter { it.sportType.equals("football", ignoreCase = true) }
        "sports" -> loadedMatches.filter { it.sportType.equals("sports", ignoreCase = true) || it.sportType.equals("racing", ignoreCase = true) }
        "wwe" -> loadedMatches.filter { it.sportType.equals("wwe", ignoreCase = true) }
        else -> loadedMatches
    }

    // Status values are compared case-sensitively against "Live", "Upcoming" and "Recent". Any
    // other value, including the default "All", leaves the sport-filtered list unchanged.
    val filteredMatches = when (selectedStatus.value) {
        "Live" -> tabMatches.filter { it.status.equals("LIVE", ignoreCase = true) }
        "Upcoming" -> tabMatches.filter { it.status.equals("UPCOMING", ignoreCase = true) }
        "Recent" -> tabMatches.filter { it.status.equals("RECENT", ignoreCase = true) }
        else -> tabMatches
    }

    // Status chip counts are taken from the sport-filtered list
    val recentCount = tabMatches.count { it.status.equals("RECENT", ignoreCase = true) }
    // Chip counts come from the sport-filtered list, not the status-filtered one, so each chip
    // keeps its number while another chip is selected. For example, with 5 upcoming and 1 recent
    // cricket matches on the Cricket tab, Upcoming still shows 5 while Recent is active.
    val liveCount = tabMatches.count { it.status.equals("LIVE", ignoreCase = true) }
    val upcomingCount = tabMatches.count { it.status.equals("UPCOMING", ignoreCase = true) }
    val allFilteredCount = tabMatches.size

    // Navigation bar padding is applied to the outer box, so both the list and the player overlay
    // stay clear of the system bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgPrimary)
            .navigationBarsPadding()
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Top Toolbar: Back Button, Title "Sports Center" with "LIVE" pulse indicator, Refresh Action
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.size(36.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = "Back",
                            modifier = Modifier.size(24.dp),
                            tint = textPrimary
                        )
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "Sports Center",
                        color = textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = robotoSlab
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The badge colour takes the animated alpha, so this box redraws on every
                    // animation frame.
                    Box(
                        modifier = Modifier
                            .background(
                                color = Color(0xFFE50914).copy(alpha = pulseAlpha),
                                shape = RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = "LIVE",
                            color = Color.White,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = robotoSlab
                        )
                    }
                }

                // Refresh passes the same state holders as the initial fetch, so refreshed results
                // flow through the same combine and filter path.
                IconButton(
                    onClick = {
                        onRefreshClicked(scope, isLoading, viewModel, liveMatches, upcomingMatches, recentMatches)
                    },
                    modifier = Modifier.size(36.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Refresh,
                        contentDescription = "Refresh Games",
                        modifier = Modifier.size(20.dp)
                    )
                }
            }

            // Rounded Category Outlines Row with Count Bubbles
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A tab is active when the selected name matches the tab's display name ignoring
                // case. The sport filter above lowercases the same value and matches it against
                // "cricket", "football", "sports" and "wwe"; anything else, such as "All", shows
                // every match.
                sportCategories.forEach { category ->
                    val isActive = selectedSportName.value.equals(category.name, ignoreCase = true)
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                onTabSelected(category, selectedSportName)
                            }
                            .padding(vertical = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // TopEnd alignment together with the bubble's offset lets the count
                        // overlap the circle's upper-right edge.
                        Box(
                            contentAlignment = Alignment.TopEnd
                        ) {
                            // Rounded Outlined Outer Container
                            Box(
                                modifier = Modifier
                                    .size(54.dp)
                                    .clip(CircleShape)
                                    .background(bgCard)
                                    .border(
                                        BorderStroke(
                                            width = if (isActive) 2.dp else 1.dp,
                                            color = if (isActive) Color(0xFFE50914) else borderSubtle
                                        ),
                                        CircleShape
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // The "all" tab shows the text "ALL" instead of its icon.
                                if (category.id == "all") {
                                    Text(
                                        text = "ALL",
                                        color = if (isActive) (if (isDark) Color.White else Color(0xFFE50914)) else textPrimary,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Black,
                                        fontFamily = robotoSlab
                                    )
                                } else {
                                    // The icon gets the red accent when active in light mode and
                                    // white when active in dark mode.
                                    Icon(
                                        imageVector = category.icon,
                                        contentDescription = category.name,
                                        modifier = Modifier.size(24.dp),
                                        tint = if (isActive) (if (isDark) Color.White else Color(0xFFE50914)) else textPrimary
                                    )
                                }
                            }

                            // Count indicator bubble (overlay on top right corner)
                            Box(
                                modifier = Modifier
                                    .offset(x = 4.dp, y = (-2).dp)
                                    .size(17.dp)
                                    .background(Color(0xFFE50914), CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                // The count is shown as a plain number inside a fixed 17 dp
                                // bubble.
                                Text(
                                    text = category.count.toString(),
                                    color = Color.White,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = robotoSlab
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(6.dp))

                        Text(
                            text = category.name,
                            color = if (isActive) (if (isDark) Color.White else Color(0xFFE50914)) else textSecondary,
                            fontSize = 11.5.sp,
                            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium,
                            fontFamily = robotoSlab
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(6.dp))

            // Clean Horizontal Status Filter Button Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val isRecentActive = selectedStatus.value == "Recent"
                // The handler is given the chip's current active state along with the shared
                // status holder.
                Surface(
                    onClick = { onRecentStatusClick(isRecentActive, selectedStatus) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(20.dp),
                    color = if (isRecentActive) Color(0xFFE50914) else bgCard,
                    border = BorderStroke(1.dp, if (isRecentActive) Color(0xFFE50914) else borderSubtle)
                ) {
                    recentStatusLabel(recentCount, isRecentActive, textSecondary)
                }

                val isLiveActive = selectedStatus.value == "Live"
                Surface(
                    onClick = { onLiveStatusClick(isLiveActive, selectedStatus) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(20.dp),
                    color = if (isLiveActive) Color(0xFFE50914) else bgCard,
                    border = BorderStroke(1.dp, if (isLiveActive) Color(0xFFE50914) else borderSubtle)
                ) {
                    liveStatusLabel(liveCount, isLiveActive, textSecondary)
                }

                val isUpcomingActive = selectedStatus.value == "Upcoming"
                // A weight of 1.1 against 1.0 for the other chips gives Upcoming about 27% of the
                // row (1.1 of 4.1).
                Surface(
                    onClick = { onUpcomingStatusClick(isUpcomingActive, selectedStatus) },
                    modifier = Modifier.weight(1.1f),
                    shape = RoundedCornerShape(20.dp),
                    color = if (isUpcomingActive) Color(0xFFE50914) else bgCard,
                    border = BorderStroke(1.dp, if (isUpcomingActive) Color(0xFFE50914) else borderSubtle)
                ) {
                    upcomingStatusLabel(upcomingCount, isUpcomingActive, textSecondary)
                }

                val isAllActive = selectedStatus.value == "All"
                // Unlike the other chips, the All chip's handler gets no active flag. When active
                // it uses a darker red fill with the standard red border.
                Surface(
                    onClick = { onAllStatusClick(selectedStatus) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(20.dp),
                    color = if (isAllActive) Color(0xFF8B0000) else bgCard,
                    border = BorderStroke(1.dp, if (isAllActive) Color(0xFFE50914) else borderSubtle)
                ) {
                    // The All chip shows the size of the sport-filtered list, matching the number
                    // of rows when no status filter is applied.
                    allStatusLabel(isAllActive, allFilteredCount, textPrimary)
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Match list, or an empty state when the filters leave nothing
            if (filteredMatches.isEmpty()) {
                // With all three loaded lists empty, the fallback still supplies entries, so
                // `loadedMatches` is not empty in that case. This empty state appears when the
                // chosen tab and status leave no match.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Filled.SportsCricket,
                            contentDescription = null,
                            modifier = Modifier.size(44.dp),
                            tint = Color(0xFF555555)
                        )
                        Text(
                            text = "No matches available in this filter",
                            color = Color(0xFFA3A3A3),
                            fontSize = 13.sp,
                            fontFamily = robotoSlab
                        )
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(bottom = 24.dp)
                ) {
                    // The list receives `selectedMovie`, so choosing a match can open the player
                    // overlay.
                    matchesItems(filteredMatches, viewModel, channels, selectedMovie)
                }
            }
        }

        // Embedded player overlay
        selectedMovie.value?.let { movie ->
            NetflixCustomPlayerScreen(
                movie = movie,
                isLandscapeMode = true,
                viewModel = viewModel,
                onNavigateBack = { closePlayer(selectedMovie) }
            )
        }
    }
}
