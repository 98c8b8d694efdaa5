/*
 * Draws the social area in Compose: a tabbed hub of people, requests, friends, activity, who is
 * online and watch-together rooms, plus a one-to-one chat and an open room. Screens read
 * StreamingViewModel flows through collectAsState and send every user action back as a view model
 * call. Local choices such as the tab, the chat partner and the picked media live in remember
 * state. An active room takes over the whole hub, and a chosen chat friend takes over the tabs. An
 * open room builds a player for its stream, keeps it matched to the room's play flag and progress,
 * and re-reads room state and chat every three seconds.
 */
package com.example.ui.screens

import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.CallSignalingManager
import com.example.data.CoWatchRoom
import com.example.data.CoWatchSearchCandidate
import com.example.data.DbProfile
import com.example.data.FirebaseManager
import com.example.data.SocialActiveUser
import com.example.data.StreamingViewModel
import com.example.data.searchCoWatchMediaResults
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Friends and watch-together rooms (settings › CO_WATCH_ROOMS): people, requests, friends and their chat, activity, rooms. */
@Composable
fun SocialHubScreen(viewModel: StreamingViewModel) {
    val colors = LocalAppColors.current
    // Whenever the view model holds an active room, it replaces everything this screen would
    // otherwise draw.
    val activeRoom by viewModel.activeCoWatchRoom.collectAsState()
    // Holds one of the tab keys listed below; "rooms", and any key the when does not name, falls
    // to the lobby branch.
    var section by remember { mutableStateOf("people") }
    var chatFriend by remember { mutableStateOf<DbProfile?>(null) }
    // Keyed on Unit, so the network and room loads run once each time the hub enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { viewModel.loadSocialNetwork(); viewModel.loadCoWatchRoomsFromSupabase() }
    // The room is checked before the chat, so joining a room while a chat is open shows the room;
    // chatFriend is kept, and the chat comes back once the room clears.
    activeRoom?.let { return CoWatchRoomScreen(viewModel, it) }
    chatFriend?.let { return FriendChatScreen(viewModel, it, onBack = { chatFriend = null }) }
    Column(Modifier.fillMaxSize().background(colors.background).padding(16.dp).testTag("social_hub"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Passes null as the settings sub-section.
            TextButton(onClick = { viewModel.navigateToSettingsSubSection(null) }) { Text("Back") }
            Text("Friends & rooms", color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each pair is the section key and its tab label; the key also goes into the tab's
            // test tag.
            listOf("people" to "People", "requests" to "Requests", "friends" to "Friends", "activity" to "Activity", "online" to "Online", "rooms" to "Rooms").forEach { (key, label) ->
                TextButton(onClick = { section = key }, modifier = Modifier.testTag("social_tab_$key")) {
                    // Only the tab whose key equals the current section gets the accent colour.
                    Text(label, color = if (section == key) colors.accent else colors.textSecondary, fontSize = 12.sp)
                }
            }
        }
        // Only "friends" gets a callback: choosing Message sets chatFriend, which the early return
        // above then shows in place of the hub.
        when (section) {
            "people" -> PeopleSection(viewModel)
            "requests" -> RequestsSection(viewModel)
            "friends" -> FriendsSection(viewModel, onMessage = { chatFriend = it })
            "activity" -> ActivitySection(viewModel)
            "online" -> OnlineSection()
            else -> CoWatchLobby(viewModel)
        }
    }
}

/**
 * Draws the name, falling back from full_name to username to "User", and gives it weight(1f) so
 * the caller's buttons sit at the right end.
 */
@Composable
private fun ProfileRow(profile: DbProfile, content: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(profile.full_name ?: profile.username ?: "User", color = LocalAppColors.current.textPrimary, modifier = Modifier.weight(1f))
        content()
    }
}

