package com.example

import android.content.Intent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.example.data.LearningManager
import com.example.data.SupabaseCourse
import com.example.data.SupabaseCourseLecture
import com.example.data.SupabaseCourseQuiz
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Learn tab: catalogue, enrolment, classroom (lectures, progress, quiz, certificate, notes, reviews), XP and study tools. */
@RunWith(RobolectricTestRunner::class)
class LearnTest {
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    /** LearningManager is a process-wide singleton holding the previous test's Application and view-model scope: dropped too. */
    @get:Rule(order = 1)
    val freshLearning = object : org.junit.rules.ExternalResource() {
        override fun before() = LearningManager::class.java.getDeclaredField("INSTANCE").run { isAccessible = true; set(null, null) }
    }

    @get:Rule(order = 2)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    private val gateway = "http://127.0.0.1:24340"
    private val run = System.nanoTime().toString()

    @After
    fun forgetSession() {
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    private fun rows(table: String, column: String, value: String): List<JsonObject> = runBlocking {
        supabase.postgrest.from(table).select { filter { eq(column, value) } }.decodeList<JsonObject>()
    }

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    /** A published course [id] with its lectures ([lectures] id to video URL) and quiz questions in Supabase. */
    private fun course(id: String, title: String, category: String, lectures: List<Pair<String, String>>, quizzes: List<SupabaseCourseQuiz> = emptyList()) = runBlocking {
        supabase.postgrest.from("courses").insert(SupabaseCourse(id, title, description = "About $title", instructor_name = "Ada Tutor", category = category, status = "published"))
        lectures.forEachIndexed { i, (lid, url) -> supabase.postgrest.from("course_lectures").insert(SupabaseCourseLecture(lid, id, "Lesson ${i + 1} of $title", "5:00", url, i)) }
        if (quizzes.isNotEmpty()) supabase.postgrest.from("course_quizzes").insert(quizzes)
    }

    private fun openLearn() {
        app.register(app.uniqueEmail("learn"), "secret-pass-9")
        app.click("tab_CATCH_UP")
        app.waitForTag("learn_screen")
    }

    private fun reveal(list: String, tag: String) {
        app.waitForTag(list)
        rule.until(15_000) { runCatching { rule.onNodeWithTag(list).performScrollToNode(hasTestTag(tag)) }.isSuccess }
    }

    /** Opens the course's details and, enrolled, its classroom. */
    private fun openClassroom(id: String) {
        reveal("learn_screen", "course_card_$id"); app.click("course_card_$id")
        app.waitForTag("course_enroll"); app.click("course_enroll")
        app.waitForTag("course_start"); app.click("course_start")
        app.waitForTag("classroom")
    }

    @Test
    fun theCatalogueShowsCoursesByCategoryAndACardOpensItsDetails() {
        course("alg-$run", "Algebra $run", "Math $run", listOf("alg-l1-$run" to ""))
        course("kot-$run", "Kotlin $run", "Code $run", listOf("kot-l1-$run" to "", "kot-l2-$run" to ""))
        openLearn()
        reveal("learn_screen", "course_card_kot-$run"); reveal("learn_screen", "learn_categories")
        rule.onNodeWithTag("learn_categories").performScrollToNode(hasText("Code $run"))
        rule.onNodeWithText("Code $run").performClick()
        rule.until(10_000) { rule.onAllNodes(hasText("Algebra $run")).fetchSemanticsNodes().isEmpty() }
        app.click("course_card_kot-$run")
        app.waitForText("Course Details")
        rule.onNodeWithText("2. Lesson 2 of Kotlin $run (5:00)").assertExists()
    }

    @Test
    fun enrollingWritesTheEnrolmentAndTheSocialActivityAndOffersTheClassroom() {
        course("enr-$run", "Enrolment $run", "Misc", listOf("enr-l1-$run" to ""))
        openLearn()
        openClassroom("enr-$run")
        val user = app.vm.effectiveUserId
        val enrolment = rows("course_enrollments", "profile_id", user).single()
        assertEquals("enr-$run", enrolment.text("course_id"))
        assertTrue(rows("social_activities", "profile_id", user).any { it.text("activity_type") == "enrolled" && it.text("content_id") == "enr-$run" })
    }

    @Test
    fun aLectureWatchedToItsEndIsCompletedInSupabaseAndTheLastOneOffersTheCertificate() {
        StandIns.gateway(shorts = """{"shorts":[],"clips":{"end1.wav":0.2,"end2.wav":0.2}}""")
        course("end-$run", "Finishing $run", "Misc", listOf("end-l1-$run" to "$gateway/media/shorts/end1.wav", "end-l2-$run" to "$gateway/media/shorts/end2.wav"))
        openLearn()
        openClassroom("end-$run")
        rule.until(30_000) { rule.onAllNodes(hasText("1/2 lectures completed")).fetchSemanticsNodes().isNotEmpty() }
        val enrolment = rows("course_enrollments", "course_id", "end-$run").single()
        assertEquals(50.0, enrolment.text("progress_percent").toDouble(), 0.01)
        assertEquals(listOf("end-l1-$run"), rows("course_progress", "enrollment_id", enrolment.text("id")).map { it.text("lecture_id") })
        reveal("classroom", "lecture_end-l2-$run"); app.click("lecture_end-l2-$run")
        app.waitForTag("certificate_share", 30_000)
        assertEquals("true", rows("course_enrollments", "course_id", "end-$run").single().text("completed"))
        app.click("certificate_share")
        val shared = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, shared.action)
        app.click("certificate_claim")
        assertTrue(File(rule.activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "certificate_end-$run.txt").readText().contains("Finishing $run"))
    }

