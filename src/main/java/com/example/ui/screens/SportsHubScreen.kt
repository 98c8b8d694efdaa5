/*
 * Builds the sports hub screen. It loads live, upcoming and recent matches plus highlights from
 * the gateway's sports home endpoint, merges them into one list, and lets the user narrow that
 * list by a sport tab and a status chip before showing match cards. SportsHubScreen owns the
 * shared state: the three match lists, the loading flag, the two filter strings and the selected
 * Movie. fetchSportsData and loadSportsHome fill the lists off the main thread, and
 * parseSportsMatch and parseHighlightToMatch turn each JSON entry into a SportsMatch.
 * playSportsMatch turns a match into server options ordered by channelReliabilityScore, publishes
 * them and sets the selected Movie, which lays the player and the match's comments over the list
 * until it is cleared again.
 */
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
import com.example.data.SportsComment
import com.example.data.StreamSource
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.testTag
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors
import com.example.ui.theme.robotoSlab
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextAlign
import com.example.data.LiveChannel
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults

import com.example.ui.theme.RobotoSlab
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.ui.text.style.TextOverflow
import com.example.ui.theme.AppColors
import java.net.HttpURLConnection
import java.net.URL

/**
 * Every count and filter below is recomputed on each recomposition from loadedMatches and the two
 * filter strings, so changing a tab or chip needs no reload. Only the first composition and the
 * refresh button start a network load.
 */
