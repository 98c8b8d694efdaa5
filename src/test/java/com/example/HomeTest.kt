/*
 * Drives MainActivity under Robolectric through the Home tab from end to end. Each test seeds rows
 * into Supabase tables through the shared `supabase` client, registers a fresh account through
 * AppDriver, and waits on the compose tree or on `app.vm` state until the seeded data shows. Where
 * the app is meant to write, the test then reads tables back to check the result. The per-instance
 * `tag` keeps every seeded id, slug and title unique, so table filters pick only this test's rows.
 * Rule order matters: StandIns.beforeLaunch() (order 0) must be in place before the activity rule
 * (order 1) launches MainActivity.
 */
package com.example

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.example.data.MainTab
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.Json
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

/** The Home tab: the dynamic layout from the Supabase home tables, banners, rows, details, My List, favourites, the live strip. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class HomeTest {
    /**
     * Order 0 makes this rule wrap the activity rule, so whatever it sets up exists before
     * MainActivity starts.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    /**
     * Launches MainActivity for each test; every node lookup, scroll and `until` wait goes through
     * it.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Wraps the rule so tests can register, click, type and wait by tag or text.
     */
    private val app = AppDriver(rule)
    /**
     * JUnit builds a new instance for each test method, so this value differs per test. Every id,
     * slug and title carrying it is therefore unique across tests and runs, and filters such as
     * `eq` or `like "...-$tag"` match only this test's rows.
     */
    private val tag = System.nanoTime().toString()

    @After
    fun forgetSession() {
        // `clearSession` suspends, hence `runBlocking`. Clearing it after each test lets the next
        // registration start signed out.
        runBlocking {
            // `runCatching` stops a failing sign-out from replacing the test's own result.
            runCatching { supabase.auth.clearSession() }
        }
    }

    /**
     * Each string is parsed and cast to a JsonObject, then inserted as its own request, in
     * argument order. A string that is not a JSON object fails the cast. The call returns only
     * after every insert has finished.
     */
    private fun seed(table: String, vararg rows: String) = runBlocking {
        rows.forEach { supabase.postgrest.from(table).insert(Json.parseToJsonElement(it) as JsonObject) }
    }

    /** The rows of [table] whose [column] is [value], after letting the app's queued main-thread work run. */
    private fun rows(table: String, column: String, value: String) = runBlocking {
        // One idle pass can still run ahead of the app's network writes, so callers poll this
        // inside `rule.until` rather than reading once.
        ShadowLooper.idleMainLooper()
        // Rows are filtered on the server and decoded as raw JsonObjects, so a test can read any
        // column by name.
        supabase.postgrest.from(table).select { filter { eq(column, value) } }.decodeList<JsonObject>()
    }

    /**
     * For example, rank 1, title "A" and tag "42" give id "t10-42-1" and content_id "mov_42-1".
     * Tests later rebuild the app's content id from that content_id with `UUID.nameUUIDFromBytes`.
     */
    private fun top10(rank: Int, title: String) = """{"id":"t10-$tag-$rank","content_id":"mov_$tag-$rank","rank":$rank,"title":"$title"}"""

    /** Scrolls the feed (and then the row tagged [row]) to the node showing [text]. */
    private fun reveal(text: String, row: String? = null) = rule.until(15_000) {
        // A scroll that cannot find its target throws. `runCatching` turns that into `false`, so
        // the feed is retried until it has loaded or 15 s pass.
        runCatching {
            // With a row tag, the feed is first scrolled to that row, then the row itself is
            // scrolled to a card whose content description equals [text]. Cards inside rows are
            // matched by description, not by visible text.
            row?.let { rule.onNodeWithTag("home_feed").performScrollToNode(hasTestTag(it)); rule.onNodeWithTag(it).performScrollToNode(hasContentDescription(text)) }
                ?: rule.onNodeWithTag("home_feed").performScrollToNode(hasText(text))
        }.isSuccess
    }

    /**
     * Gives the node's top edge in root coordinates, for comparing the vertical order of two
     * sections. It fails if no node, or more than one node, shows [text].
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Seeds one rank-1 top-10 item before registering, so the first layout load already holds it.
     * Its content_id is always "mov_$tag-1", which the details, My List and favourite tests rely
     * on.
     */
    private fun openTitle(title: String) {
        seed("home_top10_items", top10(1, title))
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        // The card is found in the top-10 row by content description and tapped.
        reveal(title, "home_top10"); rule.onNodeWithContentDescription(title).performClick()
        // Waiting for both the details tag and the title shows that the details opened for this
        // title and not some other one.
        app.waitForTag("movie_details"); app.waitForText(title)
    }

    @Test
    fun feedShowsCarouselTop10AndPrioritySectionsInTheirOrder() {
        seed("home_carousels", """{"id":"car-$tag","title":"Hero","slug":"hero-$tag"}""")
        // Slides are inserted in reverse sort_order, so the left-to-right check below can only
        // pass if the app orders by sort_order rather than by insert order.
        seed("home_carousel_items", """{"id":"ci2-$tag","carousel_id":"car-$tag","title":"Slide Two $tag","sort_order":2}""",
            """{"id":"ci1-$tag","carousel_id":"car-$tag","title":"Slide One $tag","sort_order":1}""")
        // Rank 2 is inserted before rank 1 for the same reason.
        seed("home_top10_items", top10(2, "Second $tag"), top10(1, "First $tag"))
        // Priority 2 is inserted before priority 1, again so that insert order cannot satisfy the
        // check.
        seed("home_priority_sections", """{"id":"ps2-$tag","title":"Later $tag","priority":2}""", """{"id":"ps1-$tag","title":"Sooner $tag","priority":1}""")
        // The only section item belongs to the priority-1 section.
        seed("home_priority_section_items", """{"id":"pi-$tag","section_id":"ps1-$tag","content_id":"mov_pi-$tag","title":"Section Pick $tag"}""")
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        app.waitForTag("home_moviebox")
        reveal("Section Pick $tag")
        reveal("Slide One $tag"); app.waitForText("Slide Two $tag")
        // Slide One (sort_order 1) must sit left of Slide Two (sort_order 2).
        assertTrue(rule.onNodeWithText("Slide One $tag").fetchSemanticsNode().boundsInRoot.left < rule.onNodeWithText("Slide Two $tag").fetchSemanticsNode().boundsInRoot.left)
        // Reads the ranked titles from the loaded layout state, not from the screen.
        val ranked = app.vm.dynamicHomeLayout.value.top10.map { it.title }
        // If the list is ["First", "Second"], the check is 0 in 0 until 1, which passes. If Second
        // were missing, `indexOf` gives -1 and the range is empty, so the check also proves that
        // both titles are present.
        assertTrue(ranked.indexOf("First $tag") in 0 until ranked.indexOf("Second $tag"))
        // Both titles must also be reachable as cards in the top-10 row itself.
        reveal("First $tag", "home_top10"); reveal("Second $tag", "home_top10")
        reveal("Later $tag")
        // A smaller top value is higher on screen, so priority 1 must render above priority 2.
        assertTrue(top("Sooner $tag") < top("Later $tag"))
    }

    @Test
    fun pullingTheFeedDownReloadsIt() {
        seed("home_top10_items", top10(1, "Old $tag"))
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        // Waits for the first load to include Old before inserting more, so Fresh can only arrive
        // through a later reload.
        rule.until(15_000) { app.vm.dynamicHomeLayout.value.top10.any { it.title == "Old $tag" } }
        seed("home_top10_items", top10(2, "Fresh $tag"))
        // The drag starts 10 px below the feed's top edge and ends at its bottom: a downward pull
        // from the top of the list.
        rule.onNodeWithTag("home_feed").performTouchInput { swipeDown(startY = top + 10f, endY = bottom) }
        rule.until(15_000) { app.vm.dynamicHomeLayout.value.top10.any { it.title == "Fresh $tag" } }
        // The reloaded item must show in the row, not just in the state.
        reveal("Fresh $tag", "home_top10")
    }

    @Test
    fun aBannerLogsItsViewAndATapOpensItsLinkAndLogsTheClick() {
        seed("ad_banners", """{"id":"ad-$tag","title":"Promo $tag","image_url":"","target_url":"promo.example/$tag"}""")
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        reveal("Promo $tag")
        // Before any tap, an impression that is not marked clicked must exist, meaning the view
        // was logged. The `!= "true"` check also accepts a row with no clicked value.
        rule.until(15_000) { rows("ad_impressions", "ad_id", "ad-$tag").any { it["clicked"]?.jsonPrimitive?.content != "true" } }
        rule.onNodeWithText("Promo $tag").performClick()
        assertEquals("https://promo.example/$tag", shadowOf(rule.activity).nextStartedActivity.dataString)
        // Either a new row or an updated one with clicked true satisfies this check.
        rule.until(15_000) { rows("ad_impressions", "ad_id", "ad-$tag").any { it["clicked"]?.jsonPrimitive?.content == "true" } }
    }

    @Test
    fun anOttPlatformTileOpensItsPlatform() {
        seed("ott_platforms", """{"id":"ott-$tag","name":"Stream $tag","bangla_name":"Stream BN","tag":"Originals","badge":"NEW","gradient_colors":["#6A1B9A","#283593"],"icon_emoji":"🎬","url":"https://ott.example/$tag"}""")
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        // The tile's text joins name and badge with " · ", so "Stream <tag>" with badge "NEW"
        // reads "Stream <tag> · NEW".
        reveal("Stream $tag · NEW")
        rule.onNodeWithText("Stream $tag · NEW").performClick()
        // This URL already has a scheme and is expected to open unchanged.
        assertEquals("https://ott.example/$tag", shadowOf(rule.activity).nextStartedActivity.dataString)
    }

    @Test
    fun aTop10TitleOpensItsDetailsAndPlayOpensThePlayerAndIsRecordedInTheHistory() {
        openTitle("Night Run $tag")
        // The account that openTitle registered; `!!` fails the test if no user is signed in.
        val userId = supabase.auth.currentUserOrNull()!!.id
        rule.onNodeWithText("Start Over").performClick()
        app.waitForTag("player_screen")
        assertEquals("Night Run $tag", app.vm.selectedMovie.value?.title)
        // The app keys content by name-based UUIDs of the feed's content_id string. Rebuilding one
        // from "mov_$tag-1" here gives the id that the app wrote.
        val contentId = UUID.nameUUIDFromBytes("mov_$tag-1".toByteArray()).toString()
        // Playback writes the history row asynchronously, so the test polls this user's history
        // until the row appears.
        rule.until(15_000) { rows("watch_history", "profile_id", userId).any { it["content_id"]?.jsonPrimitive?.content == contentId } }
        // Playing also leaves a content_items row under that UUID that holds the title.
        assertTrue(rows("content_items", "id", contentId).any { it["title"]?.jsonPrimitive?.content == "Night Run $tag" })
    }

    @Test
    fun detailsShowTheSeasonsEpisodesAndPromoBadgeOfTheTitle() {
        // Seasons, episodes and the screen config are seeded before openTitle, so they exist when
        // details first load. They share content_id "mov_$tag-1" with the top-10 item that
        // openTitle seeds.
        seed("content_seasons", """{"id":"se-$tag","content_id":"mov_$tag-1","season_number":1}""")
        seed("content_episodes", """{"id":"ep-$tag","season_id":"se-$tag","content_id":"mov_$tag-1","episode_number":1,"title":"Pilot $tag"}""")
        seed("movie_screen_configs", """{"content_id":"mov_$tag-1","promo_badge":"New $tag"}""")
        openTitle("Saga $tag")
        // Episodes render as "<number>. <title>".
        app.waitForText("Season 1"); app.waitForText("1. Pilot $tag"); app.waitForText("New $tag")
    }

    @Test
    fun aCasterTapListsThatCastersMoviesFromTheGateway() {
        StandIns.gateway()
        val harbour = """{"id":"mov_g1-$tag","title":"Harbour $tag","cast":["Ana Stone $tag"]}"""
        // At first the home list holds only Harbour, whose cast puts the name on the Home screen.
        StandIns.homeMovies("""{"movies":[$harbour]}""")
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        reveal("Ana Stone $tag")
        // A title the app's list doesn't hold yet can only come from the gateway's cast search.
        StandIns.homeMovies("""{"movies":[$harbour,{"id":"mov_g2-$tag","title":"Pier $tag","cast":["Bo Lee","ana stone $tag"]}]}""")
        // Pier lists the name in lower case, so it can only appear on the cast page if the match
        // ignores case.
        rule.onNodeWithText("Ana Stone $tag").performClick()
        reveal("Movies with Ana Stone $tag"); app.waitForText("Harbour $tag"); app.waitForText("Pier $tag")
    }

    @Test
    fun theAdultRowPlaysForVipAndOffersVipToOthers() {
        StandIns.gateway()
        // The "18+" rating places this title in the adult row.
        StandIns.homeMovies("""{"movies":[{"id":"mov_a-$tag","title":"Late Show $tag","rated":"18+"}]}""")
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        // A freshly registered account first counts as VIP. `endTrial()` then removes that, so the
        // first tap is made as a non-VIP user.
        rule.until(15_000) { app.vm.isVipUser.value }
        app.endTrial()
        reveal("Late Show $tag"); rule.onNodeWithText("Late Show $tag").performClick()
        // For a non-VIP user the tap raises the premium popup.
        rule.until(5_000) { app.vm.isPremiumPopupVisible.value }
        // No movie is selected, so details do not open.
        assertEquals(null, app.vm.selectedMovie.value)
        // State is changed on the UI thread. The popup is dismissed first so it cannot cover the
        // card for the second tap.
        rule.runOnUiThread { app.vm.dismissPremiumPopup(); app.vm.setVipSubscribed(true) }
        rule.onNodeWithText("Late Show $tag").performClick()
        // The same tap now opens details.
        app.waitForTag("movie_details")
    }

    @Test
    fun aLiveStripChannelOpensInLiveTv() {
        StandIns.gateway()
        StandIns.liveChannels("""{"source":"gateway","channels":[{"id":"h-$tag","name":"Strip $tag","category":"News","stream_url":"/live/h-$tag.m3u8"}]}""")
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        reveal("Strip $tag")
        // The first tap can land before the strip card is ready. The card is clicked again only
        // while the tab has not switched, and click failures are swallowed until LIVE_TV is
        // current.
        rule.until(15_000) {
            if (app.vm.currentTab.value != MainTab.LIVE_TV) runCatching { rule.onNodeWithText("Strip $tag").performClick() }
            app.vm.currentTab.value == MainTab.LIVE_TV
        }
        // The active channel must be the one that was tapped.
        assertEquals("Strip $tag", app.vm.activeLiveChannel.value?.name)
    }

    @Test
    fun aContinueWatchingCardResumesItsMovie() {
        StandIns.gateway()
        StandIns.homeMovies("""{"movies":[{"id":"mov_cw-$tag","title":"Halfway $tag"}]}""")
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        val userId = supabase.auth.currentUserOrNull()!!.id
        // Seeded after registration because the row needs the new user's id as profile_id.
        // content_id is the name UUID of "mov_cw-$tag", and progress is 40.
        seed("watch_history", """{"id":"wh-$tag","profile_id":"$userId","content_id":"${UUID.nameUUIDFromBytes("mov_cw-$tag".toByteArray())}","progress_percent":40}""")
        // Waits until the app's movie list holds the title that the history row points to.
        rule.until(15_000) { app.vm.moviesList.value.any { it.id == "mov_cw-$tag" } }
        // The history was seeded after the app's own load, so it is reloaded explicitly.
        rule.runOnUiThread { app.vm.loadWatchHistoryFromSupabase() }
        // The card is tagged with the history row's id, and the feed is scrolled to it until it
        // exists.
        rule.until(15_000) { runCatching { rule.onNodeWithTag("home_feed").performScrollToNode(hasTestTag("continue_watching_card_wh-$tag")) }.isSuccess }
        app.waitForText("Halfway $tag"); app.click("continue_watching_card_wh-$tag")
        app.waitForTag("movie_details")
        assertEquals("mov_cw-$tag", app.vm.selectedMovie.value?.id)
        rule.onNodeWithText("Resume VOD").assertExists() // from the card's 40 %
    }

    @Test
    fun theCataloguePagesByCategoryAndSearchesTheLoadedTitles() {
        seed("content_items", """{"id":"cf-$tag","kind":"movie","title":"AA Film $tag","slug":"cf-$tag"}""",
            """{"id":"cs-$tag","kind":"series","title":"AA Show $tag","slug":"cs-$tag"}""")
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        app.click("home_catalogue")
        // Catalogue tags encode kind and title, as catalogue_movie_<title> or
        // catalogue_series_<title>.
        app.waitForTag("catalogue_movie_AA Film $tag"); app.waitForTag("catalogue_series_AA Show $tag")
        app.click("catalogue_category_TV Shows")
        // The TV Shows category removes the movie card from the tree while the series card stays.
        rule.until(5_000) { rule.onAllNodes(hasTestTag("catalogue_movie_AA Film $tag")).fetchSemanticsNodes().isEmpty() }
        app.waitForTag("catalogue_series_AA Show $tag")
        // Typing "aa film" in lower case must still find "AA Film", so the search ignores case.
        app.type("catalogue_search", "aa film $tag")
        app.waitForTag("catalogue_search_AA Film $tag")
        // The catalogue is closed before the rows are deleted.
        app.click("tab_HOME"); app.waitForTag("home_catalogue") // the Home tab leaves the catalogue
        // The pattern "c%-$tag" matches both "cf-$tag" and "cs-$tag", which removes this test's
        // rows so other catalogue tests do not see them.
        runBlocking { supabase.postgrest.from("content_items").delete { filter { like("slug", "c%-$tag") } } }
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp") // a short screen, so that the list can scroll far down
    fun theCatalogueCategoryRowHidesWhileTheListScrollsDown() {
        // Sixty movie rows (ids sn0-$tag to sn59-$tag) are inserted in one call through the spread
        // operator.
        seed("content_items", *Array(60) { """{"id":"sn$it-$tag","kind":"movie","title":"AB Film $it $tag","slug":"sn$it-$tag"}""" })
        app.register(app.uniqueEmail("home"), "secret-pass-9")
        app.click("home_catalogue"); app.waitForTag("catalogue_category_All")
        // Retried until enough items have loaded for index 45 to exist.
        rule.until(15_000) { runCatching { rule.onNodeWithTag("catalogue_list").performScrollToIndex(45) }.isSuccess }
        // Once the list has scrolled far down, the category row leaves the tree.
        rule.until(5_000) { rule.onAllNodes(hasTestTag("catalogue_category_All")).fetchSemanticsNodes().isEmpty() }
        // Scrolling back to the top must bring the category row back.
        rule.onNodeWithTag("catalogue_list").performScrollToIndex(0)
        app.waitForTag("catalogue_category_All")
        // "sn%-$tag" removes all sixty rows.
        runBlocking { supabase.postgrest.from("content_items").delete { filter { like("slug", "sn%-$tag") } } }
    }

    @Test
    fun myListAddsAndRemovesTheWatchlistRow() {
        openTitle("Keep $tag")
        val userId = supabase.auth.currentUserOrNull()!!.id
        // The watchlist keeps the feed's content_id string as media_id, not the UUID used by
        // favourites and history.
        app.click("details_my_list")
        rule.until(15_000) { rows("watchlist", "user_id", userId).any { it["media_id"]?.jsonPrimitive?.content == "mov_$tag-1" } }
        // The button label flips once the title is in the list.
        app.waitForText("Remove from My List")
        // Clearing the selection closes details, so the Home controls can be reached again.
        rule.runOnUiThread { app.vm.selectMovie(null) }
        app.click("home_my_list"); app.waitForTag("my_list_dialog")
        // The title also appears outside the dialog, so the match is limited to nodes inside the
        // dialog.
        rule.onNode(hasText("Keep $tag") and hasAnyAncestor(hasTestTag("my_list_dialog"))).performClick()
        app.waitForTag("movie_details")
        rule.runOnUiThread { app.vm.selectMovie(null) }
        // The Remove control in the dialog deletes the watchlist row.
        app.click("home_my_list"); rule.onNodeWithContentDescription("Remove").performClick()
        rule.until(15_000) { rows("watchlist", "user_id", userId).isEmpty() }
    }

    @Test
    fun theHeartStoresTheFavouriteItsTitleAndTheActivityAndTheCatalogueKeepsIt() {
        openTitle("AA Loved $tag")
        val userId = supabase.auth.currentUserOrNull()!!.id
        val contentId = UUID.nameUUIDFromBytes("mov_$tag-1".toByteArray()).toString()
        app.click("details_favorite")
        // Favourites are keyed by the UUID, not by the feed string.
        rule.until(15_000) { rows("favorites", "profile_id", userId).any { it["content_id"]?.jsonPrimitive?.content == contentId } }
        // Favouriting also writes a content_items row with the title under that UUID.
        assertTrue(rows("content_items", "id", contentId).any { it["title"]?.jsonPrimitive?.content == "AA Loved $tag" })
        // A "liked" social activity is logged for this user.
        rule.until(15_000) { rows("social_activities", "profile_id", userId).any { it["activity_type"]?.jsonPrimitive?.content == "liked" } }
        // A second tap on the heart removes the favourite.
        app.click("details_favorite")
        rule.until(15_000) { rows("favorites", "profile_id", userId).isEmpty() }
        // Details are closed before the catalogue is opened.
        rule.runOnUiThread { app.vm.selectMovie(null) }
        app.click("home_catalogue"); app.waitForTag("catalogue_movie_AA Loved $tag") // the app's own content_items row reads as a movie
    }
}
