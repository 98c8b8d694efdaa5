/*
 * Shows the user's full watch history as a day-grouped timeline that can be filtered by content
 * type, with swipe-to-remove rows and a confirmation prompt that clears everything.
 * WatchHistoryScreen reads the language, history and channel lists from the view model, and keeps
 * two pieces of local state: the selected filter key and whether the clear prompt is showing. The
 * history then flows through the filter step and the grouping step into either an empty state or a
 * lazy list of header items and cards. Each card is drawn by HistoryItemCard, and openHistoryItem
 * routes a single entry to WatchHistoryItemClick.
 */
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
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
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
import com.example.data.MainTab
import com.example.data.StreamingViewModel
import com.example.data.cleanDisplayTitle
import com.example.ui.theme.AppColors
import com.example.ui.theme.LocalAppColors
import java.text.SimpleDateFormat
import java.util.Date

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WatchHistoryScreen(
    viewModel: StreamingViewModel,
    onBack: () -> Unit
) {
    // Every later step reads these values, so each one recomposes the screen when it changes.
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val language by viewModel.appLanguage.collectAsState()
    val historyList by viewModel.fullWatchHistoryList.collectAsState()
    // Kept as a State object rather than a delegated value, so WatchHistoryItem can read the
    // current channel list later instead of the one captured at this composition.
    val channelsState = viewModel.channelsList.collectAsState()

    // Holds the untranslated English key ("All", "Live TV", ...), not the shown label, so the
    // filter logic below works in both languages. The MutableState itself is handed to
    // HistoryFilterChipItem, which is why it is not delegated here.
    val selectedFilterState = remember { mutableStateOf("All") }
    val selectedFilter by selectedFilterState
    // Drives the clear-history prompt at the end of this function. The top-bar action sets it to
    // true, and confirming or dismissing the prompt sets it back to false.
    var showClearDialog by remember { mutableStateOf(false) }

    // Only this exact string selects Bangla text; any other language value falls back to English
    // throughout the screen.
    val isBangla = language == "বাংলা"
    // Every lookup below uses !!, so each key read from this map must stay present here or
    // composition throws.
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
        // With "All" the history list is returned as is, with no copy and no filtering.
        if (selectedFilter == "All") {
            historyList
        } else {
            // Each filter accepts one or two type codes. For example, an item of type "episode" is
            // uppercased to "EPISODE" and shows under Series. An unknown filter key keeps every
            // item.
            historyList.filter { item ->
                val t = item.type.uppercase()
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
        // A linked map keeps headers in the order their first item appears in filteredHistory, and
        // items keep that order inside each group. If a day's items are not contiguous, all of
        // them still join that day's first group.
        val resultMap = linkedMapOf<String, MutableList<ContinueWatchingItem>>()
        // Both formatters use the device's default time zone, so "today" means the local calendar
        // day. They produce keys such as "20240115" that are compared by plain string equality.
        val todayDateFmt = SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
        val yesterdayDateFmt = SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
        val today = todayDateFmt.format(Date())
        // Yesterday is the calendar day of the instant 86,400,000 ms (24 hours) before now.
        val yesterday = yesterdayDateFmt.format(Date(System.currentTimeMillis() - 86400000L))

        // Today and yesterday are computed only when the history, the filter or the language
        // changes. A screen left open past midnight keeps its old Today/Yesterday labels until one
        // of these inputs changes.
        filteredHistory.forEach { item ->
            val date = Date(item.timestamp)
            // A timestamp two days back matches neither key, so its item falls through to a dated
            // header.
            val itemDay = todayDateFmt.format(date)
            
            val header = when (itemDay) {
                today -> if (isBangla) "আজ" else "Today"
                yesterday -> if (isBangla) "গতকাল" else "Yesterday"
                else -> {
                    // Bangla headers put the day first with Bangla month names; English headers
                    // use US month names, e.g. "January 05, 2024".
                    val fmt = if (isBangla) {
                        SimpleDateFormat("dd MMMM, yyyy", java.util.Locale("bn"))
                    } else {
                        SimpleDateFormat("MMMM dd, yyyy", java.util.Locale.US)
                    }
                    fmt.format(date)
                }
            }

            // The first item for a header creates its list, and later items with the same header
            // are appended to it.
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
                        // This description stays in English regardless of the selected language.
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

            // The chip row sits above the list and outside it, so it stays in place while the
            // timeline scrolls.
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
                    // A missing label falls back to its key, so each chip always has text.
                    val chips = filterOptions.map { (key, label) -> key to (label ?: key) }
                    // Receives the shared selection state, so selecting a chip changes
                    // selectedFilter and re-runs the filter and grouping steps.
                    val chip = HistoryFilterChipItem(chips, selectedFilterState)
                    // Lazy items are indexed, and Content renders the chip at that index in chips.
                    items(chips.size) { with(chip) { Content(it) } }
                }
            }

            // The test uses the filtered list. A filter that matches nothing therefore shows the
            // "no watch history" message even when other entries exist.
            if (filteredHistory.isEmpty()) {
                // Empty state screen
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // The weight(1f) on the parent Box lets the empty state take the space left
                    // under the chip row.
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
                        // This switches the main tab to HOME through the view model; it does not
                        // call onBack.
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
                    // Each group emits one header item followed by its rows, all inside a single
                    // LazyColumn.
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
                        // mutable list. A row opens through the one resume path (WatchHistoryItemClick);
                        // an end-to-start swipe removes it from the history.
                        val rows = items.toList()
                        // One WatchHistoryItem is built per group and shared by that group's rows.
                        // Each row picks its own entry by index.
                        val card = WatchHistoryItem(rows, colors, viewModel, onBack, channelsState, context)
                        // Keys come from item ids, and LazyColumn requires them to be unique
                        // across all groups, so an id must not appear twice in the history. The
                        // content type comes from the item's type field.
                        items(rows.size, key = HistoryItemsKey({ it.id }, rows), contentType = HistoryItemsContentType({ it.type }, rows)) { index ->
                            val dismissed = remember { mutableStateOf(false) }
                            // The callback is remembered per entry, so a new one is built when the
                            // item at this index changes.
                            val dismissState = rememberSwipeToDismissBoxState(
                                confirmValueChange = remember(rows[index]) { DismissStateCallback(viewModel, rows[index], dismissed) }
                            )
                            if (!dismissed.value) {
                                // Only end-to-start swipes are enabled. With an empty background,
                                // nothing is drawn behind the card while it slides.
                                SwipeToDismissBox(state = dismissState, backgroundContent = {}, enableDismissFromStartToEnd = false) {
                                    with(card) { Content(index) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 3. Cleanup alert dialog
    if (showClearDialog) {
        // This is composed after the Scaffold and only while showClearDialog is true. Both the
        // dismiss request and the Cancel button close it without clearing anything.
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
                        viewModel.clearWatchHistory {
                            // The toast runs from the callback passed to clearWatchHistory. The
                            // prompt itself closes right away, without waiting for that callback.
                            Toast.makeText(context, if (isBangla) "ইতিহাস মুছে ফেলা হয়েছে" else "Watch history cleared", Toast.LENGTH_SHORT).show()
                        }
                        showClearDialog = false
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
 * Renders one history entry as a card. Tapping the card or the round play button calls the same
 * onPlayClick.
 */
@Composable
fun HistoryItemCard(
    item: ContinueWatchingItem,
    appColors: AppColors,
    onPlayClick: () -> Unit
) {
    // The testTag includes the item id, so each card's tag is unique while ids are unique.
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
                // A non-blank image URL is loaded and cropped into the 52 dp square. Otherwise an
                // icon is picked by type.
                if (item.imgUrl.isNotBlank()) {
                    AsyncImage(
                        model = item.imgUrl,
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Matching here is exact and case-sensitive, unlike the uppercased filter
                    // above. For example, "LIVE" or "movie" gets the PlayArrow icon.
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
                    // The percentage is truncated and not clamped. A progress of 0.456 reads "45%
                    // watched", and 1.2 reads "120% watched".
                    Text(
                        text = "${(item.progress * 100).toInt()}% watched",
                        fontSize = 11.sp,
                        color = appColors.textMuted
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                // cleanDisplayTitle changes only the shown text; item.title is still used as the
                // image's content description.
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
                // The bar clamps progress to 0..1, so values outside that range draw an empty or
                // full bar while the text above shows the raw percentage.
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

/** Opens a history entry through the one resume path, [WatchHistoryItemClick]. */
internal fun openHistoryItem(viewModel: StreamingViewModel, onBack: () -> Unit, context: android.content.Context,
                             allChannels: androidx.compose.runtime.State<List<com.example.data.LiveChannel>>, item: ContinueWatchingItem) =
    WatchHistoryItemClick(item, viewModel, onBack, context, allChannels).invoke()
