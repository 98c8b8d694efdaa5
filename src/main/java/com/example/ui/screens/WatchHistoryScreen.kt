package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.ContinueWatchingItem
import com.example.data.LiveStreamData
import com.example.data.MainTab
import com.example.data.MovieData
import com.example.data.ReplayMatchData
import com.example.data.StreamingViewModel
import com.example.data.cleanDisplayTitle
import com.example.ui.theme.AppColors
import com.example.ui.theme.LocalAppColors
import java.text.SimpleDateFormat
import java.util.Date

/**
 * History screen. It filters the view model's full history by type, groups it under day headers,
 * and routes a tapped entry to the matching tab, setting view-model state first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WatchHistoryScreen(
    viewModel: StreamingViewModel,
    onBack: () -> Unit
) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val language by viewModel.appLanguage.collectAsState()
    val historyList by viewModel.fullWatchHistoryList.collectAsState()
    val channelsList by viewModel.channelsList.collectAsState()

    // remember keeps the filter and dialog flag across recompositions but not across a
    // configuration change.
    var selectedFilter by remember { mutableStateOf("All") }
    var showClearDialog by remember { mutableStateOf(false) }

    // Bengali is chosen only when appLanguage equals this exact string. Any other value, including
    // an empty one, gives English.
    val isBangla = language == "বাংলা"
    // Every key read below with !! must exist in this map. Renaming a key here without the lookups
    // throws at runtime. The filter chips instead fall back to the key.
    val labels = mapOf(
        "Watch History" to (if (isBangla) "ওয়াচ হিস্ট্রি" else "Watch History"),
        "Clear All" to (if (isBangla) "সব মুছুন" else "Clear All"),
        "Empty History Title" to (if (isBangla) "কোনো ওয়াচ হিস্ট্রি পাওয়া যায়নি!" else "No watch history found!"),
        "Empty History Subtitle" to (if (isBangla) "আপনার দেখার ইতিহাস খালি। নতুন কন্টেন্ট দেখতে ব্রাউজ করুন!" else "Your watch history is empty. Start exploring and discover premium content!"),
        "Browse Home" to (if (isBangla) "হোম পেজ ব্রাউজ করুন" else "Browse Home Screen"),
        "Clear Confirm Title" to (if (isBangla) "হিস্ট্রি মুছুন?" else "Clear History?"),
        "Clear Confirm Subtitle" to (if (isBangla) "আপনি কি নিশ্চিত যে আপনি আপনার সম্পূর্ণ দেখার ইতিহাস মুছে ফেলতে চান? এটি আর ফেরত আনা যাবে না।" else "Are you sure you want to clear your entire watch history? This action cannot be undone."),
        "Cancel" to (if (isBangla) "বাতিল" else "Cancel"),
        "Clear button" to (if (isBangla) "মুছে ফেলুন" else "Clear"),
        "Filter All" to (if (isBangla) "সব" else "All"),
        "Filter Live TV" to (if (isBangla) "লাইভ টিভি" else "Live TV"),
        "Filter Movies" to (if (isBangla) "মুভি" else "Movies"),
        "Filter Series" to (if (isBangla) "সিরিজ" else "Series"),
        "Filter Learn" to (if (isBangla) "শিক্ষা" else "Learn")
    )

    // 1. Filter Logic based on selection
    val filteredHistory = remember(historyList, selectedFilter) {
        // selectedFilter holds the English key, not the shown label. Switching language keeps the
        // current filter.
        if (selectedFilter == "All") {
            historyList
        } else {
            historyList.filter { item ->
                val t = item.type.uppercase()
                // An unknown filter key keeps every item rather than hiding them.
                when (selectedFilter) {
                    "Live TV" -> t == "LIVE" || t == "CATCH_UP"
                    "Movies" -> t == "MOVIE"
                    "Series" -> t == "SERIES" || t == "EPISODE"
                    "Learn" -> t == "LEARN" || t == "COURSE"
                    else -> true
                }
            }
        }
    }

    // 2. Grouping logic
    val groupedHistory = remember(filteredHistory, language) {
        // A LinkedHashMap keeps headers in the order their first item appears in filteredHistory.
        // Group order follows list order, and a later item from an earlier day joins that day's
        // existing group.
        val resultMap = linkedMapOf<String, MutableList<ContinueWatchingItem>>()
        // "yyyyMMdd" with Locale.US gives ASCII-digit day keys, so string equality works whatever
        // the display language. Both formatters use the device's default time zone.
        val todayDateFmt = SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
        val yesterdayDateFmt = SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
        val today = todayDateFmt.format(Date())
        // Yesterday is the calendar day of the instant exactly 86,400,000 ms (24 h) ago. At 00:30
        // on the 5th that instant is 00:30 on the 4th, so the key is the 4th.
        val yesterday = yesterdayDateFmt.format(Date(System.currentTimeMillis() - 86400000L))

        filteredHistory.forEach { item ->
            val date = Date(item.timestamp)
            // Each item's day key uses the same pattern and zone as today and yesterday, so only
            // equal calendar days compare equal.
            val itemDay = todayDateFmt.format(date)
            
            val header = when (itemDay) {
                today -> if (isBangla) "আজ" else "Today"
                yesterday -> if (isBangla) "গতকাল" else "Yesterday"
                else -> {
                    // Older days get a full localized date, so distinct days never share a header
                    // and never equal the Today or Yesterday strings.
                    val fmt = if (isBangla) {
                        SimpleDateFormat("dd MMMM, yyyy", java.util.Locale("bn"))
                    } else {
                        SimpleDateFormat("MMMM dd, yyyy", java.util.Locale.US)
                    }
                    fmt.format(date)
                }
            }

            // Items with the same header are appended in list order. A header appears once however
            // many items it has.
            resultMap.getOrPut(header) { mutableListOf() }.add(item)
        }
        resultMap
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = labels["Watch History"]!!,
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp,
                        color = colors.textPrimary
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back arrow only calls onBack; the screen does no other cleanup here.
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = colors.textPrimary)
                    }
                },
                actions = {
                    if (historyList.isNotEmpty()) {
                        TextButton(
                            onClick = { showClearDialog = true },
                            modifier = Modifier.testTag("clear_history_button"),
                            colors = ButtonDefaults.textButtonColors(contentColor = colors.primary)
                        ) {
                            Icon(
                                Icons.Filled.DeleteSweep,
                                contentDescription = labels["Clear All"],
                                modifier = Modifier.size(20.dp),
                                tint = colors.primary
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = labels["Clear All"]!!,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF000000)
                )
            )
        },
        containerColor = Color(0xFF000000)
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Horizontal Filter Chips row
            val filterOptions = listOf(
                "All" to labels["Filter All"],
                "Live TV" to labels["Filter Live TV"],
                "Movies" to labels["Filter Movies"],
                "Series" to labels["Filter Series"],
                "Learn" to labels["Filter Learn"]
            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF000000))
                    .padding(vertical = 8.dp)
            ) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The testTag uses the English key, so the tag stays the same in both
                    // languages.
                    items(filterOptions) { (key, label) ->
                        val isSelected = selectedFilter == key
                        Surface(
                            onClick = { selectedFilter = key },
                            shape = RoundedCornerShape(16.dp),
                            color = if (isSelected) Color(0xFFE50914) else Color(0xFF1E1E1E),
                            border = if (isSelected) null else BorderStroke(1.dp, Color(0xFF222222)),
                            modifier = Modifier.testTag("filter_chip_$key")
                        ) {
                            Row(
                                modifier = Modifier
                                    .padding(horizontal = 16.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = label ?: key,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isSelected) Color(0xFF000000) else Color.Gray
                                )
                            }
                        }
                    }
                }
            }

            // The empty state also shows when history exists but the current filter matches
            // nothing.
            if (filteredHistory.isEmpty()) {
                // Empty state screen
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        modifier = Modifier
                            .padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Surface(
                            modifier = Modifier.size(80.dp),
                            shape = CircleShape,
                            color = colors.cardBg,
                            border = BorderStroke(1.dp, colors.border)
                        ) {
                            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Icon(
                                    Icons.Filled.History,
                                    contentDescription = null,
                                    modifier = Modifier.size(36.dp),
                                    tint = colors.textMuted
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = labels["Empty History Title"]!!,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = colors.textPrimary
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = labels["Empty History Subtitle"]!!,
                            fontSize = 13.sp,
                            color = colors.textMuted,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )
                        Spacer(modifier = Modifier.height(24.dp))
                        // Switches the main tab without calling onBack, unlike the play actions.
                        Button(
                            onClick = {
                                viewModel.selectTab(MainTab.HOME)
                            },
                            shape = RoundedCornerShape(24.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = colors.primary)
                        ) {
                            Icon(Icons.Filled.Explore, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(labels["Browse Home"]!!, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            } else {
                // Render grouped timeline
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Each group emits one header item followed by its entries. No keys are given,
                    // so list items are identified by position.
                    groupedHistory.forEach { (header, items) ->
                        item {
                            Text(
                                text = header,
                                modifier = Modifier.padding(vertical = 4.dp),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                color = colors.accent
                            )
                        }
                        // toList copies the group so the lazy list gets a snapshot rather than the
                        // mutable list.
                        items(items = items.toList()) { historyItem ->
                            HistoryItemCard(
                                item = historyItem,
                                appColors = colors,
                                onPlayClick = {
                                    // ensure user is logged in
                                    if (!viewModel.isLoggedIn.value) {
                                        viewModel.pendingLiveStream = LiveStreamData(
                                            id = historyItem.id,
                                            title = historyItem.title,
                                            emoji = "🔒",
                                            colorAccent = colors.primary
                                        )
                                        viewModel.selectTab(MainTab.PROFILE_SETTINGS)
                                        return@HistoryItemCard
                                    }

                                    val itemTypeUpper = historyItem.type.uppercase()
                                    when {
                                        // Learn items leave this screen and open the LEARN tab
                                        // without setting any course state.
                                        itemTypeUpper == "LEARN" || itemTypeUpper == "COURSE" -> {
                                            onBack()
                                            viewModel.selectTab(MainTab.CATCH_UP)
                                        }
                                        itemTypeUpper == "LIVE" -> {
                                            // replace drops every "cc_" in the id, not only a
                                            // leading one. For "cc_12" rawId is "12" and the
                                            // channel is looked up by numeric id. For "cc_news"
                                            // the name is matched case-insensitively as a
                                            // substring in either direction. If the id is exactly
                                            // "cc_", rawId is empty, every name contains it, and
                                            // the first channel wins.
                                            val rawId = historyItem.id.replace("cc_", "")
                                            val idNum = rawId.toIntOrNull()
                                            val chan = if (idNum != null) {
                                                // Both lookups fall back to the first channel, so
                                                // chan is null only when channelsList is empty. An
                                                // unmatched id still opens some channel.
                                                channelsList.find { it.id.toIntOrNull() == idNum } ?: channelsList.firstOrNull()
                                            } else {
                                                channelsList.find { it.name.lowercase().contains(rawId.lowercase()) || rawId.lowercase().contains(it.name.lowercase()) } ?: channelsList.firstOrNull()
                                            }
                                            if (chan != null) {
                                                // Channels whose channelId is in this set still
                                                // become active, but they never overwrite
                                                // playbackStreamUrl.
                                                val isExcluded = setOf("Sports Headlines", "Tournament Schedule", "Score Tracker").contains(chan.channelId)
                                                // A locked channel is blocked only when its
                                                // subscriptionColor is one of these three values.
                                                // Locked channels with any other value go on to
                                                // play.
                                                if (chan.isLocked && setOf("com.example.topclan", "com.sports365", "com.live365").contains(chan.subscriptionColor)) {
                                                    Toast.makeText(context, "This channel requires an active subscription.", Toast.LENGTH_SHORT).show()
                                                } else {
                                                    viewModel.activeChannel = chan
                                                    onBack()
                                                    viewModel.selectTab(MainTab.LIVE_TV)
                                                    
                                                    // playbackStreamUrl is written only for a non-blank
                                                    // URL. Otherwise it keeps whatever value it already
                                                    // held.
                                                    if (!isExcluded && !chan.streamUrl.isNullOrBlank()) {
                                                        viewModel.playbackStreamUrl = chan.streamUrl
                                                    }
                                                }
                                            } else {
                                                // This branch runs only with an empty channel list.
                                                // It clears activeChannel so the LIVE tab opens
                                                // without a selection.
                                                viewModel.activeChannel = null
                                                onBack()
                                                viewModel.selectTab(MainTab.LIVE_TV)
                                                Toast.makeText(context, "Catching up on Live LIVE broadcast!", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                        itemTypeUpper == "CATCH_UP" -> {
                                            val rawId = historyItem.id.replace("cc_", "")
                                            // These defaults equal the "cricket" branch, so an id
                                            // matching none of the keywords first gets the cricket
                                            // values. The fallback branch then overwrites all of
                                            // them except league and streamUrl.
                                            var resolvedId = "ctup_cricket"
                                            var resolvedTitle = "FULL T20 CRICKET REPLAY"
                                            var resolvedMatch = "India vs Australia"
                                            var resolvedLeague = "Today • 7:00 PM"
                                            var resolvedEmoji = "🏏"
                                            var resolvedColor = colors.live
                                            var streamUrl = "https://vtvbd.vtv.gov.bd/index.php/watch/2"

                                            // The checks run in order and the first substring hit
                                            // wins. An id containing both "cricket" and "valorant"
                                            // resolves to cricket.
                                            if (rawId.contains("cricket")) {
                                                resolvedId = "ctup_cricket"
                                                resolvedTitle = "FULL T20 CRICKET REPLAY"
                                                resolvedMatch = "India vs Australia"
                                                resolvedLeague = "Today • 7:00 PM"
                                                resolvedEmoji = "🏏"
                                                resolvedColor = colors.live
                                                streamUrl = "https://vtvbd.vtv.gov.bd/index.php/watch/2"
                                            } else if (rawId.contains("valorant")) {
                                                resolvedId = "ctup_valorant"
                                                resolvedTitle = "VALORANT CHAMPIONS REPLAY"
                                                resolvedMatch = "EG vs SEN"
                                                resolvedLeague = "Today • 5:00 PM"
                                                resolvedEmoji = "🔫"
                                                resolvedColor = Color(0xFF00C853)
                                                streamUrl = "https://vtvbd.vtv.gov.bd/index.php/watch/3"
                                            } else if (rawId.contains("knight")) {
                                                resolvedId = "ctup_knights"
                                                resolvedTitle = "EVENING KNIGHT TALKS"
                                                resolvedMatch = "Evening Khobor & Debate"
                                                resolvedLeague = "Today • 9:00 PM"
                                                resolvedEmoji = "🌙"
                                                resolvedColor = Color(0xFFFFD700)
                                                streamUrl = "https://vtvbd.vtv.gov.bd/index.php/watch/4"
                                            } else {
                                                // A blank id after stripping falls back to the
                                                // cricket id. Title, match, emoji and colour come
                                                // from the history item.
                                                resolvedId = rawId.ifBlank { "ctup_cricket" }
                                                resolvedTitle = historyItem.title
                                                resolvedMatch = historyItem.subtitle
                                                resolvedEmoji = historyItem.emoji
                                                resolvedColor = historyItem.colorAccent
                                            }

                                            // Every replay built here is unlocked, whichever
                                            // branch resolved it.
                                            viewModel.activeReplayMatch = ReplayMatchData(
                                                id = resolvedId,
                                                title = resolvedTitle,
                                                matchName = resolvedMatch,
                                                league = resolvedLeague,
                                                emoji = resolvedEmoji,
                                                colorAccent = resolvedColor,
                                                isLocked = false,
                                                accessToken = "BD/PK,🔒",
                                                streamUrl = streamUrl,
                                                tags = listOf("REPLAY", "NATIVE HD"),
                                                audioLang = "Native"
                                            )
                                            onBack()
                                            viewModel.selectTab(MainTab.CATCH_UP)
                                            // Reads the language at click time instead of using
                                            // isBangla. The test is the same exact string
                                            // comparison.
                                            val msg = if (viewModel.appLanguage.value == "বাংলা") "${historyItem.title} ক্যাচআপ চালু হচ্ছে!" else "Catching up on ${historyItem.title}!"
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                        }
                                        else -> {
                                            // Movies, Series, or Episodes
                                            onBack()
                                            // Every type not handled above lands here, including
                                            // MOVIE, SERIES, EPISODE and unknown types. onBack
                                            // runs before the tab switch, the same order as the
                                            // other branches.
                                            viewModel.selectTab(MainTab.CATCH_UP)
                                            
                                            val title = historyItem.title.lowercase()
                                            Toast.makeText(context, "Streaming resume...", Toast.LENGTH_SHORT).show()

                                            var mId = historyItem.id
                                            // Only one leading three-character prefix is removed,
                                            // and only "cw_" or "ep_". For example, "cw_2" becomes
                                            // "2" and "ep_3s1" becomes "3s1". Other ids stay
                                            // unchanged.
                                            if (mId.startsWith("cw_")) {
                                                mId = mId.substring(3)
                                            } else if (mId.startsWith("ep_")) {
                                                mId = mId.substring(3)
                                            }

                                            when {
                                                // The branches match on mId or on substrings of the
                                                // lowercased title, and the first match wins. An
                                                // episode whose title contains one of these words
                                                // opens this entry, not the generic episode branch
                                                // below.
                                                mId == "2" || title.contains("obhishit") || title.contains("অভিশপ্ত") -> {
                                                    viewModel.learnCourseTab = "SERIES_LIVE"
                                                    viewModel.learnSeriesType = "ALL"
                                                    viewModel.activeMovieData = MovieData(
                                                        id = "2",
                                                        title = "ABHISHOPTO PROTISODH",
                                                        titleBn = "ABHISHOPTO PROTISODH",
                                                        genre = "Supernatural Thriller",
                                                        year = "2024",
                                                        emoji = "👻",
                                                        colorAccent = Color(0xFFFF4757),
                                                        matchPercentage = 99,
                                                        posterType = 2,
                                                        synopsis = "A curse cast generations ago awakens in modern city warehouses. Uncover forbidden chants, ancient artifacts, and spirits guarding a cursed jewel at all costs.",
                                                        rating = "8.9",
                                                        director = "Anupam Roy",
                                                        starring = "Amir Khusro, Tina Islam, Mehedi Hasan",
                                                        tag1 = "BANGLA NATIVE",
                                                        imgUrl = "https://images.unsplash.com/photo-1494494694531-5ba434920a1a?q=80&w=500&auto=format&fit=crop"
                                                    )
                                                }
                                                mId == "3" || title.contains("mystic") || title.contains("mahiyar") || title.contains("মহিয়ার") -> {
                                                    viewModel.learnCourseTab = "SERIES_LIVE"
                                                    viewModel.learnSeriesType = "ALL"
                                                    viewModel.activeMovieData = MovieData(
                                                        id = "3",
                                                        title = "MOHIYAR MANUSH",
                                                        titleBn = "MOHIYAR MANUSH",
                                                        genre = "Action Crime",
                                                        year = "2024",
                                                        emoji = "🥷",
                                                        colorAccent = Color(0xFF38BDF8),
                                                        matchPercentage = 94,
                                                        posterType = 3,
                                                        synopsis = "A masked agent emerges in Dhaka's streets to tackle coordinated blackmarket warehouses, narcotics smuggling rings, and corruption kings.",
                                                        rating = "8.4",
                                                        director = "Atiqul Hoque",
                                                        starring = "Bidya Sinha Saha Mim, Asif Akbar, Shayan Chowdhury",
                                                        tag1 = "NETFLIX NATIVE",
                                                        imgUrl = "https://images.unsplash.com/photo-1517604931442-7e0c8ed2963c?q=80&w=500&auto=format&fit=crop"
                                                    )
                                                }
                                                mId == "5" || title.contains("gemini") || title.contains("asteroid") || title.contains("জেমিনি") -> {
                                                    viewModel.learnCourseTab = "MOVIES"
                                                    viewModel.learnSeriesType = "ENGLISH"
                                                    viewModel.activeMovieData = MovieData(
                                                        id = "5",
                                                        title = "GEMINI ASTEROID IMPACT",
                                                        titleBn = "GEMINI ASTEROID IMPACT",
                                                        genre = "Sci-Fi Disaster",
                                                        year = "2024",
                                                        emoji = "☄️",
                                                        colorAccent = Color(0xFF9370DB),
                                                        matchPercentage = 96,
                                                        posterType = 5,
                                                        synopsis = "A planetary comet threatens to vaporize major coastal cities. Follow a team of elite astronauts deploying heavy-ion mining lasers to halt the destruction.",
                                                        rating = "8.7",
                                                        director = "Garth Jennings",
                                                        starring = "Idris Elba, Cate Blanchett, Tom Hiddleston",
                                                        tag1 = "DOLBY ATMOS",
                                                        imgUrl = "https://images.unsplash.com/photo-1462331940025-496dfbfc7564?q=80&w=500&auto=format&fit=crop"
                                                    )
                                                }
                                                // This branch keeps the unstripped historyItem.id,
                                                // prefix included, not mId.
                                                mId == "2s1" || mId == "3s1" || title.contains("s01") || title.contains("episode") || title.contains("এপিসোড") -> {
                                                    viewModel.learnCourseTab = "SERIES_LIVE"
                                                    viewModel.learnSeriesType = "ALL"
                                                    viewModel.activeMovieData = MovieData(
                                                        id = historyItem.id,
                                                        title = historyItem.title,
                                                        titleBn = historyItem.title,
                                                        genre = "Web Series Resume",
                                                        year = "2024",
                                                        emoji = historyItem.emoji,
                                                        colorAccent = historyItem.colorAccent,
                                                        matchPercentage = 95,
                                                        posterType = 2,
                                                        synopsis = historyItem.subtitle,
                                                        rating = "8.5",
                                                        director = "Wayfinder Studio",
                                                        starring = "Premium Native Cast",
                                                        tag1 = "PREMIUM HD",
                                                        imgUrl = historyItem.imgUrl
                                                    )
                                                }
                                                else -> {
                                                    // Generic resume fallback
                                                    viewModel.learnCourseTab = "MOVIES"
                                                    viewModel.learnSeriesType = "ALL"
                                                    viewModel.activeMovieData = MovieData(
                                                        id = historyItem.id,
                                                        title = historyItem.title,
                                                        titleBn = historyItem.title,
                                                        genre = if (historyItem.type == "SERIES") "Web Series Resume" else "Premium Movie Resume",
                                                        year = "2024",
                                                        emoji = historyItem.emoji,
                                                        colorAccent = historyItem.colorAccent,
                                                        matchPercentage = 95,
                                                        posterType = 4,
                                                        synopsis = historyItem.subtitle,
                                                        rating = "8.5",
                                                        director = "Native CDN",
                                                        starring = "Premium Cast",
                                                        tag1 = "NATIVE HD",
                                                        imgUrl = historyItem.imgUrl
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    // 3. Cleanup alert dialog
    if (showClearDialog) {
        // The dialog sits outside the Scaffold and shows while showClearDialog is true.
        // Dismissing, cancelling and confirming all reset it.
        FullScreenPromptScreen(
            onDismissRequest = { showClearDialog = false },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(24.dp), tint = colors.primary)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(labels["Clear Confirm Title"]!!, color = colors.textPrimary)
                }
            },
            text = {
                Text(
                    text = labels["Clear Confirm Subtitle"]!!,
                    color = colors.textSecondary
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.clearWatchHistory()
                        showClearDialog = false
                        Toast.makeText(context, if (isBangla) "ইতিহাস মুছে ফেলা হয়েছে" else "Watch history cleared", Toast.LENGTH_SHORT).show()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = colors.primary)
                ) {
                    Text(labels["Clear button"]!!, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                OutlinedButton(
                    onClick = { showClearDialog = false },
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = colors.textPrimary),
                    border = BorderStroke(1.dp, colors.border)
                ) {
                    Text(labels["Cancel"]!!)
                }
            },
            containerColor = colors.cardBg,
            shape = RoundedCornerShape(16.dp)
        )
    }
}

/**
 * One history row with a thumbnail or type icon, progress text and bar, and a play button. The
 * card and the button both call onPlayClick.
 */
