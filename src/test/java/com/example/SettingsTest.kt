package com.example

import android.content.Context
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDestination
import com.example.data.MainTab
import com.example.data.PREFS_NAME
import com.example.data.StreamingViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings tab's theme switch, kept across a restart. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun themeSwitchGoesLightAndStaysLightAfterARestart() {
        val vm = ViewModelProvider(rule.activity)[StreamingViewModel::class.java]
        assertTrue(vm.isDarkMode.value)
        rule.runOnUiThread { vm.navigateTo(AppDestination.MAIN_HUB); vm.selectTab(MainTab.PROFILE_SETTINGS) }
        rule.waitUntil(10_000) { rule.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.waitUntil(5_000) { !vm.isDarkMode.value }
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("is_dark_mode", true))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { assertFalse(ViewModelProvider(it)[StreamingViewModel::class.java].isDarkMode.value) }
        }
    }
}