    @Test
    fun aQuizMarksEachAnswerRightOrWrongRecordsTheScoreAndCanBeRetaken() {
        course("quiz-$run", "Quizzing $run", "Misc", listOf("quiz-l1-$run" to ""), listOf(
            SupabaseCourseQuiz("q1-$run", "quiz-$run", "2 + 2 = ?", listOf("3", "4"), correct_option_index = 1, points_awarded = 10, sort_order = 0),
            SupabaseCourseQuiz("q2-$run", "quiz-$run", "Capital of France?", listOf("Paris", "Rome"), correct_option_index = 0, points_awarded = 10, sort_order = 1)))
        openLearn()
        openClassroom("quiz-$run")
        val taken = app.vm.learningManager.learningStats.value.quizzesTakenCount
        reveal("classroom", "quiz_start"); app.click("quiz_start")
        app.waitForText("2 + 2 = ?")
        rule.onNodeWithText("3").performClick(); app.click("quiz_check")
        app.waitForText("Incorrect"); app.click("quiz_next")
        app.waitForText("Capital of France?")
        rule.onNodeWithText("Paris").performClick(); app.click("quiz_check")
        app.waitForText("Correct!"); app.click("quiz_next")
        app.waitForText("Score: 10/20")
        assertEquals(taken + 1, app.vm.learningManager.learningStats.value.quizzesTakenCount)
        rule.onNodeWithText("Retake Exam").performClick()
        app.waitForText("2 + 2 = ?")
    }

    @Test
    fun aNoteIsKeptInTheLearningPrefsAndAReviewGoesToSupabase() {
        course("note-$run", "Noting $run", "Misc", listOf("note-l1-$run" to ""))
        openLearn()
        openClassroom("note-$run")
        reveal("classroom", "classroom_note"); app.type("classroom_note", "Remember the chain rule $run"); app.click("classroom_save_note")
        reveal("classroom", "classroom_review"); app.click("review_star_4"); app.type("classroom_review", "Clear lessons $run"); app.click("classroom_submit_review")
        rule.until(15_000) { rows("course_reviews", "course_id", "note-$run").isNotEmpty() }
        val review = rows("course_reviews", "course_id", "note-$run").single()
        assertEquals(listOf(app.vm.effectiveUserId, "Clear lessons $run", "4.0"), listOf(review.text("profile_id"), review.text("review_text"), review.text("rating")))
        assertTrue(rule.activity.getSharedPreferences("swapnoflix_learning_prefs", 0).getString("key_saved_notes_json", "")!!.contains("Remember the chain rule $run"))
        reveal("classroom", "classroom_back"); app.click("classroom_back"); app.waitForTag("details_back"); app.click("details_back")
        app.waitForTag("learn_screen")
        rule.until(15_000) { runCatching { rule.onNodeWithTag("learn_screen").performScrollToNode(hasText("Remember the chain rule $run")) }.isSuccess }
    }

    @Test
    fun aLectureBookmarkAndWatchLaterAreKeptPerCourse() {
        course("mark-$run", "Marking $run", "Misc", listOf("mark-l1-$run" to ""))
        openLearn()
        openClassroom("mark-$run")
        reveal("classroom", "lecture_bookmark_mark-l1-$run"); app.click("lecture_bookmark_mark-l1-$run")
        rule.until(10_000) { "mark-$run:mark-l1-$run" in app.vm.learningManager.bookmarkedLectureIds.value }
        rule.onNodeWithContentDescription("Bookmarked").assertExists()
        reveal("classroom", "classroom_back"); app.click("classroom_back")
        app.waitForTag("course_watch_later"); app.click("course_watch_later")
        app.waitForText("Saved to Watch Later")
        assertTrue("mark-$run" in rule.activity.getSharedPreferences("swapnoflix_learning_prefs", 0).getStringSet("key_watch_later_courses", emptySet())!!)
    }

    @Test
    fun aQuestionAddedInTheClassroomIsStoredForTheCourse() {
        course("add-$run", "Adding $run", "Misc", listOf("add-l1-$run" to ""))
        openLearn()
        openClassroom("add-$run")
        reveal("classroom", "add_quiz_submit")
        app.type("add_quiz_question", "Largest planet?"); app.type("add_quiz_options", "Mars\nJupiter"); app.click("add_quiz_submit")
        rule.until(15_000) { rows("course_quizzes", "course_id", "add-$run").isNotEmpty() }
        val q = rows("course_quizzes", "course_id", "add-$run").single()
        assertEquals(listOf("Mars", "Jupiter"), q["options"]!!.let { it as kotlinx.serialization.json.JsonArray }.map { it.jsonPrimitive.content })
        assertEquals("Largest planet?", q.text("question"))
    }
}
