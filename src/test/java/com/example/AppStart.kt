package com.example

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): brings up the stand-ins, launches MainActivity
 * as Android would, prints the texts on the screen once the welcome screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        StandIns.tvLinkGateway()
        StandIns.payment()
        StandIns.m3uHosts(emptyMap())
        StandIns.videoApi("""{"instances":{"invidious-1":{},"invidious-2":{},"invidious-3":{}},"piped":["piped-1","piped-2"],"videos":[]}""") // PlayTube
        StandIns.playerMedia("{}")
        StandIns.liveKitPage() // co-watch call page
        rule.until(15_000) { rule.onAllNodes(hasTestTag("welcome_sign_in")).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.forEach { println("screen: ${it.text}") }
        val png = File("target/start.png")
        png.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }
}