@Composable
fun SportsHubScreen(
    viewModel: StreamingViewModel,
    onBack: () -> Unit = {}
) {
    // The default onBack does nothing, so unless the caller passes a handler, system back is
    // consumed here and the screen stays.
    BackHandler(onBack = onBack)

    val context = LocalContext.current
    // This scope is tied to the composition. Loads started through it by fetchSportsData end when
    // the screen leaves composition, and the first load and every refresh share it.
    val scope = rememberCoroutineScope()

    // Adaptive palette
    val appColors = LocalAppColors.current
    // In dark mode, fixed near-black colours replace the theme's colours. In light mode, every
    // surface and text colour comes from LocalAppColors.
    val isDark = appColors.isDark
    val bgPrimary = if (isDark) Color(0xFF000000) else appColors.background
    val bgCard = if (isDark) Color(0xFF0F0E14) else appColors.cardBgSecondary
    val borderSubtle = if (isDark) Color(0xFF262626) else appColors.border
    val textPrimary = if (isDark) Color.White else appColors.textPrimary
    val textSecondary = if (isDark) Color(0xFFA3A3A3) else appColors.textSecondary

    // Subscribe channels state
    val channels = viewModel.channelsList.collectAsState()

    // Local filter and match state
    val selectedSportName = remember { mutableStateOf("All") }
    // Both filters store display names. The sport tab stores a tab name such as "Cricket" and is
    // compared ignoring case. The status chip stores exactly "All", "Live", "Upcoming" or "Recent"
    // and is compared case-sensitively in filteredMatches.
    val selectedStatus = remember { mutableStateOf("All") }

    // The three groups are kept separate as loaded and are merged only in loadedMatches.
    // loadSportsHome replaces all three together after a successful response.
    val liveMatches = remember { mutableStateOf<List<SportsMatch>>(emptyList()) }
    val upcomingMatches = remember { mutableStateOf<List<SportsMatch>>(emptyList()) }
    val recentMatches = remember { mutableStateOf<List<SportsMatch>>(emptyList()) }
    // Set to true when a load starts, and back to false when it ends in success, a non-200 reply
    // or an exception.
    val isLoading = remember { mutableStateOf(false) }
    // Non-null while a match is playing. It decides whether the player overlay is composed, and
    // its id keys the comments panel.
    val selectedMovie = remember { mutableStateOf<Movie?>(null) }

    // Blinking effects for live markers
    val pulseAlphaLabel = rememberInfiniteTransition(label = "pulse")
    // Alpha of the toolbar LIVE badge. It moves linearly from 0.5 to 1.0 in 800 ms and back, so
    // one full blink takes 1.6 s.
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
        // All 16 entries have status UPCOMING or RECENT and distinct ids, so the fallback loop
        // adds every one of them. The filters and chips read status, not the isLive argument, so
        // entries built with isLive = true still count as Upcoming. By sport they split into 7
        // cricket and 5 football, with 2 each for the last two tabs; 2 entries are RECENT.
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
        // The Unit key runs this once when the screen enters composition, not on every
        // recomposition. Later loads come only from the refresh button.
        fetchSportsData(scope, isLoading, viewModel, liveMatches, upcomingMatches, recentMatches)
    }

    // Combine live, upcoming, and recent groups into one list
    val loadedMatches = remember(liveMatches.value, upcomingMatches.value, recentMatches.value, premiumFallbackMatches) {
        // The order is live, then upcoming, then recent. Filtering keeps that order, so live
        // matches come first under the All chip.
        val combined = mutableListOf<SportsMatch>()
        combined.addAll(liveMatches.value)
        combined.addAll(upcomingMatches.value)
        combined.addAll(recentMatches.value)

        // Use the non-live fallback matches when nothing was loaded
        if (combined.isEmpty()) {
            // combined is empty whenever this loop runs, so fallback entries are never mixed with
            // loaded ones. The id check only stops duplicates within the fallback set itself.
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
    // Tab badges count over the whole merged list and ignore the status chip, so a badge does not
    // change when a chip is tapped.
    val cricketCount = loadedMatches.count { it.sportType.equals("cricket", ignoreCase = true) }
    val footballCount = loadedMatches.count { it.sportType.equals("football", ignoreCase = true) }
    // The Sports tab takes both "sports" and "racing" types, which matches the sports branch in
    // tabMatches. With the fallback set this gives 2.
    val sportsCount = loadedMatches.count { it.sportType.equals("sports", ignoreCase = true) || it.sportType.equals("racing", ignoreCase = true) }
    val wweCount = loadedMatches.count { it.sportType.equals("wwe", ignoreCase = true) }

    // The id is used only to draw text instead of an icon for the first tab. Selection works on
    // the name, which selectSportCategory stores and tabMatches lowercases, so each name must
    // lowercase to the word its when-branch tests.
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

    // The status filter runs on the sport-filtered list. For example, with the fallback set, the
    // Football tab plus the Recent chip leaves only the one RECENT football entry.
    val filteredMatches = when (selectedStatus.value) {
        "Live" -> tabMatches.filter { it.status.equals("LIVE", ignoreCase = true) }
        "Upcoming" -> tabMatches.filter { it.status.equals("UPCOMING", ignoreCase = true) }
        "Recent" -> tabMatches.filter { it.status.equals("RECENT", ignoreCase = true) }
        else -> tabMatches
    }

    // Status chip counts are taken from the sport-filtered list
    val recentCount = tabMatches.count { it.status.equals("RECENT", ignoreCase = true) }
    // Chip counts follow the sport tab but not the chosen chip. On the Cricket tab with the
    // fallback set, Recent shows 1, Live 0, Upcoming 6 and All 7.
    val liveCount = tabMatches.count { it.status.equals("LIVE", ignoreCase = true) }
    val upcomingCount = tabMatches.count { it.status.equals("UPCOMING", ignoreCase = true) }
    val allFilteredCount = tabMatches.size

    // A Box is used so that the player column, declared after the main Column, is drawn on top of
    // it and covers the list while a Movie is selected.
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

                // Refresh starts another load through the same scope. The lists change only when
                // that load gets a 200 response that parses, so a failed refresh leaves the
                // current cards in place.
                IconButton(
                    onClick = {
                        refreshSportsData(scope, isLoading, viewModel, liveMatches, upcomingMatches, recentMatches)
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
                // A tab is active when its name equals the stored sport name, ignoring case.
                // Tapping the active tab again keeps it selected, unlike the status chips, which
                // toggle back to All.
                sportCategories.forEach { category ->
                    val isActive = selectedSportName.value.equals(category.name, ignoreCase = true)
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                // Stores the tapped tab's name; the tab's count is not touched,
                                // because counts are recomputed from loadedMatches.
                                selectSportCategory(category, selectedSportName)
                            }
                            .padding(vertical = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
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
                                // The All tab shows text where the other tabs show their icon; the
                                // colour rules for active and inactive are the same as for the
                                // icons.
                                if (category.id == "all") {
                                    Text(
                                        text = "ALL",
                                        color = if (isActive) (if (isDark) Color.White else Color(0xFFE50914)) else textPrimary,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Black,
                                        fontFamily = robotoSlab
                                    )
                                } else {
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
                // The Recent, Live and Upcoming chips toggle: tapping the active chip returns to
                // All, and tapping another chip switches to it. isRecentActive is read when the
                // chip is drawn, so the tap acts on the state the chip shows.
                val isRecentActive = selectedStatus.value == "Recent"
                Surface(
                    onClick = { toggleRecentFilter(isRecentActive, selectedStatus) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(20.dp),
                    color = if (isRecentActive) Color(0xFFE50914) else bgCard,
                    border = BorderStroke(1.dp, if (isRecentActive) Color(0xFFE50914) else borderSubtle)
                ) {
                    RecentFilterLabel(recentCount, isRecentActive, textSecondary)
                }

                val isLiveActive = selectedStatus.value == "Live"
                Surface(
                    onClick = { toggleLiveFilter(isLiveActive, selectedStatus) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(20.dp),
                    color = if (isLiveActive) Color(0xFFE50914) else bgCard,
                    border = BorderStroke(1.dp, if (isLiveActive) Color(0xFFE50914) else borderSubtle)
                ) {
                    LiveFilterLabel(liveCount, isLiveActive, textSecondary)
                }

                val isUpcomingActive = selectedStatus.value == "Upcoming"
                Surface(
                    onClick = { onUpcomingStatusClick(isUpcomingActive, selectedStatus) },
                    modifier = Modifier.weight(1.1f),
                    shape = RoundedCornerShape(20.dp),
                    color = if (isUpcomingActive) Color(0xFFE50914) else bgCard,
                    border = BorderStroke(1.dp, if (isUpcomingActive) Color(0xFFE50914) else borderSubtle)
                ) {
                    UpcomingFilterLabel(upcomingCount, isUpcomingActive, textSecondary)
                }

                // The All chip cannot be toggled off. When active it uses a darker red fill than
                // the other chips and shows a check mark before its label.
                val isAllActive = selectedStatus.value == "All"
                Surface(
                    onClick = { onAllStatusClick(selectedStatus) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(20.dp),
                    color = if (isAllActive) Color(0xFF8B0000) else bgCard,
                    border = BorderStroke(1.dp, if (isAllActive) Color(0xFFE50914) else borderSubtle)
                ) {
                    AllFilterLabel(selected = isAllActive, count = allFilteredCount, textColor = textPrimary)
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Match list, or an empty state when the filters leave nothing
            if (filteredMatches.isEmpty()) {
                // Shown when the tab and chip together match nothing. For example, the Live chip
                // over the built-in set is empty, because no entry there has status LIVE.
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
                    // Cards and their tap handlers are built by matchesItems from the filtered
                    // list, which receives the channels state and the selectedMovie holder shared
                    // with this screen.
                    matchesItems(filteredMatches, viewModel, channels, selectedMovie)
                }
            }
        }

        // Embedded player overlay
        selectedMovie.value?.let { movie ->
            // A gateway /api/videos/ address names a video, not a stream: its streams go to the player, first in the server list.
            LaunchedEffect(movie.streamUrl) {
                // Only URLs containing the gateway video path are resolved. Any other stream URL
                // goes to the player unchanged.
                if (movie.streamUrl.contains("/api/videos/")) {
                    // The network lookup runs on the IO dispatcher, and trailing slashes are
                    // trimmed from the base URL before the path is appended.
                    val sources = withContext(Dispatchers.IO) { resolvedHighlightList(movie.streamUrl, viewModel.gatewayBaseUrl.trimEnd('/'), selectedMovie) }
                    // Sources without a URL are dropped, and a missing resolution is labelled HD.
                    // A source with resolution null and URL u therefore becomes the pair ("HD",
                    // u).
                    val urls = sources.mapNotNull { s -> s.url?.let { (s.resolution ?: "HD") to it } }
                    // If no source had a URL, nothing is published and the movie keeps the gateway
                    // address as its stream.
                    if (urls.isNotEmpty()) {
                        // The resolved streams go first. The earlier options follow them, minus
                        // the gateway URL that was just resolved, so that URL does not appear
                        // twice.
                        viewModel.setSportsServerOptions(urls + viewModel.sportsServerOptions.value.filter { it.second != movie.streamUrl })
                        // Replacing streamUrl restarts this effect under the new key. It resolves
                        // again only if the new URL also contains the gateway video path.
                        selectedMovie.value = movie.copy(streamUrl = urls.first().second)
                    }
                }
            }
            // The player takes the height left over after the comments panel, and the panel is
            // capped at 280 dp.
            Column(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f)) {
                    // Navigating back from the player clears selectedMovie, which removes this
                    // whole overlay and shows the list again.
                    NetflixCustomPlayerScreen(
                        movie = movie,
                        isLandscapeMode = true,
                        viewModel = viewModel,
                        onNavigateBack = { closePlayer(selectedMovie) }
                    )
                }
                // The comment thread is keyed by movie.id. playSportsMatch sets that to the match
                // id for highlights and to the match id with a sports_ prefix for everything else.
                SportsMatchComments(viewModel, movie.id)
            }
        }
    }
}

/** The match's comments under its player, newest last, and a field to post one. */
@Composable
private fun SportsMatchComments(viewModel: StreamingViewModel, matchId: String) {
    val colors = LocalAppColors.current
    // Both values are keyed on matchId, so opening another match starts with an empty list and an
    // empty draft instead of the previous thread.
    var comments by remember(matchId) { mutableStateOf<List<SportsComment>>(emptyList()) }
    var draft by remember(matchId) { mutableStateOf("") }
    // Loads once per matchId, and the callback replaces the whole list rather than appending to
    // it.
    LaunchedEffect(matchId) { viewModel.loadSportsComments(matchId) { comments = it } }
    // The height cap keeps a long thread from pushing the player off the screen.
    Column(Modifier.fillMaxWidth().heightIn(max = 280.dp).background(colors.background).padding(12.dp).testTag("sports_comments")) {
        // fill = false lets the list shrink to its content while still leaving room for the input
        // row below it.
        LazyColumn(Modifier.weight(1f, fill = false)) {
            // Each line shows the name, the badge in brackets and the text. Nothing here sorts the
            // list, so lines appear in the order the view model delivers them.
            items(comments) { c -> Text("${c.userName} (${c.userBadge}): ${c.content}", color = colors.textPrimary, fontSize = 13.sp) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A single-line input. The Post button is enabled only while the draft holds a
            // non-blank character.
            OutlinedTextField(draft, { draft = it }, Modifier.weight(1f).testTag("sports_comment_text"), singleLine = true)
            // The trimmed draft is posted. Only a successful post clears the field and reloads the
            // thread, so a failed post keeps the text for another try.
            Button(onClick = {
                viewModel.postSportsComment(matchId, draft.trim()) { posted ->
                    if (posted) { draft = ""; viewModel.loadSportsComments(matchId) { comments = it } }
                }
            }, enabled = draft.isNotBlank(), modifier = Modifier.testTag("sports_comment_post")) { Text("Post") }
        }
    }
}

/** One server option of a highlight: its label and URL, the format read from the URL. */
internal fun mkSportsSource(label: String, url: String): StreamSource = StreamSource(label, "1080p, 720p", when {
    // The video-site checks are case-sensitive, while the .m3u8 check ignores case. For example,
    // ".../live.M3U8" gives HLS, and any URL that matches neither rule is labelled MP4. Every
    // source gets the same fixed quality text as its second field.
    url.contains("youtube.com") || url.contains("youtu.be") -> "YOUTUBE"
    url.contains(".m3u8", true) -> "HLS"
    else -> "MP4"
}, url)

/**
 * Works like the Recent and Live chips: tapping Upcoming while it is active resets the filter to
 * All.
 */
private fun onUpcomingStatusClick(isSelected: Boolean, filterState: MutableState<String>) {
    filterState.value = if (isSelected) "All" else "Upcoming"
}

/**
 * All never toggles off; tapping it while it is selected leaves it selected.
 */
private fun onAllStatusClick(filterState: MutableState<String>) {
    filterState.value = "All"
}

/**
 * Clearing the holder is all it takes to leave playback, since the overlay is composed only while
 * selectedMovie is non-null.
 */
private fun closePlayer(selectedMovie: MutableState<Movie?>) {
    selectedMovie.value = null
}

/**
 * Registers one lazy item per match index, using content built once for the whole list.
 */
private fun LazyListScope.matchesItems(matches: List<SportsMatch>, viewModel: StreamingViewModel, channels: State<List<LiveChannel>>, selectedMovie: MutableState<Movie?>) {
    val keyOf = ItemKeyProvider({ it.id }, matches)
    val content = SportsHubItemContent(matches, viewModel, channels, selectedMovie)
    // Each index is keyed by what keyOf returns for it, or by the index itself when that is null.
    // The content lambda receives the item scope and the index.
    items(matches.size, key = { keyOf(it) ?: it }, contentType = ContentTypeProvider(DefaultItemKey, matches)) { content(this, it) }
}

/** A match card's tap: binds the match to the action that plays it. */
internal fun matchClickHandler(match: SportsMatch, viewModel: StreamingViewModel, allChannels: State<List<LiveChannel>>, activeSportsMovie: MutableState<Movie?>): () -> Unit =
    MatchClickCallback({ PlaySportsMatchAction(it, viewModel, allChannels, activeSportsMovie)() }, match)

// Builds the server options for a match, publishes them and starts playback of the first one.
internal fun playSportsMatch(
    model: StreamingViewModel,
    liveChannelsState: State<List<LiveChannel>>,
    selectedMovieState: MutableState<Movie?>,
    match: SportsMatch
) {
    // Options are (label, URL) pairs in playing order. The first one becomes the movie's stream,
    // and the whole list is published through setSportsServerOptions.
    val serverOptions = mutableListOf<Pair<String, String>>()
    // Trailing slashes are removed so that a relative channel path such as /api/x joins the base
    // as base/api/x, without a double slash.
    val serverBase = model.gatewayBaseUrl.trimEnd('/')
    
    // A match is treated as a highlight when its status is RECENT, its round name mentions
    // Highlights, or its id carries one of the prefixes tested here. Every entry from
    // parseHighlightToMatch qualifies, because it is RECENT.
    val isHighlight = match.status.equals("RECENT", ignoreCase = true) || match.roundName.contains("Highlights", ignoreCase = true) || match.id.contains("toffee") || match.id.startsWith("hl_")

    if (isHighlight) {
        // Prefixes are stripped in the order written, and removePrefix removes a prefix only at
        // the very start. "hl_42" becomes "42", but "sports_hl_42" becomes "hl_42", because hl_
        // was tested before sports_ was removed.
        val rawEventId = match.id.removePrefix("toffee_").removePrefix("hl_").removePrefix("sports_")
        // Two gateway endpoints are derived from the event id: a video path, which the overlay's
        // effect later resolves, and a direct stream path used as a backup.
        val masterPlaylist = "$serverBase/api/videos/toffee_hl_$rawEventId"
        val toffeeBackup = "$serverBase/api/toffee/stream/$rawEventId"
        
        // Labels use the channel's position in match.channels, so skipped channels leave gaps.
        // With a blank first URL and a valid second one, the only label is "Server 2 (name)".
        match.channels.forEachIndexed { index, channel ->
            val rawUrl = channel.streamUrl.trim()
            // Skip voddrmprod-cdn links
            if (rawUrl.isNotBlank() && !rawUrl.contains("voddrmprod-cdn")) {
                // Absolute URLs are kept as they are. Anything not starting with http is treated
                // as a gateway path and gets the server base in front.
                val fullUrl = if (rawUrl.startsWith("http")) rawUrl else "$serverBase$rawUrl"
                // Both branches leave the bracket open, and it is closed when the pair is added
                // below, so "Server 1 (Main" becomes "Server 1 (Main)".
                val label = if (fullUrl.contains("youtube.com") || fullUrl.contains("youtu.be")) {
                    "Highlights HD (Server ${index + 1}"
                } else {
                    "Server ${index + 1} (${channel.name}"
                }
                serverOptions.add(Pair("$label)", fullUrl))
            }
        }

        // The two fixed endpoints are added after the channel URLs, and only if no channel already
        // supplied the same URL. Either way, each endpoint ends up in the list.
        if (serverOptions.none { it.second == masterPlaylist }) {
            serverOptions.add(Pair("Toffee Highlights HD", masterPlaylist))
        }
        if (serverOptions.none { it.second == toffeeBackup }) {
            serverOptions.add(Pair("Highlights Backup HD", toffeeBackup))
        }
    } else {
        if (match.channels.isNotEmpty()) {
            // Channels are tried in score order, lowest first. sortedBy is stable, so channels
            // with equal scores keep their original order. Scores are taken from the URL as
            // stored, before the server base is added.
            val sortedChannels = match.channels.sortedBy { channelReliabilityScore(it.streamUrl) }
            sortedChannels.forEach { channel ->
                val rawUrl = channel.streamUrl.trim()
                if (rawUrl.isNotBlank()) {
                    val fullUrl = if (rawUrl.startsWith("http")) rawUrl else "$serverBase$rawUrl"
                    // Duplicates are dropped by full URL, and numbering follows the list size, so
                    // this branch leaves no gaps: the third distinct URL added is labelled Server
                    // 3.
                    if (serverOptions.none { it.second == fullUrl }) {
                        serverOptions.add(Pair("Server ${serverOptions.size + 1} (${channel.name})", fullUrl))
                    }
                }
            }
        }

        // sportType is lowercased once and tested with contains, so a type such as "Cricket" also
        // selects the cricket keyword list.
        val sportType = match.sportType.lowercase()
        // Reads the current live channel list once. Later updates to the channel state do not
        // change options that are already built.
        val liveChannels = liveChannelsState.value
        
        // Each live channel is matched on its name and category, joined by a space and lowercased,
        // against a keyword list chosen by sport. Cricket is tested before football, and every
        // other type only needs the word sport somewhere in that text.
        var related = liveChannels.filter { tv ->
            val combinedText = "${tv.name} ${tv.category}".lowercase()
            when {
                sportType.contains("cricket") -> {
                    combinedText.contains("cricket") || combinedText.contains("willow") || 
                    combinedText.contains("star sports") || combinedText.contains("t sports") || 
                    combinedText.contains("a sports") || combinedText.contains("sky sports cricket") || 
                    combinedText.contains("ten 1") || combinedText.contains("ten 2")
                }
                sportType.contains("football") -> {
                    combinedText.contains("football") || combinedText.contains("soccer") || 
                    combinedText.contains("bein") || combinedText.contains("sony sports") || 
                    combinedText.contains("sky sports") || combinedText.contains("supersport") || 
                    combinedText.contains("arena sport")
                }
                else -> combinedText.contains("sport")
            }
        }

        // If no channel matched the sport's keywords, any channel whose name or category mentions
        // sport is used instead. The list can still be empty when no live channel mentions sport
        // at all.
        if (related.isEmpty()) {
            related = liveChannels.filter { it.category.contains("sport", ignoreCase = true) || it.name.contains("sport", ignoreCase = true) }
        }

        // At most six related channels are kept after sorting by score. Each adds its main URL
        // first and then its fallbacks, which are also ordered by score.
        related.sortedBy { channelReliabilityScore(it.streamUrl) }.take(6).forEach { tv ->
            val mainUrl = if (tv.streamUrl.startsWith("http")) tv.streamUrl else "$serverBase${tv.streamUrl}"
            if (serverOptions.none { it.second == mainUrl }) {
                serverOptions.add(Pair("Server ${serverOptions.size + 1} (${tv.name})", mainUrl))
            }
            tv.fallbackStreamUrls.sortedBy { channelReliabilityScore(it) }.forEachIndexed { idx, fallback ->
                val fbUrl = if (fallback.startsWith("http")) fallback else "$serverBase$fallback"
                if (serverOptions.none { it.second == fbUrl }) {
                    // Backup numbers follow the sorted fallback order and still count skipped
                    // duplicates. A channel whose first fallback repeats an earlier URL
                    // contributes only "Backup 2".
                    serverOptions.add(Pair("Server ${serverOptions.size + 1} (${tv.name} Backup ${idx + 1})", fbUrl))
                }
            }
        }

        // A fixed gateway live playlist is appended last in this branch unless it is already
        // present. This gives a live match at least one option even when it has no channels and no
        // related live channels.
        val tspUrl = "$serverBase/api/live/tsports/live.m3u8"
        if (serverOptions.none { it.second == tspUrl }) {
            serverOptions.add(Pair("Server ${serverOptions.size + 1} (T Sports HD)", tspUrl))
        }
    }

    // The options are published before selectedMovie changes, so they are already in place when
    // the overlay composes.
    model.setSportsServerOptions(serverOptions)
    
    val firstUrl = serverOptions.firstOrNull()?.second ?: "$serverBase/api/live/tsports/live.m3u8"
    // Highlights keep their id, and other matches get a sports_ prefix: "m7" becomes "sports_m7".
    // The comments panel is keyed by this same id.
    val finalId = if (isHighlight) match.id else "sports_${match.id}"

    // The Movie is assembled from match fields and fixed display values. The image falls back to
    // the away logo when the home logo is blank.
    val matchMovie = Movie(
        id = finalId,
        title = "${match.homeTeamName} vs ${match.awayTeamName}",
        imgUrl = match.homeTeamLogo.ifBlank { match.awayTeamLogo },
        colorAccent = Color(0xFFE50914),
        category = match.competitionName,
        rating = 4.9f,
        duration = if (match.status.equals("LIVE", true)) "LIVE" else match.startTime,
        releaseYear = 2026,
        synopsis = "${match.homeTeamName} vs ${match.awayTeamName} • ${match.competitionName} • ${match.venue}",
        cast = listOf(match.homeTeamName, match.awayTeamName),
        trailerUrl = "",
        streamUrl = firstUrl
    )
    // Setting the holder opens the overlay in SportsHubScreen. Its effect then resolves the stream
    // if it is a gateway video path.
    selectedMovieState.value = matchMovie
}

@Composable
private fun SportsHubBackIcon(tint: Color) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = tint)
}

/**
 * Refresh reuses the loader used for the first load, so isLoading is set again on every call.
 */
private fun refreshSportsData(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    model: StreamingViewModel,
    liveMatches: MutableState<List<SportsMatch>>,
    upcomingMatches: MutableState<List<SportsMatch>>,
    recentMatches: MutableState<List<SportsMatch>>
) {
    fetchSportsData(scope, isLoading, model, liveMatches, upcomingMatches, recentMatches)
}

/**
 * Stores the tab's display name, not its id, because tabMatches and the active check both compare
 * against the name.
 */
private fun selectSportCategory(tab: SportCategoryTab, categoryState: MutableState<String>) {
    categoryState.value = tab.name
}

// Tapping the active filter resets it to "All".
private fun toggleRecentFilter(isSelected: Boolean, filterState: MutableState<String>) {
    filterState.value = if (isSelected) "All" else "Recent"
}

/**
 * Label inside the Recent chip. The count is the number of RECENT matches in the sport-filtered
 * list.
 */
@Composable
private fun RecentFilterLabel(count: Int, isSelected: Boolean, unselectedColor: Color) {
    Text(
        text = "Recent ($count)",
        modifier = Modifier.padding(vertical = 7.dp),
        color = if (isSelected) Color.White else unselectedColor,
        fontSize = 11.5.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        fontFamily = robotoSlab,
        textAlign = TextAlign.Center
    )
}

// Tapping the active filter resets it to "All".
private fun toggleLiveFilter(isSelected: Boolean, filterState: MutableState<String>) {
    filterState.value = if (isSelected) "All" else "Live"
}

/**
 * A card for one match. It is tappable only when the match is live, recent or has channels, so an
 * upcoming match without channels ignores taps. What a tap does is whatever onMatchClick the
 * caller bound.
 */
@Composable
fun MatchCardItem(
    match: SportsMatch,
    onMatchClick: () -> Unit
) {
    val colors = LocalAppColors.current
    val dark = colors.isDark

    // Status comparisons ignore case, so "live" and "LIVE" look the same on the card.
    val isLive = match.status.equals("LIVE", ignoreCase = true)
    val isRecent = match.status.equals("RECENT", ignoreCase = true)
    // Counts as playable whenever the match lists at least one channel, whatever its URLs hold.
    val hasDirectPlayable = match.channels.isNotEmpty()
    // A score counts only when it is not blank and not a placeholder value
    val hasScore = (!match.homeScore.isBlank() && match.homeScore != "0" && match.homeScore != "-" && match.homeScore != "null")
            || (!match.awayScore.isBlank() && match.awayScore != "0" && match.awayScore != "-" && match.awayScore != "null")

    // The card's pulse runs from 0.4 to 1.0, a wider swing than the toolbar badge, and each card
    // creates its own transition.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    val alpha = infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "alpha"
    )

    // The border shows the state: 1.2 dp red for live, 1 dp blue for recent matches with channels,
    // and 0.8 dp otherwise.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .then(if (isLive || isRecent || hasDirectPlayable) Modifier.clickable { onMatchClick() } else Modifier),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (dark) (if (isLive) Color(0xFF0D0B12) else Color(0xFF090A0E))
            else colors.cardBgSecondary,
        ),
        border = BorderStroke(
            width = if (isLive) 1.2.dp else if (isRecent && hasDirectPlayable) 1.dp else 0.8.dp,
            color = if (isLive) Color(0xFFE50914).copy(alpha = 0.85f)
            else if (isRecent && hasDirectPlayable) Color(0xFF1E3A8A)
            else if (dark) Color(0xFF262A36) else colors.border
        )
    ) {
        // Arguments are passed by position. The second slot, named hasChannels in
        // MatchCardContent, receives isRecent, and the fourth, named isFeatured, receives the
        // dark-theme flag. The State itself is passed so that the per-frame alpha is read inside
        // the content. hasScore is true when either side has a real score; for example, home "2"
        // and away "0" gives true.
        MatchCardContent(isLive, isRecent, match, dark, colors, alpha, hasScore)
    }
}

