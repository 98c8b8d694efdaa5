/*
 * Drives MainActivity under Robolectric through the social screens reached from Home. Each test
 * seeds other users' profiles, friendships, messages or activities straight into the Supabase
 * tables with the postgrest client, then checks the UI, the rows the app wrote and the gateway's
 * /__stub/social record of pushes. A test registers a fresh account first so `me` resolves to its
 * id. person and friendship insert rows, and openSocial walks the taps to one section tab. Checks
 * on writes and pushes poll with rule.until, because both land asynchronously.
 */
package com.example

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.AppDestination
import com.example.data.FirebaseManager
import com.example.data.MainTab
import com.google.firebase.database.FirebaseDatabase
import com.example.data.SupabaseFriendship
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

/** Friends from Home › Friends › Friends & rooms: finding people, requests, direct messages, the activity feed. */
@RunWith(RobolectricTestRunner::class)
class SocialTest {
    /**
     * Order 0 runs beforeLaunch before the order-1 compose rule starts MainActivity, so the
     * servers are listening and the stale singletons are dropped before the activity exists.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    /**
     * `app` is built from this rule, so this field must be declared above it; property
     * initialisers run in declaration order.
     */
    @get:Rule(order = 1)
    val rule = androidx.compose.ui.test.junit4.createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)

    /**
     * runCatching keeps a failing clearSession from failing a test that already passed. Clearing
     * the session keeps this test's sign-in from carrying into the next test.
     */
    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * This is a getter, not a stored value. It reads effectiveUserId on each use, so it gives the
     * id of the account registered inside the test body.
     */
    private val me get() = app.vm.effectiveUserId

    /** Another user's profile (a new id) named [name]. */
    private fun person(name: String): String = "p-${System.nanoTime()}".also { id ->
        runBlocking { supabase.postgrest.from("profiles").insert(buildJsonObject { put("id", id); put("full_name", name) }) }
    }

    /**
     * Inserts one row with `from` as requester. For example, friendship(x, me, "accepted") makes x
     * a friend who sent the request. runBlocking is needed because the postgrest insert suspends.
     */
    private fun friendship(from: String, to: String, status: String) = runBlocking {
        supabase.postgrest.from("friendships").insert(buildJsonObject { put("profile_id", from); put("friend_profile_id", to); put("status", status) })
    }


    /**
     * gatewayGet returns null for a non-200 answer, so the !! makes the test throw rather than
     * poll an empty record.
     */
    private fun social() = JSONObject(StandIns.gatewayGet("/__stub/social")!!)

    /**
     * Each tap first waits for its tag, since the next target only exists once the previous screen
     * has composed. `section` is a tab-tag suffix: "people" taps social_tab_people.
     */
    private fun openSocial(section: String) {
        // Selecting the tab mutates view-model state that compose observes, so it runs on the UI
        // thread.
        rule.runOnUiThread { app.vm.selectTab(MainTab.HOME) }
        app.waitForTag("home_friends"); app.click("home_friends")
        app.waitForTag("friends_social"); app.click("friends_social")
        app.waitForTag("social_tab_$section"); app.click("social_tab_$section")
    }

    @Test
    fun aFoundPersonGetsAPendingRequestAndItsPush() {
        app.register(app.uniqueEmail("finder"), "secret-pass-9")
        // The nanoTime suffix keeps the display name unique, so the search below finds this
        // profile even when earlier tests left others behind.
        val pia = person("Pia Findable-${System.nanoTime()}")
        openSocial("people")
        // The query is a fragment of the seeded name. The test only requires that this profile's
        // add button appears among the results.
        app.type("people_search", "@findable")
        app.click("people_search_go")
        app.waitForTag("add_friend_$pia"); app.click("add_friend_$pia")
        // Passes once a row targets the found profile with me as requester and status "pending".
        // It is polled for up to 10 s.
        rule.until(10_000) { rows("friendships", "friend_profile_id", pia).any { it.str("profile_id") == me && it.str("status") == "pending" } }
        // The request must also produce a gateway friend event of type "request" aimed at that
        // profile.
        rule.until(10_000) {
            social().getJSONArray("friend_events").let { a -> (0 until a.length()).any { a.getJSONObject(it).run { optString("target_id") == pia && optString("event") == "request" } } }
        }
    }

    @Test
    fun aMessageToAFriendIsStoredInTheirDirectRoomAndPushed() {
        app.register(app.uniqueEmail("texter"), "secret-pass-9")
        val fay = person("Fay Friend")
        // An accepted friendship with the other person as requester is enough for them to show in
        // my friends list with a message button.
        friendship(fay, me, "accepted")
        // The room id is "dm_" plus both ids sorted and joined by "_", so either side derives the
        // same id. For example, ids "u9" and "p-1" give "dm_p-1_u9".
        val room = "dm_" + listOf(me, fay).sorted().joinToString("_")
        // An incoming message is seeded before the screen opens, so the thread must load existing
        // history, not just show what this device sends.
        runBlocking { supabase.postgrest.from("co_watch_messages").insert(buildJsonObject { put("room_id", room); put("profile_id", fay); put("message", "Movie tonight?") }) }
        openSocial("friends")
        app.waitForTag("message_friend_$fay"); app.click("message_friend_$fay")
        app.waitForText("Movie tonight?")
        app.type("dm_input", "Yes, at eight")
        app.click("dm_send")
        app.waitForText("Yes, at eight")
        assertTrue(rows("co_watch_messages", "room_id", room).any { it.str("profile_id") == me && it.str("message") == "Yes, at eight" })
        // The push record must name the friend as recipient and carry that room.
        rule.until(10_000) {
            social().getJSONArray("messages").let { a -> (0 until a.length()).any { a.getJSONObject(it).run { optString("recipient_id") == fay && optString("room_id") == room } } }
        }
    }

    @Test
    fun theFeedShowsFriendsActivityButNotStrangers() {
        app.register(app.uniqueEmail("reader"), "secret-pass-9")
        val gus = person("Gus Pal"); val stranger = person("Sid Stranger")
        // Here me is the requester, the reverse of the other tests, so the feed must count a
        // friendship in this direction too.
        friendship(me, gus, "accepted")
        // Both profiles get a "watched" activity. Only the friend's should reach the feed.
        runBlocking {
            listOf(gus to "Dune", stranger to "Alien").forEach { (who, title) ->
                supabase.postgrest.from("social_activities").insert(buildJsonObject { put("profile_id", who); put("activity_type", "watched"); put("content_id", title) })
            }
        }
        openSocial("activity")
        // The app builds this line from name, activity type and content id. A row inserted seconds
        // earlier shows as "just now".
        app.waitForText("Gus Pal watched content: Dune · just now")
        // This is checked once, after the friend's line appeared, so the feed has already loaded.
        // The substring match catches "Alien" anywhere in a node's text.
        assertTrue(rule.onAllNodes(androidx.compose.ui.test.hasText("Alien", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun anAcceptedRequestJoinsTheFriendsListAndADeclinedOneLeavesTheRequests() {
        app.register(app.uniqueEmail("accepter"), "secret-pass-9")
        val ann = person("Ann Asker"); val bob = person("Bob Bother")
        friendship(ann, me, "pending")
        // The second request goes through the app's SupabaseFriendship model, so that row has the
        // serialized shape the app itself writes, next to a raw JSON row.
        runBlocking { supabase.postgrest.from("friendships").insert(SupabaseFriendship(profile_id = bob, friend_profile_id = me, status = "pending")) } // as the app sends it
        openSocial("requests")
        app.waitForTag("accept_friend_$ann"); app.click("accept_friend_$ann")
        app.waitForTag("decline_friend_$bob"); app.click("decline_friend_$bob")
        // Waiting for the decline button to vanish shows the decline was handled before the table
        // is read.
        rule.until(10_000) { rule.onAllNodes(hasTestTag("decline_friend_$bob")).fetchSemanticsNodes().isEmpty() }
        // single() also asserts there is exactly one row per requester, so accepting and declining
        // must update the row rather than add one.
        assertEquals("accepted", rows("friendships", "profile_id", ann).single().str("status"))
        assertEquals("declined", rows("friendships", "profile_id", bob).single().str("status"))
        // Only the accept is checked for a gateway event.
        rule.until(10_000) {
            social().getJSONArray("friend_events").let { a -> (0 until a.length()).any { a.getJSONObject(it).run { optString("target_id") == ann && optString("event") == "accept" } } }
        }
        // After the tab switch the accepted requester gets a message button and the declined one
        // does not.
        app.click("social_tab_friends")
        app.waitForTag("message_friend_$ann")
        assertTrue(rule.onAllNodes(hasTestTag("message_friend_$bob")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aGoogleSessionShowsOnlineBesideOthersAndSigningOutClearsIt() {
        // Writes another user's session straight into the Realtime Database under active_sessions,
        // so the online list has an entry besides this device.
        FirebaseDatabase.getInstance().getReference("active_sessions/u-olga").setValue(mapOf("uid" to "u-olga", "name" to "Olga Online", "provider" to "Google", "loginTime" to "09:00 AM"))
        app.waitForTag("welcome_sign_in"); app.click("welcome_sign_in")
        // The Google path here needs only the typed email before the button.
        app.waitForTag("login_email"); app.type("login_email", app.uniqueEmail("online")); app.click("login_google")
        app.waitForTag("referral_code_input"); rule.onNodeWithText("Skip").performClick()
        rule.until(15_000) { app.vm.currentDestination.value == AppDestination.MAIN_HUB }
        // The online entry is keyed by the Firebase uid, not the Supabase id.
        val uid = FirebaseManager.currentUser.value!!.uid
        openSocial("online")
        app.waitForTag("online_$uid")
        app.waitForText("Olga Online · Google · 09:00 AM")
        rule.runOnUiThread { app.vm.logOut() }
        // Polls the node until logOut has removed this device's session.
        rule.until(10_000) { FirebaseDatabase.getInstance().getReference("active_sessions/$uid").get().result.value == null }
        // The manager's list must drop only this device's entry and keep the other user's.
        assertTrue(FirebaseManager.activeSocialUsers.value.none { it.uid == uid } && FirebaseManager.activeSocialUsers.value.any { it.uid == "u-olga" })
    }
}