@Composable
private fun PeopleSection(viewModel: StreamingViewModel) {
    // Holds whatever searchProfiles last returned; the list changes only after Search is pressed,
    // not while typing.
    val people by viewModel.allProfilesSearch.collectAsState()
    val friends by viewModel.friendsList.collectAsState()
    var query by remember { mutableStateOf("") }
    // Ids of people asked while this section stays in composition; leaving the tab forgets them,
    // and the rows then go by friendsList alone.
    var sent by remember { mutableStateOf(setOf<String>()) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(query, { query = it }, label = { Text("Search people") }, singleLine = true, modifier = Modifier.weight(1f).testTag("people_search"))
        Button(onClick = { viewModel.searchProfiles(query) }, modifier = Modifier.testTag("people_search_go")) { Text("Search") }
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Keyed by profile id, so Compose requires the ids in the result to be distinct.
        items(people, key = { it.id }) { person ->
            ProfileRow(person) {
                // Checks run in order: being a friend wins over a request sent from this screen,
                // so an accepted person reads "Friend".
                when {
                    friends.any { it.id == person.id } -> Text("Friend", color = LocalAppColors.current.textSecondary)
                    person.id in sent -> Text("Request sent", color = LocalAppColors.current.textSecondary)
                    else -> OutlinedButton(onClick = { viewModel.addFriend(person.id); sent = sent + person.id },
                        modifier = Modifier.testTag("add_friend_${person.id}")) { Text("Add friend") }
                }
            }
        }
    }
}

@Composable
private fun RequestsSection(viewModel: StreamingViewModel) {
    val requests by viewModel.friendRequests.collectAsState()
    // The empty message is drawn above the list, which is still composed with no rows.
    if (requests.isEmpty()) Text("No friend requests", color = LocalAppColors.current.textSecondary)
    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(requests, key = { it.id }) { sender ->
            ProfileRow(sender) {
                // Both buttons pass only the sender's id; the row leaves once friendRequests no
                // longer holds it.
                Button(onClick = { viewModel.acceptFriend(sender.id) }, modifier = Modifier.testTag("accept_friend_${sender.id}")) { Text("Accept") }
                OutlinedButton(onClick = { viewModel.declineFriend(sender.id) }, modifier = Modifier.testTag("decline_friend_${sender.id}")) { Text("Decline") }
            }
        }
    }
}

@Composable
private fun FriendsSection(viewModel: StreamingViewModel, onMessage: (DbProfile) -> Unit) {
    val friends by viewModel.friendsList.collectAsState()
    // As with requests, the message sits above an empty list.
    if (friends.isEmpty()) Text("No friends yet", color = LocalAppColors.current.textSecondary)
    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(friends, key = { it.id }) { friend ->
            ProfileRow(friend) {
                // Only reports the friend to the hub, which opens FriendChatScreen for them.
                OutlinedButton(onClick = { onMessage(friend) }, modifier = Modifier.testTag("message_friend_${friend.id}")) { Text("Message") }
            }
        }
    }
}

@Composable
private fun FriendChatScreen(viewModel: StreamingViewModel, friend: DbProfile, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val all by viewModel.messengerMessages.collectAsState()
    // Messages are grouped by friend id; a friend with nothing loaded gets an empty list, not
    // null.
    val messages = all[friend.id].orEmpty()
    var text by remember { mutableStateOf("") }
    // Reloads whenever the chat switches to another friend.
    LaunchedEffect(friend.id) { viewModel.loadMessengerMessages(friend.id) }
    Column(Modifier.fillMaxSize().background(colors.background).padding(16.dp).testTag("friend_chat"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text(friend.full_name ?: "Friend", color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Rows are addressed by index, with no key, and LobbyListItem gets the whole list plus
            // the row index.
            items(messages.size) { LobbyListItem(messages, viewModel, colors)(this, it) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(text, { text = it }, singleLine = true, modifier = Modifier.weight(1f).testTag("dm_input"))
            // The field is cleared as soon as the call returns; any string the view model later
            // passes to the callback replaces what is in the field then.
            Button(onClick = { viewModel.sendMessengerMessage(friend.id, text) { text = it }; text = "" }, modifier = Modifier.testTag("dm_send")) { Text("Send") }
        }
    }
}

@Composable
private fun ActivitySection(viewModel: StreamingViewModel) {
    val feed by viewModel.socialActivityFeed.collectAsState()
    if (feed.isEmpty()) Text("No activity yet", color = LocalAppColors.current.textSecondary)
    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // With message "watched" and title "Heat", a row reads "watched: Heat · " plus timeAgo; a
        // null or blank title drops the colon part entirely.
        items(feed, key = { it.id }) { item ->
            Text("${item.message}${item.contentTitle?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""} · ${item.timeAgo}", color = LocalAppColors.current.textPrimary)
        }
    }
}

@Composable
private fun OnlineSection() {
    // Reads FirebaseManager directly, not the view model, and keys rows by uid.
    val online by FirebaseManager.activeSocialUsers.collectAsState()
    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(online, key = { it.uid }) { user ->
            Text("${user.name} · ${user.provider} · ${user.loginTime}", color = LocalAppColors.current.textPrimary, modifier = Modifier.testTag("online_${user.uid}"))
        }
    }
}