/**
 * Label inside the Live chip, counting sport-filtered matches whose status is LIVE.
 */
@Composable
private fun LiveFilterLabel(count: Int, selected: Boolean, textColor: Color) {
    Text(
        text = "Live ($count)",
        color = if (selected) Color.White else textColor,
        fontSize = 11.5.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        fontFamily = RobotoSlab,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(vertical = 7.dp)
    )
}

/**
 * Label inside the Upcoming chip, counting sport-filtered matches whose status is UPCOMING.
 */
@Composable
private fun UpcomingFilterLabel(count: Int, selected: Boolean, textColor: Color) {
    Text(
        text = "Upcoming ($count)",
        color = if (selected) Color.White else textColor,
        fontSize = 11.5.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        fontFamily = RobotoSlab,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(vertical = 7.dp)
    )
}

/**
 * Label inside the All chip. The count is the whole sport-filtered list, whatever the status.
 */
@Composable
private fun AllFilterLabel(count: Int, selected: Boolean, textColor: Color) {
    Row(
        Modifier.padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The check icon and its spacer appear only while All is active, which widens the label.
        if (selected) {
            Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(13.dp), tint = Color.White)
            Spacer(Modifier.width(3.dp))
        }
        Text(
            text = "All ($count)",
            color = if (selected) Color.White else textColor,
            fontSize = 11.5.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            fontFamily = RobotoSlab
        )
    }
}