@Composable
fun HistoryItemCard(
    item: ContinueWatchingItem,
    appColors: AppColors,
    onPlayClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onPlayClick() }
            .testTag("history_item_card_${item.id}"),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF121212)),
        border = BorderStroke(1.dp, Color(0xFF222222))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Item image / icon
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF1C1C1C)),
                contentAlignment = Alignment.Center
            ) {
                // A blank imgUrl shows an icon chosen by type instead of loading an image.
                if (item.imgUrl.isNotBlank()) {
                    AsyncImage(
                        model = item.imgUrl,
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // This match is case-sensitive. "LIVE" and lowercase types fall through to the
                    // play icon.
                    val icon = when (item.type) {
                        "CATCH_UP" -> Icons.Filled.LiveTv
                        "MOVIE" -> Icons.Filled.Movie
                        "SERIES" -> Icons.Filled.Tv
                        "EPISODE" -> Icons.Filled.Tv
                        "LEARN" -> Icons.Filled.School
                        else -> Icons.Filled.PlayArrow
                    }
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = item.colorAccent
                    )
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            Column(modifier = Modifier.weight(1f)) {
                // Type label
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color(0xFF1E1E1E))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = item.type,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            color = item.colorAccent
                        )
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    // The percentage is truncated and not clamped. A progress of 0.456 shows "45%
                    // watched" and 1.2 shows "120% watched".
                    Text(
                        text = "${(item.progress * 100).toInt()}% watched",
                        fontSize = 11.sp,
                        color = appColors.textMuted
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = cleanDisplayTitle(item.title),
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    color = appColors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = item.subtitle,
                    fontSize = 12.sp,
                    color = appColors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(6.dp))
                // The bar clamps progress to 0..1, so values outside the range show as empty or
                // full even when the text differs.
                LinearProgressIndicator(
                    progress = item.progress.coerceIn(0f, 1f),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .clip(RoundedCornerShape(1.5.dp)),
                    color = Color(0xFFE50914),
                    trackColor = appColors.border
                )
            }

            Spacer(modifier = Modifier.width(12.dp))

            // Play/Watch Button
            Surface(
                modifier = Modifier
                    .size(36.dp)
                    .clickable { onPlayClick() },
                shape = CircleShape,
                color = Color(0xFFE50914).copy(alpha = 0.15f),
                border = BorderStroke(1.dp, Color(0xFFE50914).copy(alpha = 0.4f))
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color(0xFFE50914)
                    )
                }
            }
        }
    }
}
