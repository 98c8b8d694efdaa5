/*
 * Runs the update flow through the AppUpdateManager singleton against the version and APK set by
 * StandIns.update. checkForUpdate publishes Available on updateState, and downloadUpdate moves it
 * to ReadyToInstall with the saved file. installUpdate then starts a view intent for a content URI
 * of package-archive type, and dismissUpdate resets the state to Idle. Because the work runs in
 * the background, the test polls the shared state instead of awaiting the calls.
 */
package com.example.data

import android.content.Intent
import androidx.activity.ComponentActivity
import com.example.StandIns
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdateManagerTest {

    /**
     * Polls every 20 ms for up to 10 seconds and returns the first matching state; the failure
     * message names the last state seen.
     */
    private fun awaitState(check: (UpdateDownloadState) -> Boolean): UpdateDownloadState {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            AppUpdateManager.updateState.value.let { if (check(it)) return it }
            Thread.sleep(20)
        }
        throw AssertionError("state stayed ${AppUpdateManager.updateState.value}")
    }

    /** The update stand-in offers a newer version and its APK, as an update host would. */
    @Test
    fun newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // 200,000 bytes cycling through 251 values, so a truncated or misordered download fails
        // the contentEquals check.
        val apk = ByteArray(200_000) { (it % 251).toByte() }
        StandIns.update("""{"versionCode":99,"versionName":"9.9","description":"Fixes","isMandatory":false,"fileSize":"0.2 MB","releaseDate":"2026-01-01"}""", apk)
        try {
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            AppUpdateManager.checkForUpdate(activity, CoroutineScope(Dispatchers.IO))
            val available = awaitState { it is UpdateDownloadState.Available } as UpdateDownloadState.Available
            assertEquals(99, available.info.versionCode)

            AppUpdateManager.downloadUpdate(activity, available.info)
            val ready = awaitState { it is UpdateDownloadState.ReadyToInstall } as UpdateDownloadState.ReadyToInstall
            assertTrue(ready.apkFile.readBytes().contentEquals(apk))

            AppUpdateManager.installUpdate(activity, ready.apkFile)
            val intent = shadowOf(activity.application).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // A content scheme means the APK is handed over through a provider URI, not a raw file
            // path.
            assertEquals("content", intent.data?.scheme)
            assertEquals("application/vnd.android.package-archive", intent.type)

            AppUpdateManager.dismissUpdate()
            assertEquals(UpdateDownloadState.Idle, AppUpdateManager.updateState.value)
        } finally {
            // Runs in finally so later tests are offered no newer version even when an assertion
            // fails.
            StandIns.update("""{"versionCode":0}""")
        }
    }
}