// Parsers that turn JSON highlight and match data into SportsMatch values.
//
// Members used here, declared elsewhere in the file:
//   fun formatSportsTime(raw: String): String

// Builds a SportsMatch from a Toffee highlight entry, deriving teams and sport type from its title.
fun parseHighlightToMatch(obj: JSONObject, baseUrl: String): SportsMatch {
    // Missing keys give empty strings from optString. loadSportsHome skips entries with a blank id
    // before calling here.
    val id = obj.optString("id")
    val title = obj.optString("title")
    // The short title is preferred for the home side, and it is overwritten below when the title
    // names two teams.
    var homeTeam = obj.optString("short_title").ifBlank { title }
    val poster = obj.optString("poster").ifBlank { obj.optString("backdrop") }
    var awayTeam = "Highlights"
    // duration_str fills the slot the card shows as its time text, and defaults to Highlights when
    // absent.
    val duration = obj.optString("duration_str", "Highlights")

    // The check needs " vs " with single spaces, but the split accepts any run of whitespace.
    // "Team A vs Team B | Semi Final" gives home "Team A" and away "Team B", and the text after
    // the bar is dropped. Only the first two parts are used.
    if (title.contains(" vs ", ignoreCase = true)) {
        val parts = title.split(Regex("(?i)\\s+vs\\s+"))
        if (parts.size >= 2) {
            homeTeam = parts[0].substringBefore("|").trim()
            awayTeam = parts[1].substringBefore("|").trim()
        }
    }

    // Locale.ROOT keeps the lowercasing independent of the device language.
    val lowerTitle = title.lowercase(Locale.ROOT)
    // Football keywords are tested first, so a title that matches both lists counts as football. A
    // title that matches neither becomes "sports", which the hub files under the Sports tab.
    val sportType = when {
        lowerTitle.contains("saff") ||
            lowerTitle.contains("football") ||
            lowerTitle.contains("epl") ||
            lowerTitle.contains("premier league") ||
            lowerTitle.contains("chelsea") ||
            lowerTitle.contains("arsenal") ||
            lowerTitle.contains("madrid") ||
            lowerTitle.contains("barcelona") -> "football"
        lowerTitle.contains("cricket") ||
            lowerTitle.contains("bpl") ||
            lowerTitle.contains("ipl") ||
            lowerTitle.contains("t20") -> "cricket"
        else -> "sports"
    }

    // Stream precedence is youtube_url, then embed_url, then hls_url, then stream_url, and finally
    // the gateway video path built from the id. That last path is resolved later by the player
    // overlay's effect.
    var streamUrl = obj.optString("youtube_url").ifBlank { obj.optString("embed_url") }.trim()
    val hlsUrl = obj.optString("hls_url").ifBlank { obj.optString("stream_url") }.trim()
    if (streamUrl.isBlank()) {
        // DRM-protected CDN streams are not playable directly, so fall back to the server endpoint
        streamUrl = if (!hlsUrl.isBlank() && !hlsUrl.contains("voddrmprod-cdn")) {
            hlsUrl
        } else {
            "$baseUrl/api/videos/toffee_hl_$id"
        }
    }

    // A highlight always carries exactly this one channel. With status RECENT, its card therefore
    // shows the HIGHLIGHTS badge and a watch button.
    val channel = SportsMatchChannel(
        "ch_toffee_$id",
        "Toffee Highlights HD",
        poster,
        streamUrl,
        "1080p",
        "Bengali",
        "Bangladesh",
        1.0f,
        "VERIFIED"
    )
    // Titles that mention SAFF, in any case, get that championship name; all others share one
    // generic competition name.
    val competitionName = if (title.contains("SAFF", ignoreCase = true)) {
        "SAFF Championship"
    } else {
        "Toffee Sports Highlights"
    }

    // Status RECENT puts the highlight under the Recent chip and sends it down playSportsMatch's
    // highlight branch. Both logo slots get the poster, and the two empty strings are the scores,
    // so no score is shown.
    return SportsMatch(
        "toffee_$id",
        "toffee_highlights",
        competitionName,
        sportType,
        title,
        "Match Highlights",
        "Toffee Sports HD",
        duration,
        "RECENT",
        homeTeam,
        awayTeam,
        poster,
        poster,
        "",
        "",
        channels = listOf(channel)
    )
}

