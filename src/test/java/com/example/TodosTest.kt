package com.example

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.example.data.MainTab
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The to-dos from the settings list: a typed to-do is stored as a todos row and listed, its delete button removes the row. */
@RunWith(RobolectricTestRunner::class)
class TodosTest {
    /**
     * The outer StandIns rule is applied before the activity rule launches MainActivity.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    private fun storedNames() = runBlocking { supabase.postgrest.from("todos").select().decodeList<com.example.data.TodoItem>().map { it.name } }

    @Test
    fun aTodoIsAddedListedAndDeleted() {
        app.register(app.uniqueEmail("todos"), "secret-pass-9")
        // Switches tabs through the view model on the UI thread instead of clicking the tab.
        rule.runOnUiThread { app.vm.selectTab(MainTab.PROFILE_SETTINGS) }
        app.waitForTag("settings_todos"); app.click("settings_todos")
        app.waitForTag("todo_name"); app.type("todo_name", "Buy popcorn"); app.click("todo_add")
        // A Delete button appearing is the sign that the added to-do is listed.
        rule.until(10_000) { rule.onAllNodes(hasContentDescription("Delete")).fetchSemanticsNodes().isNotEmpty() }
        // Excluding nodes with a set-text action skips the input field, in case it still holds the
        // typed text.
        rule.onNode(hasText("Buy popcorn") and !hasSetTextAction()).assertExists()
        assertEquals(true, "Buy popcorn" in storedNames())
        // onNodeWithContentDescription needs exactly one match, so this also checks that a single
        // to-do is listed.
        rule.onNodeWithContentDescription("Delete").performClick()
        // No node may show the text, the input field included.
        rule.until(10_000) { rule.onAllNodes(hasText("Buy popcorn")).fetchSemanticsNodes().isEmpty() }
        assertEquals(false, "Buy popcorn" in storedNames())
    }
}
