package com.example

import android.content.Context
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.example.data.PlayTubeDownload
import com.example.data.PlayTubeVideo
import com.example.data.SupabaseWatchHistory
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Downloads: the PlayTube download pool and its pages, the Downloads & History hub, vault downloads, offline play, the adult block. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Wraps the compose rule, so it is usable only once the activity rule has started.
     */
    private val app = AppDriver(rule)

    @After
    fun forgetSession() {
        // runCatching keeps teardown from throwing when a test ended with no session.
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    // A WAV tone of 4 s is 64 044 bytes; at 16 000 bytes a second its transfer takes 4 s.
    private fun standIn(pace: Int = 0, trialExpired: Boolean = false) = StandIns.downloads("""{"pace": $pace,
        "videos": {"vid-rain": {"seconds": 4, "trial_expired": $trialExpired}},
        "titles": [{"id": "t-rain", "title": "Rain Song", "year": "2020", "genre": "Drama", "seconds": 1,
                    "downloads": [{"resolution": "720p"}, {"resolution": "1080p", "vip_locked": true}]},
                   {"id": "t-night", "title": "Rain Nights", "genre": "Adult", "seconds": 1, "downloads": [{"resolution": "720p"}]}]}""")

    private val video = PlayTubeVideo("vid-rain", "Rain on Tin", "Calm Sounds", description = "", viewCount = "1K", duration = "0:04",
        uploadTime = "today", videoUrl = "", category = "Music")
    /**
     * A getter, so filesDir is read from the launched activity on each use, never at construction.
     */
    private val vault get() = File(rule.activity.filesDir, "secure_vault")
    /**
     * Reads the current list on every call and returns null once the entry is gone, which the
     * delete tests wait for.
     */
    private fun download(id: String = "vid-rain"): PlayTubeDownload? = app.vm.playTubeDownloads.value.find { it.videoId == id }

    private fun openHub() {
        app.click("tab_PROFILE_SETTINGS")
        app.waitForTag("settings_downloads"); app.click("settings_downloads")
        app.waitForTag("downloads_hub")
    }

    /** Registers, then starts the download of [video] as the "Start Download" sheet does. */
    private fun startVideoDownload(pace: Int = 0, trialExpired: Boolean = false) {
        standIn(pace, trialExpired)
        app.register(app.uniqueEmail("dl"), "secret-pass-9")
        // Calls the view model on the UI thread, bypassing the sheet, with 720p as the quality.
        rule.runOnUiThread { app.vm.downloadPlayTubeVideo(video, false, "720p") }
    }

    @Test
    fun aVideoDownloadGrowsInTheVaultWithProgressAndIsKept() {
        startVideoDownload(pace = 16_000)
        val file = File(vault, "swapnoflix_vid-rain.mp4")
        // A status message ending in "/s" shows that a rate is being reported while bytes arrive.
        rule.until(15_000) { download()?.let { it.status == "Downloading" && it.progress > 0f && it.statusMessage.endsWith("/s") } == true }
        // At 16 000 bytes a second, the file is still partial here: at least one byte, fewer than
        // 64 044.
        assertTrue(file.length() in 1 until 64_044)
        rule.until(40_000) { download()?.status == "Completed" }
        assertEquals(64_044L, file.length())
        assertEquals(1f, download()!!.progress)
        // An empty default turns a missing key into a failed contains check rather than a null.
        val saved = rule.activity.getSharedPreferences("playtube_downloads_pref", Context.MODE_PRIVATE).getString("playtube_real_downloads_v1", "")!!
        // The stored JSON writes each slash of the path as \/, so the path is matched in that
        // escaped form.
        assertTrue(saved.contains("\"status\":\"Completed\"") && saved.contains(file.absolutePath.replace("/", "\\/")))
    }

    @Test
    fun aDownloadIsPausedResumedAndDeletedFromTheHub() {
        startVideoDownload(pace = 16_000)
        openHub()
        app.waitForTag("download_row_vid-rain")
        rule.until(15_000) { download()?.let { it.status == "Downloading" && it.downloadedBytes > 0 } == true }
        // The same tag serves as both pause and resume; this first click pauses.
        app.click("download_pause_vid-rain")
        rule.until(10_000) { download()?.status == "Paused" }
        app.waitForText("Paused")
        // The stopped transfer writes at most the chunk it was reading: the file then stays as it is.
        var last = -1L
        // Polls every 400 ms until two reads match, e.g. 30 000, 32 000, 32 000 stops at 32 000.
        rule.until(10_000) { val now = File(vault, "swapnoflix_vid-rain.mp4").length(); (now == last).also { last = now; Thread.sleep(400) } }
        val partial = last
        assertTrue(partial in 1 until 64_044)

        // Second click on the same button resumes the paused transfer.
        app.click("download_pause_vid-rain")
        rule.until(40_000) { download()?.status == "Completed" }
        // The resume asked for the rest with a Range: the file is whole, the WAV header once at its start.
        val bytes = File(vault, "swapnoflix_vid-rain.mp4").readBytes()
        assertEquals(64_044, bytes.size)
        // ISO-8859-1 maps each byte to one char, so a second "RIFF" would show a restart from byte
        // 0 appended to the partial file.
        assertEquals("RIFF", String(bytes, 0, 4)); assertEquals(-1, String(bytes, 4, bytes.size - 4, Charsets.ISO_8859_1).indexOf("RIFF"))

        app.click("download_delete_vid-rain")
        rule.until(10_000) { download() == null }
        assertFalse(File(vault, "swapnoflix_vid-rain.mp4").exists())
        // Deleting removes the list entry, the vault file and shows this toast.
        assertEquals("Removed download", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedDownloadShowsWhyAndIsRetriedFromTheOfflinePage() {
        startVideoDownload(trialExpired = true)
        rule.until(15_000) { download()?.status == "Failed" }
        assertEquals("Your 7-day free trial on this device has expired. Upgrade to VIP to continue downloading.", download()!!.errorMessage)
        openHub()
        app.click("hub_open_offline")
        app.waitForTag("queue_item_vid-rain")
        standIn()
        // A failed item's first button is Retry (the other is its menu).
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("queue_item_vid-rain")))[0]
            .performSemanticsAction(SemanticsActions.OnClick)
        rule.until(15_000) { download()?.status == "Completed" }
        assertEquals(64_044L, File(vault, "swapnoflix_vid-rain.mp4").length())
    }

    @Test
    fun aCompletedDownloadPlaysOfflineFromItsFile() {
        startVideoDownload()
        rule.until(15_000) { download()?.status == "Completed" }
        openHub()
        app.click("hub_open_offline")
        app.waitForTag("download_play_vid-rain"); app.click("download_play_vid-rain")
        app.waitForTag("player_screen")
        // Offline play streams the vault file through a file URI, not the empty videoUrl.
        assertEquals(Uri.fromFile(File(vault, "swapnoflix_vid-rain.mp4")).toString(), app.vm.offlinePlayback.value!!.streamUrl)
    }

    @Test
    fun theHubListsDownloadsWithTheHistoryAndSwipesThemAway() {
        startVideoDownload()
        // The registered user's id becomes the profile_id of the history row, so the hub lists it.
        val userId = supabase.auth.currentUserOrNull()!!.id
        runBlocking {
            supabase.postgrest.from("watch_history").insert(buildJsonObject {
                put("id", "wh-dl"); put("profile_id", userId); put("content_id", "Night Heist"); put("progress_percent", 40.0)
            })
        }
        // Reloads history so the hub sees the row inserted straight into the backend.
        rule.runOnUiThread { app.vm.loadWatchHistoryFromSupabase() }
        rule.until(15_000) { download()?.status == "Completed" && app.vm.fullWatchHistoryList.value.isNotEmpty() }
        openHub()
        app.waitForTag("download_row_vid-rain")
        // The hub scrolls, so rows are scrolled into view before they are swiped.
        rule.onNodeWithTag("downloads_hub").performScrollToNode(hasText("Night Heist"))
        rule.onNodeWithText("Night Heist").performTouchInput { swipeLeft() }
        rule.until(10_000) {
            // Queries the backend until the swipe has deleted every history row of this user.
            runBlocking { supabase.postgrest.from("watch_history").select { filter { eq("profile_id", userId) } }.decodeList<SupabaseWatchHistory>() }.isEmpty()
        }
        rule.onNodeWithTag("downloads_hub").performScrollToNode(hasTestTag("download_row_vid-rain"))
        rule.onNodeWithTag("download_row_vid-rain").performTouchInput { swipeLeft() }
        // Swiping the download row removes both the entry and its file.
        rule.until(10_000) { download() == null }
        assertFalse(File(vault, "swapnoflix_vid-rain.mp4").exists())
    }

    /** Searches the vault catalogue from the hub and picks [quality] of "Rain Song". */
    private fun downloadRainSong(quality: String, pace: Int = 0) {
        standIn(pace)
        app.register(app.uniqueEmail("vault"), "secret-pass-9")
        openHub()
        app.type("hub_search_field", "rain"); app.click("hub_search_go")
        app.waitForTag("hub_result_t-rain")
        app.click("hub_result_t-rain")
        // The quality buttons show only after a result is picked.
        app.waitForTag("hub_quality_$quality"); app.click("hub_quality_$quality")
    }

    @Test
    fun aCatalogueTitleDownloadsIntoTheVault() {
        downloadRainSong("720p")
        rule.until(15_000) { app.vm.cloudDownloads.value["t-rain"]?.downloadStatus == "DOWNLOADED" }
        // One second of tone at 16 000 bytes a second plus the 44-byte WAV header gives 16 044
        // bytes.
        assertEquals(16_044L, File(vault, "vault_cloud_t-rain.mp4").length())
        app.waitForTag("hub_cloud_t-rain"); app.waitForText("Ready")
    }

    @Test
    fun aVipQualityIsRefusedToAUserWithoutVip() {
        downloadRainSong("1080p")
        rule.until(15_000) { app.vm.cloudDownloads.value["t-rain"]?.downloadStatus == "ERROR" }
        app.waitForText("Server HTTP error 403")
        // File.length() is 0 for a missing file too, so this holds whether the file was never made
        // or stayed empty.
        assertFalse(File(vault, "vault_cloud_t-rain.mp4").length() > 0)
    }

    @Test
    fun aVaultMoviePlaysFromItsFile() {
        downloadRainSong("720p")
        rule.until(15_000) { app.vm.cloudDownloads.value["t-rain"]?.downloadStatus == "DOWNLOADED" }
        app.waitForText("Ready")
        rule.onNode(hasContentDescription("Play") and hasAnyAncestor(hasTestTag("hub_cloud_t-rain"))).performSemanticsAction(SemanticsActions.OnClick)
        app.waitForTag("player_screen")
        // The selected movie's stream URL points at the vault file.
        assertEquals(Uri.fromFile(File(vault, "vault_cloud_t-rain.mp4")).toString(), app.vm.selectedMovie.value!!.streamUrl)
    }

    @Test
    fun aVaultDownloadPastATenthPlaysWhileItGoesOn() {
        downloadRainSong("720p", pace = 4_000)
        // At 4 000 bytes a second the 16 044 bytes take about 4 s, so the first tenth (about 1 604
        // bytes) arrives within half a second, while the status is still DOWNLOADING.
        rule.until(15_000) { app.vm.cloudDownloads.value["t-rain"]?.run { downloadStatus == "DOWNLOADING" && downloadProgress >= 0.1f } == true }
        rule.onNode(hasContentDescription("Play") and hasAnyAncestor(hasTestTag("hub_cloud_t-rain"))).performSemanticsAction(SemanticsActions.OnClick)
        app.waitForTag("player_screen")
        // Playing the partial file does not stop the transfer, which still completes.
        rule.until(15_000) { app.vm.cloudDownloads.value["t-rain"]?.downloadStatus == "DOWNLOADED" }
    }

    @Test
    fun adultTitlesCannotBeDownloaded() {
        standIn()
        app.register(app.uniqueEmail("adult"), "secret-pass-9")
        // Same video with a new id and category "Adult", so it cannot collide with vid-rain.
        rule.runOnUiThread { app.vm.downloadPlayTubeVideo(video.copy(id = "vid-x", title = "Late Show", category = "Adult"), false, "720p") }
        rule.until(10_000) { ShadowToast.getTextOfLatestToast() == "🚫 Prohibited: Adult content cannot be downloaded." }
        // The refusal happens before any entry is added to the download list.
        assertEquals(null, download("vid-x"))
        // The vault search leaves adult titles out.
        openHub()
        app.type("hub_search_field", "rain"); app.click("hub_search_go")
        app.waitForTag("hub_result_t-rain")
        // "Rain Nights" matches the search "rain" too, so its absence shows the Adult genre is
        // filtered out rather than unmatched.
        assertTrue(rule.onAllNodes(hasTestTag("hub_result_t-night")).fetchSemanticsNodes().isEmpty())
    }
}