/**
 * Throws when an element of channels is not a JSON object. loadSportsHome catches that and keeps
 * its previous lists, so one bad entry drops the whole response.
 */
@Throws(JSONException::class)
fun parseSportsMatch(obj: JSONObject): SportsMatch {
    val channels = mutableListOf<SportsMatchChannel>()
    // A missing channels array leaves the list empty, which makes the card non-tappable unless the
    // match is live or recent.
    val channelArray = obj.optJSONArray("channels")
    if (channelArray != null) {
        for (i in 0 until channelArray.length()) {
            val channelObj = channelArray.getJSONObject(i)
            // Absent channel fields take defaults: resolution 1080p, the default language and
            // country, confidence 1.0 and status VERIFIED.
            channels.add(
                SportsMatchChannel(
                    channelObj.optString("channel_id"),
                    channelObj.optString("name"),
                    channelObj.optString("logo_url"),
                    channelObj.optString("stream_url"),
                    channelObj.optString("resolution", "1080p"),
                    channelObj.optString("language", "Bengali"),
                    channelObj.optString("country", "Bangladesh"),
                    channelObj.optDouble("confidence_score", 1.0).toFloat(),
                    channelObj.optString("verification_status", "VERIFIED")
                )
            )
        }
    }

    var competitionName = obj.optString("competition_name")
    val roundName = obj.optString("round_name")
    val title = obj.optString("title")
    // A missing sport_type defaults to football, so such a match appears under the Football tab.
    val sportType = obj.optString("sport_type", "football")

    // Fall back to round name, title or a generic label when the competition name is missing
    if (competitionName.isBlank() || competitionName == "null") {
        // The fallback order is the round name unless it is "Live", then the title, then a label
        // chosen by sport type. For example, a blank competition with round "Live" and title
        // "Final" becomes "Final".
        competitionName = if (!roundName.isBlank() && roundName != "null" && !roundName.equals("Live", ignoreCase = true)) {
            roundName
        } else if (!title.isBlank() && title != "null") {
            title
        } else if (sportType.contains("cricket", ignoreCase = true)) {
            "International Cricket"
        } else if (sportType.contains("football", ignoreCase = true)) {
            "Football Championship"
        } else {
            "Live Sports Event"
        }
    }

    // The raw start_time text is reformatted by formatSportsTime before it reaches the card.
    val startTime = formatSportsTime(obj.optString("start_time"))
    // The literal text "null" is treated as missing and stored as an empty string, which the card
    // then hides.
    val homeScore = obj.optString("home_score", "").takeIf { it != "null" } ?: ""
    val awayScore = obj.optString("away_score", "").takeIf { it != "null" } ?: ""
    val liveMinute = obj.optString("live_minute").takeIf { it != "null" } ?: ""
    val currentPeriod = obj.optString("current_period").takeIf { it != "null" } ?: ""

    // The 19 positional arguments must stay in the constructor's order. parseHighlightToMatch
    // fills the first fifteen in the same order and passes channels by name. A missing status
    // becomes UPCOMING.
    return SportsMatch(
        obj.optString("id"),
        obj.optString("competition_id"),
        competitionName,
        sportType,
        title,
        roundName,
        obj.optString("venue"),
        startTime,
        obj.optString("status", "UPCOMING"),
        obj.optString("home_team_name"),
        obj.optString("away_team_name"),
        obj.optString("home_team_logo"),
        obj.optString("away_team_logo"),
        homeScore,
        awayScore,
        liveMinute,
        currentPeriod,
        obj.optBoolean("is_featured", false),
        channels
    )
}

