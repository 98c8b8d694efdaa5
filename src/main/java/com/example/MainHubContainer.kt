package com.example

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.collectAsLazyPagingItems
import com.example.data.AppDestination
import com.example.data.MainTab
import com.example.data.StreamingViewModel
import com.example.ui.screens.AdminPanelScreen
import com.example.ui.screens.AiAssistantScreen
import com.example.ui.screens.ExitKidsModeButton
import com.example.ui.screens.LearnScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LiveChatScreen
import com.example.ui.screens.HomeLiveSportsRow
import com.example.ui.screens.LiveTvScreen
import com.example.ui.screens.SocialHubScreen
import com.example.ui.screens.MovieBoxIntegrationScreen
import com.example.ui.screens.NotificationsScreen
import com.example.ui.screens.ParentalControlsSection
import com.example.ui.screens.PaymentGatewayScreen
import com.example.ui.screens.RewardsReferralScreen
import com.example.ui.screens.ProfileSettingsPage
import com.example.ui.screens.SecuritySection
import com.example.ui.screens.ShortsMiniDramaScreen
import com.example.ui.screens.ShortsScreen
import com.example.ui.screens.PlayTubeScreen
import com.example.ui.screens.SportsHubScreen
import com.example.ui.screens.SeriesScreen
import com.example.ui.screens.SubscriptionDashboardScreen
import com.example.ui.screens.SubscriptionPlansScreen
import com.example.ui.screens.SupabaseTodosScreen
import com.example.ui.screens.SupportTicketsScreen
import com.example.ui.screens.SystemSettingsScreen
import com.example.ui.screens.TvDeviceLinkScreen
import com.example.ui.screens.VipOverlays
import com.example.ui.screens.WatchHistoryScreen
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private val hubTabs = listOf(
    NavTabItem(MainTab.HOME, "Home", Icons.Filled.Home, Icons.Outlined.Home),
    NavTabItem(MainTab.LIVE_TV, "Live TV", Icons.Filled.LiveTv, Icons.Outlined.LiveTv, isLive = true),
    NavTabItem(MainTab.DISCOVER, "Discover", Icons.Filled.Explore, Icons.Outlined.Explore),
    NavTabItem(MainTab.CATCH_UP, "Learn", Icons.Filled.School, Icons.Outlined.School),
    NavTabItem(MainTab.PROFILE_SETTINGS, "Settings", Icons.Filled.Settings, Icons.Outlined.Settings)
)