/** The lobby: an invite waiting for me, a new room on a picked title, joining by code, and my rooms. */
@Composable
private fun CoWatchLobby(viewModel: StreamingViewModel) {
    // Draws one lazy list, top to bottom: an incoming invite, my rooms, the create form and
    // search, results or browse rows, friends to invite, then create and join by code.
    val colors = LocalAppColors.current
    val rooms by viewModel.coWatchRooms.collectAsState()
    val incoming by viewModel.incomingCallRoom.collectAsState()
    val friends by viewModel.friendsList.collectAsState()
    val scope = rememberCoroutineScope()
    var roomName by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    // Filled only by the Search button; an empty list lets the browse rows show.
    var candidates by remember { mutableStateOf(emptyList<CoWatchSearchCandidate>()) }
    // What is picked, written by whichever list row is tapped
    val selectedMediaId = remember { mutableStateOf("") }
    val selectedMediaType = remember { mutableStateOf("") }
    val selectedMediaTitle = remember { mutableStateOf("") }
    val selectedMediaDuration = remember { mutableStateOf("") }
    // The colour string used until a tapped row writes its own.
    val selectedMediaColorHex = remember { mutableStateOf("#E50914") }
    val selectedStreamUrl = remember { mutableStateOf("") }
    // Holds a key from filters; the chip row writes it and the search call sends it.
    val filter = remember { mutableStateOf("ALL") }
    val filters = listOf("ALL" to "All", "MOVIES" to "Movies", "YOUTUBE" to "Videos", "CHANNELS" to "Live TV", "COURSES" to "Courses")
    val movies by viewModel.moviesList.collectAsState()
    val courses by viewModel.eduCourses.collectAsState()
    val videos by viewModel.youtubeHomeVideos.collectAsState()
    val downloads by viewModel.playTubeDownloads.collectAsState()
    // A row of the browse lists leaves the type to the list it is in
    val browseType = mapOf("MOVIES" to "MOVIE", "YOUTUBE" to "YOUTUBE", "COURSES" to "COURSE")[filter.value]
    // The browse rows write id, title, duration and colour but never type or stream URL. So when
    // the picked id is not among the search results, the type is taken from the filter and the URL
    // is cleared. For example, with the filter on "MOVIES", tapping a movie gives the type "MOVIE"
    // and an empty URL. Keyed on the id alone, so picking the same id again does not run it.
    LaunchedEffect(selectedMediaId.value) {
        if (candidates.none { it.mediaId == selectedMediaId.value }) browseType?.let { selectedMediaType.value = it; selectedStreamUrl.value = "" }
    }
    var invited by remember { mutableStateOf<DbProfile?>(null) }
    var code by remember { mutableStateOf("") }
    var joinResult by remember { mutableStateOf("") }
    LazyColumn(Modifier.testTag("lobby_list"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The invite row is added only while an incoming room exists, and always first.
        incoming?.let { room ->
            item {
                Column(Modifier.testTag("cowatch_invite")) {
                    Text("${room.roomName}: ${room.mediaTitle}", color = colors.textPrimary, fontWeight = FontWeight.Bold)
                    Row {
                        Button(onClick = { viewModel.acceptCoWatchInvite(room) }, modifier = Modifier.testTag("invite_accept")) { Text("Accept") }
                        OutlinedButton(onClick = { viewModel.declineCoWatchInvite(room) }, modifier = Modifier.testTag("invite_decline")) { Text("Decline") }
                    }
                }
            }
        }
        // Each room opens through joinExistingCoWatchRoom, which can set the active room that the
        // hub then shows.
        items(rooms, key = { it.id }) { room ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("${room.roomName} · ${room.mediaTitle} · ${room.status}", color = colors.textPrimary, modifier = Modifier.weight(1f))
                OutlinedButton(onClick = { viewModel.joinExistingCoWatchRoom(room) }, modifier = Modifier.testTag("room_open_${room.id}")) { Text("Open") }
            }
        }
        item {
            OutlinedTextField(roomName, { roomName = it }, label = { Text("Room Name") }, singleLine = true, modifier = Modifier.fillMaxWidth().testTag("room_name"))
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(query, { query = it }, label = { Text("What to watch") }, singleLine = true, modifier = Modifier.weight(1f).testTag("room_search"))
                // Runs on IO with the trimmed query and the current filter; the result replaces
                // candidates. Earlier searches are not cancelled, so the last one to finish
                // decides.
                Button(onClick = {
                    scope.launch { candidates = withContext(Dispatchers.IO) { searchCoWatchMediaResults(query.trim(), filter.value, viewModel, "all") } }
                }, modifier = Modifier.testTag("room_search_go")) { Text("Search") }
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each chip gets the shared filter state to read and write.
                items(filters.size) { WatchPartyFilterChipItem(filters, filter)(this, it) }
            }
        }
        // Keys join type and id, so one id under two media types stays distinct; search rows are
        // the only ones handed the type and stream URL states.
        items(candidates.size, key = ItemKeyAdapter({ "${it.mediaType}::${it.mediaId}" }, candidates), contentType = ItemContentTypeAdapter({ it.mediaType }, candidates)) { i ->
            val itemScope = this
            Box(Modifier.testTag("candidate_${candidates[i].mediaId}")) {
                CoWatchLobbyItemContent(candidates, selectedMediaId, selectedMediaType, selectedMediaTitle, selectedMediaDuration, selectedMediaColorHex, selectedStreamUrl)(itemScope, i)
            }
        }
        // Browse rows appear only when the filter maps to a type and there are no search results,
        // so any search hides them.
        if (browseType != null && candidates.isEmpty()) {
            // "YOUTUBE" falls to else, which lists home videos and then downloads.
            when (filter.value) {
                "MOVIES" -> items(movies.size) { i ->
                    val itemScope = this
                    Box(Modifier.testTag("lobby_movie_${movies[i].id}")) {
                        CoWatchMovieItem(movies, selectedMediaId, selectedMediaTitle, selectedMediaDuration, selectedMediaColorHex)(itemScope, i)
                    }
                }
                "COURSES" -> items(courses.size, key = CoWatchLobbyItemKey({ "course_${it.id}" }, courses), contentType = CoWatchLobbyItemContentType(CoWatchLobbyNoContentType, courses)) { i ->
                    val itemScope = this
                    Box(Modifier.testTag("lobby_course_${courses[i].id}")) {
                        CoWatchLobbyItem(courses, selectedMediaId, selectedMediaTitle, selectedMediaDuration, selectedMediaColorHex)(itemScope, i)
                    }
                }
                else -> {
                    // Videos have no key, so they are addressed by position.
                    items(videos.size, contentType = CoWatchLobbyContentType(CoWatchLobbyNoContentType, videos)) { i ->
                        Box(Modifier.testTag("lobby_video_${videos[i].id}")) {
                            CoWatchLobbyVideoItem(videos[i], selectedMediaId, selectedMediaTitle, selectedMediaDuration, selectedMediaColorHex)
                        }
                    }
                    items(downloads.size) { i ->
                        val itemScope = this
                        Box(Modifier.testTag("lobby_download_${downloads[i].videoId}")) {
                            CoWatchLobbyDownloadItem(downloads, selectedMediaId, selectedMediaTitle, selectedMediaDuration, selectedMediaColorHex)(itemScope, i)
                        }
                    }
                }
            }
        }
        // The heading shows only when there are friends, but the rows below are built either way.
        if (friends.isNotEmpty()) item { Text("Invite a friend", color = colors.textSecondary) }
        items(friends.size) { i ->
            val itemScope = this
            Box(Modifier.testTag("lobby_invite_${friends[i].id}")) {
                // Tapping the friend already chosen clears the choice; tapping another one
                // replaces it.
                CoWatchInviteItemContent(friends) { invited = if (invited == it) null else it }(itemScope, i)
            }
        }
        item {
            // Both status lines sit in the same item as the create button, so they show next to
            // it.
            invited?.let { Text("Inviting ${it.full_name ?: "Friend"}", color = colors.textSecondary) }
            selectedMediaTitle.value.takeIf { it.isNotEmpty() }?.let { Text("Watching: $it", color = colors.textSecondary, modifier = Modifier.testTag("room_pick")) }
            // Enabled only once an id is picked; the room name may be empty. With no friend
            // chosen, a default SocialActiveUser() is passed.
            Button(onClick = {
                viewModel.createCoWatchRoom(roomName, selectedMediaType.value, selectedMediaTitle.value, selectedMediaId.value, selectedMediaDuration.value,
                    selectedMediaColorHex.value, selectedStreamUrl.value, invited?.let { SocialActiveUser(uid = it.id, name = it.full_name ?: "Friend") } ?: SocialActiveUser())
            }, enabled = selectedMediaId.value.isNotEmpty(), modifier = Modifier.testTag("room_create")) { Text("Start Live Co-Watch Party") }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(code, { code = it }, label = { Text("Room code") }, singleLine = true, modifier = Modifier.weight(1f).testTag("room_code"))
                // Only the message from the callback is kept; a null message becomes "" and hides
                // the result line.
                Button(onClick = { viewModel.joinCoWatchRoomByCode(code) { _, message -> joinResult = message.orEmpty() } }, modifier = Modifier.testTag("room_join")) { Text("Join") }
            }
            if (joinResult.isNotEmpty()) Text(joinResult, color = colors.textSecondary, modifier = Modifier.testTag("room_join_result"))
        }
    }
}