// Top-level helpers of the sports hub screen: the launcher that starts loading
// sports data, and a scorer that maps a stream URL to a score by its host.

private fun fetchSportsData(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    viewModel: StreamingViewModel,
    liveMatches: MutableState<List<SportsMatch>>,
    upcomingMatches: MutableState<List<SportsMatch>>,
    recentMatches: MutableState<List<SportsMatch>>
) {
    // rememberCoroutineScope runs this on the main thread, so isLoading is set before any network
    // work starts; the fetch itself then moves to IO.
    scope.launch {
        isLoading.value = true
        withContext(Dispatchers.IO) {
            // loadSportsHome switches back to Main for its state writes, so the lists are never
            // written from the IO thread.
            loadSportsHome(viewModel, liveMatches, upcomingMatches, recentMatches, isLoading)
        }
    }
}

/**
 * Wherever this is used with sortedBy, lower scores come first. The live proxy host ranks ahead of
 * everything, the last group ranks behind everything, and a URL that matches no rule scores 2.
 */
private fun channelReliabilityScore(url: String): Int {
    // Lowercasing makes every check case-insensitive, and the first matching branch decides. A
    // relative path such as /api/live/x does not contain the proxy host, so it scores 2.
    val u = url.lowercase()
    return when {
        // Live API proxy
        u.contains("sports-proxy.example/api/live/") -> 0
        // Known direct stream hosts and CDNs
        u.contains("raw.githubusercontent.com") ||
        u.contains("203.0.113.10") ||
        u.contains("203.0.113.11") ||
        u.contains("203.0.113.12") ||
        u.contains("amagi.tv") ||
        u.contains("cloudfront.net") ||
        u.contains("akamaized.net") -> 1
        // Custom API proxies
        u.contains("/api/tapmad/") || u.contains("/api/fancode/") -> 4
        // Other known stream hosts
        u.contains("aynaott.com") ||
        u.contains("203.0.113.13") ||
        u.contains("streams-relay.example") -> 5
        else -> 2
    }
}