/** The main hub: the bottom tabs of [MainTab] and, above them, the body of the chosen tab or destination. */
@Composable
fun MainHubContainer(viewModel: StreamingViewModel) {
    val colors = LocalAppColors.current
    val currentTab by viewModel.currentTab.collectAsState()
    val destination by viewModel.currentDestination.collectAsState()
    val subSection by viewModel.settingsSubSection.collectAsState()
    val context = LocalContext.current
    var homePage by remember { mutableStateOf<String?>(null) }
    // Live TV / AI: a Home page asked for by a link (OPEN_AI)
    val pendingHomePage by viewModel.pendingHomePage.collectAsState()
    LaunchedEffect(pendingHomePage) { pendingHomePage?.let { homePage = it; viewModel.openHomePage(null) } }
    // Player: a chosen series opens its page and player on the Home tab (a movie's page is Home's title details)
    val selectedSeries by viewModel.selectedSeries.collectAsState()
    // Full-screen pages and the player (immersive destinations) cover the tab bar
    val immersive by viewModel.isImmersiveActive.collectAsState()
    // Incoming calls are polled while the hub is shown, off the main thread.
    LaunchedEffect(viewModel) {
        withContext(Dispatchers.IO) {
            while (true) {
                try {
                    pollIncomingCallsInHub(context.applicationContext, viewModel)
                } catch (e: Exception) {
                    android.util.Log.w("MainHub", "Call poll failed: ${e.message}")
                }
                delay(5_000)
            }
        }
    }
    Scaffold(
        containerColor = colors.background,
        bottomBar = {
            if (!immersive) NavigationBar(containerColor = colors.surface) {
                hubTabs.forEach { item ->
                    val selected = destination == AppDestination.MAIN_HUB && item.tab == currentTab
                    NavigationBarItem(
                        selected = selected,
                        onClick = {
                            viewModel.navigateTo(AppDestination.MAIN_HUB)
                            viewModel.selectTab(item.tab)
                            homePage = null
                        },
                        icon = { Icon(if (selected) item.activeIcon else item.inactiveIcon, item.label) },
                        label = { Text(item.label) },
                        modifier = Modifier.testTag("tab_${item.tab.name}")
                    )
                }
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            if (destination == AppDestination.SUPPORT_TICKETS) {
                SupportTicketsScreen(viewModel)
            } else if (destination == AppDestination.LIVE_CHAT) {
                LiveChatScreen(viewModel)
            } else if (destination == AppDestination.ADMIN_PANEL) {
                AdminPanelScreen(viewModel)
            } else if (destination == AppDestination.SUPABASE_TODOS) {
                SupabaseTodosScreen()
            } else if (destination == AppDestination.NOTIFICATIONS) {
                NotificationsScreen(viewModel)
            } else if (destination == AppDestination.SUBSCRIPTION_PLANS) {
                SubscriptionPlansScreen(viewModel)
            } else if (destination == AppDestination.PAYMENT_GATEWAY) {
                PaymentGatewayScreen(viewModel)
            } else if (destination == AppDestination.SUBSCRIPTION_DASHBOARD || destination == AppDestination.SUBSCRIPTION_HISTORY) {
                SubscriptionDashboardScreen(viewModel, history = destination == AppDestination.SUBSCRIPTION_HISTORY)
            } else if (destination == AppDestination.REWARDS_REFERRAL) {
                RewardsReferralScreen(viewModel)
            } else if (destination != AppDestination.MAIN_HUB) {
                HubPage(destination.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() })
            } else if (currentTab == MainTab.LIVE_TV) {
                LiveTvScreen(viewModel)
            } else if (currentTab == MainTab.DISCOVER) { // PlayTube
                PlayTubeScreen(viewModel)
            } else if (currentTab == MainTab.PROFILE_SETTINGS) {
                SettingsTabBody(viewModel, subSection)
            } else if (currentTab == MainTab.HOME && homePage == "history") {
                WatchHistoryScreen(viewModel, onBack = { homePage = null })
            } else if (currentTab == MainTab.HOME && homePage == "catalogue") { // Home: the paged catalogue
                com.example.ui.screens.CatalogueScreen(viewModel)
            } else if (currentTab == MainTab.HOME && homePage == "moviebox") {
                MovieBoxIntegrationScreen(viewModel, onBack = { homePage = null })
            } else if (currentTab == MainTab.HOME && homePage == "friends") {
                FriendCallsPage(viewModel, onBack = { homePage = null })
            } else if (currentTab == MainTab.HOME && homePage == "ai") {
                AiAssistantScreen(viewModel, onBack = { homePage = null })
            } else if (currentTab == MainTab.HOME && homePage == "shorts") {
                ShortsScreen(viewModel, onBack = { homePage = null })
            } else if (currentTab == MainTab.HOME && homePage == "sports") {
                SportsHubScreen(viewModel, onBack = { homePage = null })
            } else if (currentTab == MainTab.HOME && selectedSeries != null) {
                SeriesScreen(selectedSeries!!, viewModel) { viewModel.selectSeries(null) }
            } else if (currentTab == MainTab.HOME) {
                HomeScreen(viewModel) {
                    HomeLiveSportsRow(viewModel, onOpenSports = { homePage = "sports" })
                    OutlinedButton(onClick = { homePage = "moviebox" }, modifier = Modifier.testTag("home_moviebox")) { Text("MovieBox") }
                    OutlinedButton(onClick = { homePage = "shorts" }, modifier = Modifier.testTag("home_shorts")) { Text("Shorts") }
                    OutlinedButton(onClick = { homePage = "sports" }, modifier = Modifier.testTag("home_sports")) { Text("Sports") }
                    OutlinedButton(onClick = { homePage = "history" }, modifier = Modifier.testTag("home_watch_history")) { Text("Watch history") }
                    OutlinedButton(onClick = { homePage = "catalogue" }, modifier = Modifier.testTag("home_catalogue")) { Text("Catalogue") }
                    OutlinedButton(onClick = { viewModel.navigateTo(AppDestination.NOTIFICATIONS) }, modifier = Modifier.testTag("home_notifications")) { Text("Notifications") }
                    OutlinedButton(onClick = { homePage = "friends" }, modifier = Modifier.testTag("home_friends")) { Text("Friends") }
                    OutlinedButton(onClick = { homePage = "ai" }, modifier = Modifier.testTag("home_ai")) { Text("AI Assistant") }
                }
            } else if (currentTab == MainTab.CATCH_UP) {
                LearnScreen(viewModel)
            } else {
                HubPage(hubTabs.first { it.tab == currentTab }.label)
            }
            CallOverlay(viewModel)
            VipOverlays(viewModel)
        }
    }
}

@Composable
private fun HubPage(title: String, content: @Composable () -> Unit = {}) {
    val colors = LocalAppColors.current
    Column(Modifier.fillMaxSize().background(colors.background).verticalScroll(rememberScrollState()).padding(20.dp).testTag("hub_page"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(title, color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

/** The settings list (SystemSettingsScreen) with sign-out below it; a sub-section shows its own page. */
@Composable
private fun SettingsTabBody(viewModel: StreamingViewModel, subSection: String?) {
    when (subSection) {
        null -> {}
        "PROFILES" -> return ProfileSettingsPage(viewModel)
        "PARENTAL_CONTROLS" -> return ParentalControlsSection(viewModel)
        "SECURITY" -> return SecuritySection(viewModel)
        "TV_LINK" -> return TvDeviceLinkScreen(viewModel)
        "SHORTS_MINI_DRAMA" -> return ShortsMiniDramaScreen(viewModel)
        // Downloads: the Downloads & History hub
        "DOWNLOADS_HUB" -> return com.example.ui.screens.DownloadsHubScreen(viewModel)
        "CO_WATCH_ROOMS" -> return SocialHubScreen(viewModel) // friends and co-watch rooms
        else -> return HubPage(subSection.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() })
    }
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) { SystemSettingsScreen(viewModel) }
        Button(
            onClick = { viewModel.logOut() },
            colors = ButtonDefaults.buttonColors(containerColor = LocalAppColors.current.accent),
            modifier = Modifier.fillMaxWidth().padding(16.dp).testTag("settings_sign_out")
        ) { Text("Sign out") }
    }
}

/** The kids profile's shell: the kids-only catalogue and a way back to the profiles. */
@Composable
fun KidsModeShell(viewModel: StreamingViewModel) {
    val colors = LocalAppColors.current
    val movies = viewModel.movies.collectAsLazyPagingItems()
    Column(Modifier.fillMaxSize().background(colors.background).padding(20.dp).testTag("kids_shell")) {
        Text("Kids", color = colors.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        LazyColumn(Modifier.weight(1f).padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(movies.itemCount) { index ->
                movies[index]?.let { Text(it.title ?: "", color = colors.textPrimary, fontSize = 16.sp) }
            }
        }
        ExitKidsModeButton(viewModel, Modifier.fillMaxWidth().testTag("kids_exit").align(Alignment.CenterHorizontally))
    }
}
