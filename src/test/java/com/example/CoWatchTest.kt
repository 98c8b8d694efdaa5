package com.example

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performClick
import com.example.data.MainTab
import com.example.data.SwapnoAiEngine
import com.example.ui.screens.CustomVideoPlayerView
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Watch-together rooms from Home › Friends › Friends & rooms › Rooms, and from the AI assistant's room card. */
@RunWith(RobolectricTestRunner::class)
class CoWatchTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * All screen actions go through this driver, which reads the view model from the current
     * activity on each use.
     */
    private val app = AppDriver(rule)

    @After
    fun forgetSession() {
        // runCatching lets teardown pass in tests that never signed in or whose session is already
        // gone.
        runBlocking { runCatching { supabase.auth.clearSession() } }
        // The assistant engine is one per process; the next test's app makes its own.
        SwapnoAiEngine::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Read on every use. It names the signed-up account only after signUp, or the second account
     * after the later sign-up in the two-account test.
     */
    private val me get() = app.vm.effectiveUserId

    /**
     * Inserts a bare profile with a unique id and the given name, and returns the id. An empty
     * name is allowed, which the nameless-friend test relies on.
     */
    private fun person(name: String): String = "p-${System.nanoTime()}".also { id ->
        runBlocking { supabase.postgrest.from("profiles").insert(buildJsonObject { put("id", id); put("full_name", name) }) }
    }

    /**
     * Parses the description column of the one room row; single fails on zero or several rows, and
     * !! fails if the column is absent.
     */
    private fun meta(roomId: String) = JSONObject(rows("co_watch_rooms", "id", roomId).single().str("description")!!)

    /** A room [host] made on [title] ([status], [invited] asked in, [queue] JSON up next, playing [stream]); its id. */
    private fun room(host: String, title: String = "Dune", status: String = "ACTIVE", invited: String = "", queue: String = "[]", stream: String = ""): String =
        "cowatch_${System.nanoTime().toString().takeLast(8)}".also { id ->
        val meta = """{"mediaType":"MOVIE","mediaTitle":"$title","mediaId":"dune","mediaDuration":"2h 0m","mediaColorHex":"#E50914","streamUrl":"$stream",
            "invitedUid":"$invited","invitedName":"","invitedEmail":"","status":"$status","isPlaying":false,"currentPlaybackPosition":"00:00","playbackProgress":0.0,"queue":$queue}"""
        // The room row names the host as its profile_id, and the host also gets a member row with
        // is_host true. That is why room(me) is listed among my rooms without a further member
        // call. The id is cowatch_ followed by the last 8 digits of nanoTime, and the join-by-code
        // test types those digits as the room code.
        runBlocking {
            supabase.postgrest.from("co_watch_rooms").insert(buildJsonObject { put("id", id); put("profile_id", host); put("name", "Night $id"); put("description", meta) })
            supabase.postgrest.from("co_watch_members").insert(buildJsonObject { put("room_id", id); put("profile_id", host); put("is_host", true) })
        }
    }

    /**
     * A plain member row with no left_at, which counts the profile as in the room.
     */
    private fun member(roomId: String, who: String) = runBlocking {
        supabase.postgrest.from("co_watch_members").insert(buildJsonObject { put("room_id", roomId); put("profile_id", who); put("is_host", false) })
    }

    /** Opens [roomId] from my rooms in the lobby. */
    private fun enter(roomId: String) {
        openRooms()
        // The room's open button may lie below the fold of the lazy lobby list, so it is scrolled
        // into composition before the click.
        reveal("lobby_list", "room_open_$roomId"); app.click("room_open_$roomId")
        app.waitForTag("cowatch_room")
    }

    /** Taps the clickable node [matcher] finds, wherever the small screen's lists have scrolled it. */
    private fun tap(matcher: SemanticsMatcher) = rule.onAllNodes(hasClickAction() and matcher)[0].performSemanticsAction(SemanticsActions.OnClick)

    /**
     * All message texts of a room, the app's own system lines included, which tests poll for.
     */
    private fun messages(roomId: String) = rows("co_watch_messages", "room_id", roomId).map { it.str("message") }

    /** Scrolls the lazy list [list] until [tag] is composed. */
    private fun reveal(list: String, tag: String) =
        rule.until(15_000) { runCatching { rule.onNodeWithTag(list).performScrollToNode(hasTestTag(tag)) }.isSuccess }

    /**
     * Each step waits for its tag first, because every tab composes only after the previous click.
     */
    private fun openRooms() {
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_friends"); app.click("home_friends")
        app.waitForTag("friends_social"); app.click("friends_social")
        app.waitForTag("social_tab_rooms"); app.click("social_tab_rooms")
    }

    private fun signUp(): String {
        // Registering ends on the main hub with the new account signed in, so its id is read
        // straight after.
        app.register(app.uniqueEmail("cowatch"), "secret-pass-9")
        return me
    }

    /** The HLS stream (/stream/{id}/master.m3u8) of a 2-hour video uploaded to the gateway stand-in. */
    private fun upload(): String = (java.net.URL("http://127.0.0.1:24340/api/upload").openConnection() as java.net.HttpURLConnection).run {
        // The multipart body is written by hand with the boundary b.
        requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "multipart/form-data; boundary=b")
        // Each part is the boundary line, a form-data header with its name, a blank line, the
        // value and CRLF.
        val field = { name: String, value: String -> "--b\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"$name\"\r\n\r\n$value\r\n" }
        // A duration of 7200 seconds gives the 2 hours that later show as 7_200_000 ms in the
        // player. The body ends with the closing --b-- marker.
        outputStream.use { it.write((field("passcode", "stand-in-pass") + field("duration", "7200") + field("file", "room video") + "--b--\r\n").toByteArray()) }
        // The gateway answers with JSON whose stream_url is the HLS address used as a room's
        // streamUrl.
        JSONObject(inputStream.bufferedReader().readText()).getString("stream_url")
    }

    /**
     * Flattens the view tree depth-first, each parent before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * singleOrNull yields null when no player view is present, or when more than one is.
     */
    private fun player() = views(rule.activity.window.decorView).filterIsInstance<CustomVideoPlayerView>().singleOrNull()?.player

    /** Waits for the room's player to play [stream] ([playing] or paused, at [at] ms when given). */
    private fun playerOn(stream: String, playing: Boolean, at: Long? = null) {
        // The player sits inside the lazy room list, so it is scrolled into composition first.
        reveal("room_list", "room_player")
        val state = { rule.runOnUiThread<String> { player()?.run { "${currentMediaItem?.localConfiguration?.uri} ${playWhenReady} ${currentPosition}" }.toString() } }
        // The string must start with the stream and the expected play state, and when at is given
        // it must end with exactly that position. On timeout the last state is rethrown in the
        // failure message.
        runCatching { rule.until(15_000) { state().let { it.startsWith("$stream $playing") && (at == null || it.endsWith(" $at")) } } }
            .onFailure { throw AssertionError("player: ${state()}", it) }
    }

    @Test
    fun aRoomOnASearchedTitleOpensWithItsRowsAndInvitesTheChosenFriend() {
        StandIns.gateway(catalogue = """{"titles":[{"subject_id":"dune2","name":"Dune Part Two","year":2024,"category":"movie"}],"sections":[]}""")
        signUp()
        val fay = person("Fay Friend")
        // An accepted friendship with me as friend_profile_id is what puts the friend among the
        // lobby's invite choices.
        runBlocking { supabase.postgrest.from("friendships").insert(buildJsonObject { put("profile_id", fay); put("friend_profile_id", me); put("status", "accepted") }) }
        openRooms()
        app.type("room_name", "Sand night")
        app.type("room_search", "dune")
        app.click("room_search_go")
        reveal("lobby_list", "candidate_dune2"); app.click("candidate_dune2")
        reveal("lobby_list", "lobby_invite_$fay"); app.click("lobby_invite_$fay")
        reveal("lobby_list", "room_create"); app.click("room_create")
        app.waitForTag("cowatch_room")
        // Waiting for the friend to join, since the room was made with them invited.
        app.waitForText("Co-Watch room created! Waiting for Fay Friend to join.")
        val id = app.vm.activeCoWatchRoom.value!!.id
        // The typed room name is stored in the name column, and the chosen title in the
        // description JSON.
        assertEquals("Sand night", rows("co_watch_rooms", "id", id).single().str("name"))
        assertEquals("Dune Part Two", meta(id).getString("mediaTitle"))
        assertEquals(fay, meta(id).getString("invitedUid"))
        // Right after creation only the host has a member row; the invited friend has not joined.
        assertEquals("true", rows("co_watch_members", "room_id", id).single().str("is_host"))
        // Inviting also writes a COWATCH_INVITE notification for the friend and a joined_room
        // activity for the room.
        assertTrue(rows("notifications", "profile_id", fay).any { it.str("type") == "COWATCH_INVITE" })
        assertTrue(rows("social_activities", "room_id", id).any { it.str("activity_type") == "joined_room" })
        // The gateway's social stub must record an invite for this room whose first callee is the
        // friend.
        rule.until(10_000) {
            JSONObject(StandIns.gatewayGet("/__stub/social")!!).getJSONArray("cowatch_invites").let { a ->
                (0 until a.length()).any { a.getJSONObject(it).run { optString("room_id") == id && getJSONArray("callee_ids").getString(0) == fay } }
            }
        }
    }

    @Test
    fun aFriendWithAnEmptyNameIsOfferedForTheInvite() {
        signUp()
        val nameless = person("")
        runBlocking { supabase.postgrest.from("friendships").insert(buildJsonObject { put("profile_id", nameless); put("friend_profile_id", me); put("status", "accepted") }) }
        openRooms()
        // Passing means the nameless friend is listed and its invite button can be tapped.
        reveal("lobby_list", "lobby_invite_$nameless"); app.click("lobby_invite_$nameless")
    }

    @Test
    fun aMovieOfTheLobbysMoviesListIsPickedForTheRoom() {
        val tag = System.nanoTime()
        // The tag keeps the movie's id and title unique to this run.
        StandIns.homeMovies("""{"movies":[{"id":"mov_lobby-$tag","title":"Harbour $tag","duration":"1h 30m"}]}""")
        signUp()
        // The lobby is opened only once the view model has the movie, otherwise the Movies list
        // could still be empty.
        rule.until(15_000) { app.vm.moviesList.value.any { it.id == "mov_lobby-$tag" } }
        openRooms()
        // Only the Movies label inside the lobby list is matched, not one elsewhere on screen.
        rule.onNode(hasText("Movies") and hasAnyAncestor(hasTestTag("lobby_list"))).performClick()
        reveal("lobby_list", "lobby_movie_mov_lobby-$tag"); tap(hasText("Harbour $tag"))
        // The lobby confirms the pick with "Watching:" before the room is created.
        reveal("lobby_list", "room_create"); app.waitForText("Watching: Harbour $tag")
        app.click("room_create")
        app.waitForTag("cowatch_room")
        val id = app.vm.activeCoWatchRoom.value!!.id
        rule.until(10_000) { rows("co_watch_rooms", "id", id).isNotEmpty() }
        // The movie's type, id and duration are carried into the room's JSON.
        assertEquals(listOf("MOVIE", "mov_lobby-$tag", "1h 30m"), meta(id).run { listOf(getString("mediaType"), getString("mediaId"), getString("mediaDuration")) })
    }

    @Test
    fun aRoomIsJoinedByItsCodeAndAnUnknownCodeIsSaid() {
        val host = person("Hal Host")
        signUp()
        val id = room(host)
        openRooms()
        // An unknown code makes the lobby report it by name.
        app.type("room_code", "nosuch")
        app.click("room_join")
        app.waitForText("No active room found with code 'nosuch'")
        // SetText replaces the field's contents; typed input would have been added to the earlier
        // code. The code is the room id without its prefix.
        rule.onNodeWithTag("room_code").performSemanticsAction(SemanticsActions.SetText) { it(androidx.compose.ui.text.AnnotatedString(id.removePrefix("cowatch_"))) }
        app.click("room_join")
        app.waitForTag("cowatch_room")
        app.waitForText("Dune (MOVIE)")
        // Joining adds a member row for me.
        rule.until(10_000) { rows("co_watch_members", "room_id", id).any { it.str("profile_id") == me } }
    }

    @Test
    fun theAssistantsCreateRoomCardOpensARoomOnItsTitle() {
        // Also reset before the test, so that no engine made earlier in this process is used.
        SwapnoAiEngine::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The completions endpoint is refused, which is why the check at the end accepts only four
        // fixed titles.
        StandIns.aiChat("""{"refuse":["/v1/chat/completions"]}""")
        signUp()
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_ai"); app.click("home_ai")
        app.waitForTag("ai_input")
        // SetText puts the whole prompt into the field in one action.
        rule.onNodeWithTag("ai_input").performSemanticsAction(SemanticsActions.SetText) { it(androidx.compose.ui.text.AnnotatedString("suggest a movie")) }
        app.click("ai_send")
        // The reply arrives asynchronously and may lie below the fold, so the list is scrolled
        // until a Create Room card exists.
        rule.until(20_000) { runCatching { rule.onNodeWithTag("ai_messages").performScrollToNode(hasText("Create Room")) }.isSuccess }
        rule.onAllNodes(hasText("Create Room"))[0].performClick()
        app.waitForTag("cowatch_room")
        val room = app.vm.activeCoWatchRoom.value!!
        rule.until(10_000) { rows("co_watch_rooms", "id", room.id).isNotEmpty() }
        assertEquals(room.mediaTitle, meta(room.id).getString("mediaTitle"))
        // The room's title must match one of the four titles accepted when the remote model is
        // refused.
        assertTrue(room.mediaTitle in listOf("Interstellar", "The Dark Knight", "Parasite", "Inception"))
    }

    @Test
    fun myRoomsListWithTheirStatusAndAnInviteIsDeclinedAndAnotherAccepted() {
        val host = person("Hal Host")
        signUp()
        val mine = room(host, "Casablanca").also { member(it, me) }
        // Two pending rooms whose invitedUid is me; both also get member rows for me.
        val invites = listOf(room(host, "Alien", "PENDING", me), room(host, "Brazil", "PENDING", me)).onEach { member(it, me) }
        openRooms()
        reveal("lobby_list", "room_open_$mine")
        // The lobby lists each room as title · status.
        app.waitForText("Casablanca · ACTIVE"); app.waitForText("Alien · PENDING")
        reveal("lobby_list", "cowatch_invite")
        // Which invite comes first is not fixed, so the first one shown is the one declined.
        val first = app.vm.incomingCallRoom.value!!.id
        app.click("invite_decline")
        rule.until(10_000) { meta(first).getString("status") == "DECLINED" }
        // Declining sets the status to DECLINED in the JSON and also deactivates the room row.
        assertEquals("false", rows("co_watch_rooms", "id", first).single().str("is_active"))
        // After the decline, the other invite takes the card.
        rule.until(10_000) { app.vm.incomingCallRoom.value?.id.let { it != null && it != first } }
        val second = app.vm.incomingCallRoom.value!!.id
        // The two invites shown, in whichever order, are exactly the two pending rooms.
        assertEquals(invites.toSet(), setOf(first, second))
        reveal("lobby_list", "invite_accept"); app.click("invite_accept")
        app.waitForTag("cowatch_room")
        // Accepting turns the room ACTIVE, posts the sync message and clears the pending invite.
        rule.until(10_000) { meta(second).getString("status") == "ACTIVE" }
        rule.until(10_000) { "Accepted call! Synchronization initialized." in messages(second) }
        assertEquals(null, app.vm.incomingCallRoom.value)
    }

    @Test
    fun theRoomChatShowsTheOthersMessagesAndStoresMine() {
        val host = person("Hal Host")
        signUp()
        val id = room(host).also { member(it, me) }
        // A member who has left is not counted among those watching
        runBlocking { supabase.postgrest.from("co_watch_members").insert(buildJsonObject { put("room_id", id); put("profile_id", person("Lea Left")); put("is_host", false); put("left_at", "2026-01-01T00:00:00Z") }) }
        runBlocking { supabase.postgrest.from("co_watch_messages").insert(buildJsonObject { put("room_id", id); put("profile_id", host); put("message", "Popcorn ready?") }) }
        enter(id)
        app.waitForText("Popcorn ready?")
        // Two are watching, the host and me.
        app.waitForText("2 watching")
        app.type("room_chat_input", "Always")
        app.click("room_chat_send")
        // My message must show in the room list and be stored under my profile id.
        rule.until(10_000) { runCatching { rule.onNodeWithTag("room_list").performScrollToNode(hasText("Always")) }.isSuccess }
        rule.until(10_000) { rows("co_watch_messages", "room_id", id).any { it.str("profile_id") == me && it.str("message") == "Always" } }
    }

    @Test
    fun theHostsPlayAndSeekAreWrittenToTheRoomAndItsStateIsFollowed() {
        signUp()
        val id = room(me)
        enter(id)
        // A new room starts paused at 00:00.
        app.waitForText("Paused · 00:00")
        app.click("room_play_toggle")
        // The play toggle writes isPlaying to the room JSON and posts a system message.
        rule.until(10_000) { meta(id).getBoolean("isPlaying") }
        rule.until(10_000) { "Played (synchronized)" in messages(id) }
        // The room's duration is 2h 0m, so a half-way seek is written as 60:00.
        rule.onNodeWithTag("room_seek").performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        rule.until(10_000) { meta(id).getString("currentPlaybackPosition") == "60:00" }
        // Another device of the room pauses at 10:00: the open room follows
        val paused = meta(id).put("isPlaying", false).put("currentPlaybackPosition", "10:00").toString()
        // Overwrites the description as another device would, and the open room picks the change
        // up.
        runBlocking { supabase.postgrest.from("co_watch_rooms").update(buildJsonObject { put("description", paused) }) { filter { eq("id", id) } } }
        app.waitForText("Paused · 10:00")
    }

    @Test
    fun twoAccountsOfARoomPlayItsStreamAndTheMembersPlayerFollowsTheHostsQueuePlayPauseAndSeek() {
        // Two separate uploads, one for the room's stream and one for the queued title.
        val (first, next) = upload() to upload()
        val host = signUp()
        // The queue holds one item whose stream is the second upload.
        val id = room(host, stream = first, queue = """[{"id":"q-next","title":"Brazil","mediaType":"MOVIE","duration":"2h 0m","mediaId":"brazil","streamUrl":"$next"}]""")
        enter(id)
        // The room first loads its own stream, paused at 0 ms.
        playerOn(first, playing = false, at = 0)
        // Playing the up-next item switches the player to that stream and starts it.
        reveal("room_list", "queue_next"); tap(hasText("Play") and hasAnyAncestor(hasTestTag("queue_next")))
        playerOn(next, playing = true)
        app.click("room_play_toggle")
        rule.until(10_000) { !meta(id).getBoolean("isPlaying") }
        // Half of the 7_200_000 ms video is 3_600_000 ms, and the JSON shows 60:00.
        rule.onNodeWithTag("room_seek").performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        playerOn(next, playing = false, at = 3_600_000)
        rule.until(10_000) { meta(id).getString("currentPlaybackPosition") == "60:00" }
        app.click("room_play_toggle")
        rule.until(10_000) { meta(id).getBoolean("isPlaying") }
        // Another account joins and plays along; the host's app pauses at 30:00 and the member's player follows
        rule.runOnUiThread { app.vm.logOut() }
        app.waitForTag("login_to_register"); app.click("login_to_register")
        // The second account is made a plain member of the host's room.
        member(id, signUp())
        enter(id)
        playerOn(next, playing = true)
        // A progress of 0.25 with 30:00 corresponds to 1_800_000 ms of the 2-hour video, the
        // position the member's player must reach.
        val paused = meta(id).put("isPlaying", false).put("playbackProgress", 0.25).put("currentPlaybackPosition", "30:00").toString()
        runBlocking { supabase.postgrest.from("co_watch_rooms").update(buildJsonObject { put("description", paused) }) { filter { eq("id", id) } } }
        playerOn(next, playing = false, at = 1_800_000)
    }

    @Test
    fun aRoomWhoseMasterPlaylistIsBrokenPlaysIts360pRenditionFromTheMediaVault() {
        val stream = upload()
        // Takes the id between /stream/ and the next slash, e.g. ".../stream/abc/master.m3u8"
        // gives abc.
        val id = stream.substringAfter("/stream/").substringBefore("/")
        StandIns.gateway(catalogue = """{"titles":[],"sections":[],"broken_streams":["$id"]}""")
        signUp()
        enter(room(me, stream = stream))
        // The player must be on the same id's 360.m3u8 playlist instead of the master.
        playerOn("http://127.0.0.1:24340/stream/$id/360.m3u8", playing = false)
        // The rendition's playlist is read: the player knows the video's 2 hours
        rule.until(10_000) { rule.runOnUiThread<Boolean> { player()!!.duration == 7_200_000L } }
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp")
    fun theQueueTakesASearchedTitleAndOneVoteAMemberAndPlaysTheMostVoted() {
        StandIns.gateway(catalogue = """{"titles":[{"subject_id":"dune2","name":"Dune Part Two","year":2024,"category":"movie"}],"sections":[]}""")
        signUp()
        // Each queued item starts with one voter.
        val queue = """[{"id":"q-alien","title":"Alien","mediaType":"MOVIE","duration":"2h 0m","mediaId":"alien","voters":["x"]},
            {"id":"q-brazil","title":"Brazil","mediaType":"MOVIE","duration":"2h 0m","mediaId":"brazil","voters":["x"]}]"""
        val id = room(me, queue = queue)
        enter(id)
        reveal("room_list", "queue_search"); app.type("queue_search", "dune"); app.click("queue_search_go")
        // Taps the clickable inside the search result's add item.
        reveal("room_list", "queue_add_dune2"); tap(hasAnyAncestor(hasTestTag("queue_add_dune2")))
        // Adding writes the queue with a third entry.
        rule.until(10_000) { meta(id).getJSONArray("queue").length() == 3 }
        // The Vote button of the Brazil item only.
        val vote = hasContentDescription("Vote") and hasAnyAncestor(hasTestTag("queue_item_brazil"))
        reveal("room_list", "queue_item_brazil"); tap(vote)
        // optInt defaults to 1, so an item with no upvotes field counts as its single voter. The
        // vote must bring Brazil to 2.
        rule.until(10_000) { meta(id).getJSONArray("queue").getJSONObject(1).optInt("upvotes", 1) == 2 }
        // The most voted leads the queue, shown up next with its votes
        rule.until(10_000) { rule.onAllNodes(hasText("▲ 2") and hasAnyAncestor(hasTestTag("queue_next"))).fetchSemanticsNodes().isNotEmpty() }
        // A second vote by the same member is given a second and an idle main looper. The count
        // must stay at 2: one vote per member.
        reveal("room_list", "queue_item_brazil"); tap(vote); Thread.sleep(1_000); ShadowLooper.idleMainLooper()
        assertEquals(2, meta(id).getJSONArray("queue").getJSONObject(1).optInt("upvotes", 1))
        // Playing up next plays Brazil, the most voted, and the room's title follows.
        reveal("room_list", "queue_next"); tap(hasText("Play") and hasAnyAncestor(hasTestTag("queue_next")))
        rule.until(10_000) { meta(id).getString("mediaTitle") == "Brazil" }
        app.waitForText("Brazil (MOVIE)")
    }

    @Test
    fun theRoomsCallViewOpensTheLiveKitPageWithTheCallGatewaysToken() {
        StandIns.liveKitPage()
        signUp()
        val id = room(me)
        enter(id)
        reveal("room_list", "room_call"); app.click("room_call")
        app.waitForTag("room_call_view")
        // Finds the one WebView in the activity and reads the URL it last loaded.
        val url = shadowOf(views(rule.activity.window.decorView).filterIsInstance<WebView>().single()).lastLoadedUrl
        // The page is loaded with the call gateway's token as a query parameter; the URL is also
        // the failure message.
        assertTrue(url, url.startsWith("http://127.0.0.1:24410?token="))
        // Fetching that URL must give a page naming this room and the signed-in user.
        assertTrue(java.net.URL(url).readText().let { "Room $id" in it && "Rita Reader" in it })
    }

    @Test
    fun theHostHandsOverToAFriendInTheRoom() {
        signUp()
        val fay = person("Fay Friend")
        runBlocking { supabase.postgrest.from("friendships").insert(buildJsonObject { put("profile_id", fay); put("friend_profile_id", me); put("status", "accepted") }) }
        val id = room(me).also { member(it, fay) }
        enter(id)
        reveal("room_list", "room_make_host_$fay"); app.click("room_make_host_$fay")
        // The hand-over swaps is_host between the two member rows and moves the room's profile_id
        // to the friend.
        rule.until(10_000) { rows("co_watch_members", "room_id", id).associate { it.str("profile_id") to it.str("is_host") } == mapOf(me to "false", fay to "true") }
        rule.until(10_000) { rows("co_watch_rooms", "id", id).single().str("profile_id") == fay }
        rule.until(10_000) { "👑 Host privileges transferred to Fay Friend." in messages(id) }
        app.waitForTag("room_leave")
    }

    @Test
    fun aMemberLeavesARoomAndTheHostEndsOneForEveryone() {
        val host = person("Hal Host")
        signUp()
        val theirs = room(host).also { member(it, me) }
        enter(theirs)
        // Leaving as a member returns to the lobby.
        app.click("room_leave")
        app.waitForTag("lobby_list")
        // My member row is kept but gets a left_at time.
        rule.until(10_000) { rows("co_watch_members", "room_id", theirs).single { it.str("profile_id") == me }.str("left_at") != null }
        rule.until(10_000) { "A participant left the room." in messages(theirs) }
        // A second room, this time hosted by me, with the other profile as member.
        val mine = room(me).also { member(it, host) }
        // That room was inserted after the lobby loaded, so the rooms are reloaded for it to be
        // listed.
        rule.runOnUiThread { app.vm.loadCoWatchRoomsFromSupabase() }
        reveal("lobby_list", "room_open_$mine"); app.click("room_open_$mine")
        // Ending is offered only to the host.
        app.waitForTag("room_end"); app.click("room_end")
        // Ending sets ENDED in the JSON, deactivates the room and marks every member as left.
        rule.until(10_000) { meta(mine).getString("status") == "ENDED" }
        assertEquals("false", rows("co_watch_rooms", "id", mine).single().str("is_active"))
        rule.until(10_000) { rows("co_watch_members", "room_id", mine).all { it.str("left_at") != null } }
        rule.until(10_000) { "The room was ended by the host." in messages(mine) }
        rule.until(10_000) { app.vm.coWatchRooms.value.none { it.id == mine || it.id == theirs } }
    }
}