// Content of a match card: the sport line, live or status badge,
// both team rows with their scores, and the watch button.
@Composable
private fun ColumnScope.MatchCardContent(
    isLive: Boolean,
    hasChannels: Boolean,
    match: SportsMatch,
    isFeatured: Boolean,
    colors: AppColors,
    pulse: State<Float>,
    showScores: Boolean
) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        // Top Information Bar
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Match Type & Round
            Row(
                modifier = Modifier.weight(1f, fill = false),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Checks run in order using contains. A type that matches none of the three
                // branches, cricket included, gets the cricket icon.
                val icon = when {
                    match.sportType.contains("football", ignoreCase = true) -> Icons.Filled.SportsSoccer
                    match.sportType.contains("wwe", ignoreCase = true) -> Icons.Filled.FitnessCenter
                    match.sportType.contains("racing", ignoreCase = true) || match.sportType.contains("sports", ignoreCase = true) -> Icons.Filled.DirectionsCar
                    else -> Icons.Filled.SportsCricket
                }
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = Color(0xFF4FA3E3)
                )

                // Only the first character is upper-cased, so "football" shows as "Football" and
                // the rest of the type is left as it is.
                val typeStr = match.sportType.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                // The same fallback chain parseSportsMatch uses for a missing competition, applied
                // again when the card is drawn.
                val details = when {
                    match.competitionName.isNotBlank() && match.competitionName != "null" -> match.competitionName
                    match.roundName.isNotBlank() && match.roundName != "null" && !match.roundName.equals("Live", ignoreCase = true) -> match.roundName
                    match.title.isNotBlank() && match.title != "null" -> match.title
                    match.sportType.contains("cricket", ignoreCase = true) -> "International Cricket"
                    match.sportType.contains("football", ignoreCase = true) -> "Football Championship"
                    else -> "Live Sports Event"
                }

                // Text is white when isFeatured is set, which from MatchCardItem means the dark
                // theme.
                Text(
                    text = "$typeStr • $details",
                    color = if (isFeatured) Color.White else colors.textPrimary,
                    fontFamily = robotoSlab,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Badge/Time on right
            if (isLive) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows the live minute when the feed gave one, and otherwise the word LIVE,
                    // beside the pulsing badge.
                    Text(
                        text = match.liveMinute.ifBlank { "LIVE" },
                        color = Color(0xFFFF3333),
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.5.sp
                    )
                    // Pulsing LIVE box
                    Box(
                        modifier = Modifier
                            .background(
                                Color(0xFFE50914).copy(alpha = pulse.value),
                                RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = "LIVE",
                            color = Color.White,
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.Black,
                            fontSize = 9.sp
                        )
                    }
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With MatchCardItem's arguments, hasChannels is the recent flag, so the blue
                    // HIGHLIGHTS badge needs a recent match that has channels. A recent match
                    // without channels says FINISHED, and an upcoming match says UPCOMING even if
                    // it has channels.
                    val bubbleBg = when {
                        hasChannels && match.channels.isNotEmpty() -> Color(0xFF1E3A8A)
                        isFeatured -> Color(0xFF1E222D)
                        else -> colors.cardBgSecondary
                    }
                    val bubbleTxt = if (hasChannels && match.channels.isNotEmpty()) {
                        "HIGHLIGHTS"
                    } else if (match.status.equals("RECENT", ignoreCase = true)) {
                        "FINISHED"
                    } else {
                        "UPCOMING"
                    }
                    val bubbleTxtColor = when {
                        hasChannels && match.channels.isNotEmpty() -> Color(0xFF93C5FD)
                        isFeatured -> Color(0xFF9E9E9E)
                        else -> colors.textSecondary
                    }

                    Box(
                        modifier = Modifier
                            .background(bubbleBg, RoundedCornerShape(4.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = bubbleTxt,
                            color = bubbleTxtColor,
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.Bold,
                            fontSize = 8.5.sp
                        )
                    }

                    // The time text is blue for highlights, grey for finished matches and red for
                    // everything else.
                    Text(
                        text = match.startTime,
                        color = when {
                            hasChannels && match.channels.isNotEmpty() -> Color(0xFF60A5FA)
                            match.status.equals("RECENT", ignoreCase = true) -> Color(0xFF9E9E9E)
                            else -> Color(0xFFFF4141)
                        },
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 11.sp
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Match body with team logos
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Home Team
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TeamCircularLogo(
                    match.homeTeamLogo,
                    match.homeTeamName,
                    modifier = Modifier.size(42.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column {
                    Text(
                        text = match.homeTeamName,
                        color = if (isFeatured) Color.White else colors.textPrimary,
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.5.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // A score line appears only when showScores is set and this side's score is
                    // not blank. A side holding "0" is therefore still shown when the other side
                    // has a real score.
                    if (showScores && match.homeScore.isNotBlank()) {
                        Text(
                            text = match.homeScore,
                            color = if (isLive) Color(0xFFFFD700) else Color(0xFFCCCCCC),
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 12.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }

            // Center Divider (LIVE, FT or VS)
            Column(
                modifier = Modifier.padding(horizontal = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The centre marker follows status alone: LIVE for live, FT for RECENT, and VS for
                // anything else.
                if (isLive) {
                    Text(
                        text = "LIVE",
                        color = Color(0xFFE50914),
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Black,
                        fontSize = 13.sp
                    )
                } else if (match.status.equals("RECENT", ignoreCase = true)) {
                    Text(
                        text = "FT",
                        color = Color(0xFF9E9E9E),
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp
                    )
                } else {
                    Text(
                        text = "VS",
                        color = Color(0xFF757575),
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Black,
                        fontSize = 14.sp
                    )
                }
            }

            // Away Team
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = match.awayTeamName,
                        color = if (isFeatured) Color.White else colors.textPrimary,
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.5.sp,
                        textAlign = TextAlign.End,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    if (showScores && match.awayScore.isNotBlank()) {
                        Text(
                            text = match.awayScore,
                            color = if (isLive) Color(0xFFFFD700) else Color(0xFFCCCCCC),
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 12.sp,
                            textAlign = TextAlign.End,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                TeamCircularLogo(
                    match.awayTeamLogo,
                    match.awayTeamName,
                    modifier = Modifier.size(42.dp)
                )
            }
        }

        // Bottom row with the watch button
        if (isLive || (hasChannels && match.channels.isNotEmpty())) {
            // The watch button shows for live matches and, given MatchCardItem's arguments, for
            // recent matches with channels. It is only a drawn badge; the tap is handled by the
            // whole card.
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .background(
                            if (isLive) Color(0xFFE50914) else Color(0xFF0284C7),
                            RoundedCornerShape(6.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = Color.White
                        )
                        Text(
                            text = if (isLive) "Watch Live" else "Watch Highlights",
                            color = Color.White,
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.Bold,
                            fontSize = 10.5.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Runs on IO from fetchSportsData. It replaces the three match lists only when the response is 200
 * and every entry parses.
 */
private suspend fun loadSportsHome(
    viewModel: StreamingViewModel,
    liveMatches: MutableState<List<SportsMatch>>,
    upcomingMatches: MutableState<List<SportsMatch>>,
    recentMatches: MutableState<List<SportsMatch>>,
    isLoading: MutableState<Boolean>
) {
    var connection: HttpURLConnection? = null
    try {
        val baseUrl = viewModel.gatewayBaseUrl.trimEnd('/')
        val url = URL("$baseUrl/api/sports/home")
        // Each call opens a fresh connection, which is disconnected in finally whether the load
        // succeeds or not.
        connection = url.openConnection() as HttpURLConnection
        // Five-second connect and read limits. A timeout throws and ends in the catch, leaving the
        // lists as they were.
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        connection.requestMethod = "GET"
        
        // Any status other than 200 counts as a failure and keeps the old lists.
        if (connection.responseCode == 200) {
            // The body is read in full and the stream closed by use before parsing starts.
            val responseString = connection.inputStream.bufferedReader().use { it.readText() }
            // Invalid JSON throws here and ends in the catch.
            val json = JSONObject(responseString)
            
            val parsedLive = mutableListOf<SportsMatch>()
            // A missing array is treated as empty, so a response without live_now clears the live
            // group.
            val liveArray = json.optJSONArray("live_now")
            if (liveArray != null) {
                for (i in 0 until liveArray.length()) {
                    parsedLive.add(parseSportsMatch(liveArray.getJSONObject(i)))
                }
            }
            
            val parsedUpcoming = mutableListOf<SportsMatch>()
            val upcomingArray = json.optJSONArray("upcoming")
            if (upcomingArray != null) {
                for (i in 0 until upcomingArray.length()) {
                    parsedUpcoming.add(parseSportsMatch(upcomingArray.getJSONObject(i)))
                }
            }
            
            val parsedRecent = mutableListOf<SportsMatch>()
            val recentArray = json.optJSONArray("recent")
            if (recentArray != null) {
                for (i in 0 until recentArray.length()) {
                    parsedRecent.add(parseSportsMatch(recentArray.getJSONObject(i)))
                }
            }
            
            // Highlights are appended to the recent list unless a recent match already covers their id
            val highlightsArray = json.optJSONArray("highlights")
            if (highlightsArray != null) {
                for (i in 0 until highlightsArray.length()) {
                    val hObj = highlightsArray.getJSONObject(i)
                    val hId: String = hObj.optString("id")
                    // The check uses containment, not equality. A highlight id is skipped when any
                    // recent id contains it, including highlights added earlier in this loop,
                    // since those carry the same id with a prefix. It is also skipped when it is
                    // only a substring, e.g. id 5 against a recent id 15.
                    if (!hId.isBlank() && parsedRecent.none { it.id.contains(hId) }) {
                        // baseUrl is the trimmed gateway base, which parseHighlightToMatch uses
                        // for the highlight's fallback video path.
                        parsedRecent.add(parseHighlightToMatch(hObj, baseUrl))
                    }
                }
            }
            
            // All three lists and the flag are written in one Main block, so the screen recomputes
            // loadedMatches from a consistent set.
            withContext(Dispatchers.Main) {
                liveMatches.value = parsedLive
                upcomingMatches.value = parsedUpcoming
                recentMatches.value = parsedRecent
                isLoading.value = false
            }
        } else {
            withContext(Dispatchers.Main) { isLoading.value = false }
        }
    } catch (e: Exception) {
        // Network, HTTP and JSON errors all end here, and the only thing the UI sees change is the
        // loading flag.
        withContext(Dispatchers.Main) { isLoading.value = false }
    } finally {
        // The error stream may be absent, and any failure while closing it is swallowed by
        // runCatching, so disconnect still runs.
        runCatching { connection?.errorStream?.close() }
        connection?.disconnect()
    }
}