/** "2h 15m" as seconds; 0 when it is no such length. */
internal fun durationSeconds(text: String): Int =
    Regex("(?:(\\d+)h)?\\s*(?:(\\d+)m)?").matchEntire(text.trim())?.groupValues?.let { (it[1].toIntOrNull() ?: 0) * 3600 + (it[2].toIntOrNull() ?: 0) * 60 } ?: 0

/** An open room: what plays and where, the host's controls, chat, invites, and leaving. */
@Composable
private fun CoWatchRoomScreen(viewModel: StreamingViewModel, room: CoWatchRoom) {
    val colors = LocalAppColors.current
    val messages by viewModel.coWatchMessages.collectAsState()
    val members by viewModel.activeRoomMembersCount.collectAsState()
    val friends by viewModel.friendsList.collectAsState()
    // Host rights come from matching the room's creator uid with the current user id, and they are
    // recomputed whenever room changes.
    val isHost = room.creatorUid == viewModel.effectiveUserId
    var text by remember { mutableStateOf("") }
    // The slider moves this local value while dragging, and it restarts from the room's value
    // whenever the room's progress changes.
    var seek by remember(room.playbackProgress) { mutableStateOf(room.playbackProgress) }
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var candidates by remember { mutableStateOf(emptyList<CoWatchSearchCandidate>()) }
    // Sorted by upvotes with the most first; the sort is stable, so ties keep the room's order,
    // and the first entry is "Up next".
    val queue = room.queue.sortedByDescending { it.upvotes }
    // The room's player, kept here while the list scrolls its view away
    val isBuffering = remember(room.streamUrl) { mutableStateOf(false) }
    val hasError = remember(room.streamUrl) { mutableStateOf(false) }
    val context = LocalContext.current
    // A blank URL gives no player; each new URL builds and prepares a new ExoPlayer, and the old
    // one is left to the disposer effect.
    val player = remember(room.streamUrl) {
        room.streamUrl.takeIf { it.isNotBlank() }?.let { ExoPlayer.Builder(context).build().apply { setMediaItem(MediaItem.fromUri(it)); prepare() } }
    }
    // Keyed on the player, including null; CoWatchPlayerDisposer must return the effect's dispose
    // result.
    DisposableEffect(player) { CoWatchPlayerDisposer(player) }
    player?.let { exo ->
        DisposableEffect(exo, room.isPlaying) {
            val listener = CoWatchPlayerListener(isBuffering, hasError, room.streamUrl, exo, room.isPlaying)
            exo.addListener(listener)
            onDispose { exo.removeListener(listener) }
        }
        // Every member's player follows the room: play/pause, and the position its progress gives
        LaunchedEffect(exo, room.isPlaying) { exo.playWhenReady = room.isPlaying }
        LaunchedEffect(exo, room.playbackProgress) {
            // A duration of "2h 15m" is 8100 s, or 8,100,000 ms, so a progress of 0.5 seeks to
            // 4,050,000 ms. A duration durationSeconds cannot read gives 0, and then no seek
            // happens.
            val length = durationSeconds(room.mediaDuration) * 1000L
            if (length > 0) exo.seekTo((room.playbackProgress * length).toLong())
        }
    }
    // Members follow the room: its state and chat are re-read while it is open.
    LaunchedEffect(room.id) {
        withContext(Dispatchers.IO) {
            while (true) {
                delay(3_000)
                viewModel.loadCoWatchRoomsFromSupabase(); viewModel.loadCoWatchMessages()
            }
        }
    }
    Column(Modifier.fillMaxSize().background(colors.background).padding(16.dp).testTag("cowatch_room"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(room.roomName, color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // A room id "cowatch_ab12" shows the code "ab12"; an id without that prefix is shown
        // whole.
        Text("Code: ${room.id.removePrefix("cowatch_")} · $members watching", color = colors.textSecondary)
        Text("${room.mediaTitle} (${room.mediaType})", color = colors.textPrimary, modifier = Modifier.testTag("room_media"))
        Text("${if (room.isPlaying) "Playing" else "Paused"} · ${room.currentPlaybackPosition}", color = colors.textSecondary, modifier = Modifier.testTag("room_state"))
        if (isHost) {
            // When a drag ends, the host sends the fraction and a minutes:seconds label. Half of
            // "1h 30m", or 5400 s, gives 2700 and "45:00", while 0.9 gives 4860 and "81:00", since
            // minutes are not wrapped into hours.
            Slider(seek, { seek = it }, onValueChangeFinished = {
                val at = (seek * durationSeconds(room.mediaDuration)).toInt()
                viewModel.seekCoWatch(seek, "%02d:%02d".format(at / 60, at % 60))
            }, modifier = Modifier.testTag("room_seek"))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Button(onClick = { viewModel.toggleCoWatchPlayPause() }, modifier = Modifier.testTag("room_play_toggle")) { Text(if (room.isPlaying) "Pause" else "Play") }
                // End passes end = true, while a member's Leave passes false; the view model
                // decides what each does to the room.
                OutlinedButton(onClick = { viewModel.leaveCoWatchRoom(end = true) }, modifier = Modifier.testTag("room_end")) { Text("End") }
            }
        } else {
            OutlinedButton(onClick = { viewModel.leaveCoWatchRoom(end = false) }, modifier = Modifier.testTag("room_leave")) { Text("Leave") }
        }
        // The call address is forgotten when the screen moves to another room.
        var callUrl by remember(room.id) { mutableStateOf("") }
        LazyColumn(Modifier.weight(1f).testTag("room_list"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The video box exists only while there is a player, so a room without a stream URL
            // starts with chat.
            player?.let { exo ->
                item {
                    Box(Modifier.fillMaxWidth().height(200.dp).background(Color.Black).testTag("room_player"), contentAlignment = Alignment.Center) {
                        // The view is built once, and update hands it the current player on each
                        // recomposition; an error message wins over buffering.
                        AndroidView({ CustomVideoPlayerView(it) }, Modifier.fillMaxSize(), update = { it.player = exo })
                        if (hasError.value) Text("This stream can't be played", color = Color.White)
                        else if (isBuffering.value) Text("Buffering…", color = Color.White)
                    }
                }
            }
            // Chat rows use the same index-based LobbyListItem as the direct chat.
            items(messages.size) { LobbyListItem(messages, viewModel, colors)(this, it) }
            item {
                // The call: the LiveKit page with the call gateway's token
                OutlinedButton(onClick = {
                    scope.launch {
                        // The token request runs on IO. A URL U with the token "a+b" becomes
                        // "U?token=a%2Bb", since Uri.encode escapes the plus. A null reply leaves
                        // callUrl empty, which keeps the call view hidden.
                        val lk = withContext(Dispatchers.IO) { CallSignalingManager.requestLiveKitToken(context, room.id, viewModel.effectiveUserId, viewModel.effectiveUserName) }
                        callUrl = lk?.let { "${it.optString("url")}?token=${Uri.encode(it.optString("token"))}" }.orEmpty()
                    }
                }, modifier = Modifier.testTag("room_call")) { Text("Call") }
                // The WebView is built only once a URL exists, and onRelease destroys it when the
                // item leaves the list.
                if (callUrl.isNotEmpty()) AndroidView({
                    WebView(it).apply {
                        // JavaScript is turned on for the call page, and its media may start
                        // without a tap.
                        settings.javaScriptEnabled = true
                        settings.mediaPlaybackRequiresUserGesture = false
                        webViewClient = CoWatchLiveKitWebViewClient()
                        webChromeClient = CoWatchLiveKitChromeClient(callUrl)
                        loadUrl(callUrl)
                    }
                }, Modifier.fillMaxWidth().height(200.dp).testTag("room_call_view"), onRelease = { it.destroy() })
            }
            item {
                Text("Up next", color = colors.textSecondary)
                // Shows the most upvoted entry; an empty queue leaves the heading alone. That
                // entry also appears again in the full queue below.
                queue.firstOrNull()?.let { next ->
                    Column(Modifier.testTag("queue_next")) { with(CoWatchQueueItemLambda(next, viewModel::upvoteCoWatchQueueItem, viewModel::playCoWatchQueueItem)) { Content() } }
                }
                // Queue search always uses the "ALL" filter, whatever the lobby filter was.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(query, { query = it }, singleLine = true, modifier = Modifier.weight(1f).testTag("queue_search"))
                    Button(onClick = {
                        scope.launch { candidates = withContext(Dispatchers.IO) { searchCoWatchMediaResults(query.trim(), "ALL", viewModel, "all") } }
                    }, modifier = Modifier.testTag("queue_search_go")) { Text("Search") }
                }
            }
            // Only the type and id arguments are used, to find the matching search result. The
            // results are cleared even when nothing matches, so one tap ends the search.
            val onSelect: (Long, String, String, String, String?) -> Unit = { _, type, id, _, _ ->
                candidates.firstOrNull { it.mediaType == type && it.mediaId == id }?.let { viewModel.addToCoWatchQueue(it) }
                candidates = emptyList()
            }
            // Keys join type and id, so the same id under two types does not clash.
            items(candidates.size, key = { "${candidates[it].mediaType}::${candidates[it].mediaId}" }) { i ->
                val itemScope = this
                Box(Modifier.testTag("queue_add_${candidates[i].mediaId}")) { WatchPartyCandidateItem(candidates, onSelect)(itemScope, i) }
            }
            // The full queue in upvote order, addressed by position, with no key.
            items(queue.size) { i ->
                val itemScope = this
                Box(Modifier.testTag("queue_item_${queue[i].mediaId}")) {
                    CoWatchQueueItemContent(queue, viewModel::upvoteCoWatchQueueItem, viewModel::playCoWatchQueueItem)(itemScope, i)
                }
            }
            // Any member can invite a friend; only the host sees Make host, which passes the
            // friend's id and a fallback name of "Friend".
            items(friends, key = { it.id }) { friend ->
                ProfileRow(friend) {
                    OutlinedButton(onClick = { viewModel.inviteToCoWatchRoom(friend) }, modifier = Modifier.testTag("room_invite_${friend.id}")) { Text("Invite") }
                    if (isHost) OutlinedButton(onClick = { viewModel.transferCoWatchHost(friend.id, friend.full_name ?: "Friend") },
                        modifier = Modifier.testTag("room_make_host_${friend.id}")) { Text("Make host") }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(text, { text = it }, singleLine = true, modifier = Modifier.weight(1f).testTag("room_chat_input"))
            // Same order as the direct chat: the field is cleared after the call, and the callback
            // can write text back into it later.
            Button(onClick = { viewModel.sendCoWatchMessage(text) { text = it }; text = "" }, modifier = Modifier.testTag("room_chat_send")) { Text("Send") }
        }
    }
}
