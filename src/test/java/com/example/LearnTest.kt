/*
 * Drives MainActivity's Learn screen, reached through the tab_CATCH_UP tab, under Robolectric.
 * Tests insert courses, lectures, quizzes, materials and study PDFs through the shared `supabase`
 * client using the app's own data classes, then register a fresh account. openClassroom walks a
 * course card through enrolment into the classroom. Checks then read the screen, learningManager
 * state, the learning shared preferences, files in cache or Downloads, and rows read back from
 * Supabase. StandIns calls set up what the local endpoints return before the steps that use them,
 * and `run` keeps every id and title unique to its test.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.example.data.SupabaseCourse
import com.example.data.SupabaseCourseLecture
import com.example.data.StudyMaterialPdf
import com.example.data.SupabaseCourseMaterial
import com.example.data.SupabaseCourseQuiz
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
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
    /**
     * Wraps the activity rule, so its setup is in place before MainActivity launches.
     */
    @get:Rule(order = 0)
    val standIns = StandIns.beforeLaunch()

    /**
     * Launches MainActivity for each test and is the handle for every lookup, scroll and wait.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)
    /**
     * Base URL for lecture media and caption links written into lecture and material rows.
     */
    private val gateway = "http://127.0.0.1:24340"
    /**
     * A new value for each test instance, appended to every id, title and category so that filters
     * and node lookups match only this test's data.
     */
    private val run = System.nanoTime().toString()

    @After
    fun forgetSession() {
        // Clears the shared client's session after each test. `runCatching` keeps a failure here
        // from masking the test's result.
        runBlocking { runCatching { supabase.auth.clearSession() } }
    }

    /**
     * Returns a column's content as text, so numbers come back as strings such as "5.0". A missing
     * key throws and fails the test.
     */
    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    /** A published course [id] with its lectures ([lectures] id to video URL) and quiz questions in Supabase. */
    private fun course(id: String, title: String, category: String, lectures: List<Pair<String, String>>, quizzes: List<SupabaseCourseQuiz> = emptyList()) = runBlocking {
        // Only the published status is used, so every seeded course should be listed in the
        // catalogue.
        supabase.postgrest.from("courses").insert(SupabaseCourse(id, title, description = "About $title", instructor_name = "Ada Tutor", category = category, status = "published"))
        // Each pair becomes a lecture titled "Lesson n of <title>" with duration "5:00" and a
        // zero-based sort index. For example, the second pair gets "Lesson 2 of <title>" and index
        // 1.
        lectures.forEachIndexed { i, (lid, url) -> supabase.postgrest.from("course_lectures").insert(SupabaseCourseLecture(lid, id, "Lesson ${i + 1} of $title", "5:00", url, i)) }
        // All quiz questions go in one insert; the insert is skipped when there are none.
        if (quizzes.isNotEmpty()) supabase.postgrest.from("course_quizzes").insert(quizzes)
    }

    private fun openLearn() {
        app.register(app.uniqueEmail("learn"), "secret-pass-9")
        // tab_CATCH_UP is the tab tag that leads to learn_screen.
        app.click("tab_CATCH_UP")
        app.waitForTag("learn_screen")
    }

    private fun reveal(list: String, tag: String) {
        app.waitForTag(list)
        // The list fills asynchronously, and a scroll that misses its target throws, so it is
        // retried for up to 15 s.
        rule.until(15_000) { runCatching { rule.onNodeWithTag(list).performScrollToNode(hasTestTag(tag)) }.isSuccess }
    }

    /** Opens the course's details and, enrolled, its classroom. */
    private fun openClassroom(id: String) {
        // Each step waits for the next screen's tag because screens change asynchronously. The
        // course must not be enrolled yet, or course_enroll would not appear.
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
        // Scrolling to the Kotlin card first ensures the courses have loaded, so the category row
        // includes "Code $run".
        reveal("learn_screen", "course_card_kot-$run"); reveal("learn_screen", "learn_categories")
        rule.onNodeWithTag("learn_categories").performScrollToNode(hasText("Code $run"))
        rule.onNodeWithText("Code $run").performClick()
        // Algebra belongs to another category, so it disappears once "Code $run" is selected.
        rule.until(10_000) { rule.onAllNodes(hasText("Algebra $run")).fetchSemanticsNodes().isEmpty() }
        reveal("learn_screen", "course_card_kot-$run"); app.click("course_card_kot-$run")
        app.waitForText("Course Details")
        // Lectures list as "<index + 1>. <title> (<duration>)".
        rule.onNodeWithText("2. Lesson 2 of Kotlin $run (5:00)").assertExists()
    }

    @Test
    fun enrollingWritesTheEnrolmentAndTheSocialActivityAndOffersTheClassroom() {
        course("enr-$run", "Enrolment $run", "Misc", listOf("enr-l1-$run" to ""))
        openLearn()
        openClassroom("enr-$run")
        val user = app.vm.effectiveUserId
        // `single()` requires exactly one enrolment for this fresh user.
        val enrolment = rows("course_enrollments", "profile_id", user).single()
        assertEquals("enr-$run", enrolment.text("course_id"))
        // Enrolling also logs an "enrolled" activity whose content_id is the course id.
        assertTrue(rows("social_activities", "profile_id", user).any { it.text("activity_type") == "enrolled" && it.text("content_id") == "enr-$run" })
    }

    @Test
    fun aLectureWatchedToItsEndIsCompletedInSupabaseAndTheLastOneOffersTheCertificate() {
        // Serves the two lecture clips named in the lecture URLs, so each can play through within
        // the waits below.
        StandIns.gateway(shorts = """{"shorts":[],"clips":{"end1.wav":0.2,"end2.wav":0.2}}""")
        course("end-$run", "Finishing $run", "Misc", listOf("end-l1-$run" to "$gateway/media/shorts/end1.wav", "end-l2-$run" to "$gateway/media/shorts/end2.wav"))
        openLearn()
        openClassroom("end-$run")
        // Finishing the first clip should mark one of two lectures complete.
        rule.until(30_000) { rule.onAllNodes(hasText("1/2 lectures completed")).fetchSemanticsNodes().isNotEmpty() }
        val enrolment = rows("course_enrollments", "course_id", "end-$run").single()
        // One of two lectures gives a progress of 50.0, with a tolerance of 0.01.
        assertEquals(50.0, enrolment.text("progress_percent").toDouble(), 0.01)
        // Exactly one progress row, tied to the enrolment's id, names the first lecture.
        assertEquals(listOf("end-l1-$run"), rows("course_progress", "enrollment_id", enrolment.text("id")).map { it.text("lecture_id") })
        // Choosing the last lecture plays it, and finishing it should complete the course and show
        // the certificate.
        reveal("classroom", "lecture_end-l2-$run"); app.click("lecture_end-l2-$run")
        app.waitForTag("certificate_share", 30_000)
        // The completed flag is written asynchronously, so the test polls until it reads true.
        rule.until(15_000) { rows("course_enrollments", "course_id", "end-$run").single()["completed"]?.jsonPrimitive?.content == "true" }
        app.click("certificate_share")
        // The share intent is read from the application's shadow, and it must be a chooser.
        val shared = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, shared.action)
        app.click("certificate_claim")
        // Claiming writes certificate_<courseId>.txt into the app's external Downloads directory,
        // and the file holds the course title.
        assertTrue(File(rule.activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "certificate_end-$run.txt").readText().contains("Finishing $run"))
    }

    @Test
    fun aQuizMarksEachAnswerRightOrWrongRecordsTheScoreAndCanBeRetaken() {
        // Q1's correct option is index 1 ("4") and Q2's is index 0 ("Paris"). Each is worth 10
        // points, and sort_order fixes the order in which they are asked.
        course("quiz-$run", "Quizzing $run", "Misc", listOf("quiz-l1-$run" to ""), listOf(
            SupabaseCourseQuiz("q1-$run", "quiz-$run", "2 + 2 = ?", listOf("3", "4"), correct_option_index = 1, points_awarded = 10, sort_order = 0),
            SupabaseCourseQuiz("q2-$run", "quiz-$run", "Capital of France?", listOf("Paris", "Rome"), correct_option_index = 0, points_awarded = 10, sort_order = 1)))
        openLearn()
        openClassroom("quiz-$run")
        // Takes a baseline first, because the stats may already hold earlier counts.
        val taken = app.vm.learningManager.learningStats.value.quizzesTakenCount
        reveal("classroom", "quiz_start"); app.click("quiz_start")
        app.waitForText("2 + 2 = ?")
        // Choosing "3" is wrong.
        rule.onNodeWithText("3").performClick(); app.click("quiz_check")
        app.waitForText("Incorrect"); app.click("quiz_next")
        app.waitForText("Capital of France?")
        rule.onNodeWithText("Paris").performClick(); app.click("quiz_check")
        app.waitForText("Correct!"); app.click("quiz_next")
        // One correct answer out of two gives 10/20.
        app.waitForText("Score: 10/20")
        // A finished quiz adds exactly one to the taken count.
        assertEquals(taken + 1, app.vm.learningManager.learningStats.value.quizzesTakenCount)
        rule.onNodeWithText("Retake Exam").performClick()
        // A retake restarts at the first question.
        app.waitForText("2 + 2 = ?")
    }

    @Test
    fun aNoteIsKeptInTheLearningPrefsAndAReviewGoesToSupabase() {
        course("note-$run", "Noting $run", "Misc", listOf("note-l1-$run" to ""))
        openLearn()
        openClassroom("note-$run")
        // The note is stored locally; the check follows after the review.
        reveal("classroom", "classroom_note"); app.type("classroom_note", "Remember the chain rule $run"); app.click("classroom_save_note")
        // Sets five stars before typing and submitting the review.
        reveal("classroom", "classroom_review"); app.click("review_star_5"); app.type("classroom_review", "Clear lessons $run"); app.click("classroom_submit_review")
        rule.until(15_000) { rows("course_reviews", "course_id", "note-$run").isNotEmpty() }
        val review = rows("course_reviews", "course_id", "note-$run").single()
        // The rating column comes back as the text "5.0".
        assertEquals(listOf(app.vm.effectiveUserId, "Clear lessons $run", "5.0"), listOf(review.text("profile_id"), review.text("review_text"), review.text("rating")))
        // Notes are kept as JSON under key_saved_notes_json in the learning prefs.
        assertTrue(rule.activity.getSharedPreferences("swapnoflix_learning_prefs", 0).getString("key_saved_notes_json", "")!!.contains("Remember the chain rule $run"))
        // Backs out through the classroom and then the details to the learn screen.
        reveal("classroom", "classroom_back"); app.click("classroom_back"); app.waitForTag("details_back"); app.click("details_back")
        app.waitForTag("learn_screen")
        // The saved note must be listed on the learn screen.
        rule.until(15_000) { runCatching { rule.onNodeWithTag("learn_screen").performScrollToNode(hasText("Remember the chain rule $run")) }.isSuccess }
    }

    @Test
    fun aLectureBookmarkAndWatchLaterAreKeptPerCourse() {
        course("mark-$run", "Marking $run", "Misc", listOf("mark-l1-$run" to ""))
        openLearn()
        openClassroom("mark-$run")
        reveal("classroom", "lecture_bookmark_mark-l1-$run"); app.click("lecture_bookmark_mark-l1-$run")
        // Bookmarks are keyed as "<courseId>:<lectureId>".
        rule.until(10_000) { "mark-$run:mark-l1-$run" in app.vm.learningManager.bookmarkedLectureIds.value }
        rule.onNodeWithContentDescription("Bookmarked").assertExists()
        reveal("classroom", "classroom_back"); app.click("classroom_back")
        // Watch Later lives on the course details screen, not in the classroom.
        app.waitForTag("course_watch_later"); app.click("course_watch_later")
        app.waitForText("Saved to Watch Later")
        // Watch Later keeps course ids in a string set in the learning prefs.
        assertTrue("mark-$run" in rule.activity.getSharedPreferences("swapnoflix_learning_prefs", 0).getStringSet("key_watch_later_courses", emptySet())!!)
    }

    @Test
    fun aQuestionAddedInTheClassroomIsStoredForTheCourse() {
        course("add-$run", "Adding $run", "Misc", listOf("add-l1-$run" to ""))
        openLearn()
        openClassroom("add-$run")
        reveal("classroom", "add_quiz_submit")
        // Options are typed one per line, so "Mars\nJupiter" should be stored as ["Mars",
        // "Jupiter"].
        app.type("add_quiz_question", "Largest planet?"); app.type("add_quiz_options", "Mars\nJupiter"); app.click("add_quiz_submit")
        rule.until(15_000) { rows("course_quizzes", "course_id", "add-$run").isNotEmpty() }
        val q = rows("course_quizzes", "course_id", "add-$run").single()
        // The options column is a JSON array, read item by item.
        assertEquals(listOf("Mars", "Jupiter"), q["options"]!!.let { it as kotlinx.serialization.json.JsonArray }.map { it.jsonPrimitive.content })
        assertEquals("Largest planet?", q.text("question"))
    }

    @Test
    fun choosingALectureMakesItTheOnePlaying() {
        course("pick-$run", "Picking $run", "Misc", listOf("pick-l1-$run" to "", "pick-l2-$run" to ""))
        openLearn()
        openClassroom("pick-$run")
        reveal("classroom", "lecture_pick-l2-$run"); app.click("lecture_pick-l2-$run")
        reveal("classroom", "classroom_lecture_title")
        // The label shown while playing uses the lecture's 1-based position.
        app.waitForText("Playing Lesson 2: Lesson 2 of Picking $run")
        // The title node must name the second lecture.
        rule.onNodeWithTag("classroom_lecture_title").assertTextEquals("Lesson 2 of Picking $run")
    }

    @Test
    fun withCcOnTheLecturesVttCaptionShowsWhileItPlays() {
        // Serves one clip and a VTT file with a single cue holding the caption text.
        StandIns.playerMedia("""{"clips":{"cc.wav":20},"captions":{"cc.vtt":[[0,20,"Caption of $run"]]}}""")
        course("cc-$run", "Captions $run", "Misc", listOf("cc-l1-$run" to "http://127.0.0.1:24420/media/cc.wav"))
        // A material of type "VTT" attached to the lecture supplies its captions.
        runBlocking { supabase.postgrest.from("course_materials").insert(SupabaseCourseMaterial("cc-$run", "cc-$run", "cc-l1-$run", "Captions", "http://127.0.0.1:24420/captions/cc.vtt", "VTT")) }
        openLearn()
        openClassroom("cc-$run")
        app.click("classroom_cc")
        // The caption is expected only after CC has been turned on and playback has reached the
        // cue.
        app.waitForText("Caption of $run", 30_000)
    }

    @Test
    fun theAcademySyncUnlocksTheBadgesMetAndRanksTheLearnerUnderTheAccount() {
        // The first badge needs 0 XP, which any learner meets. The second needs 100000 XP, which a
        // new account does not have.
        StandIns.academy("""[{"id":"first-$run","title":"First Steps","requirementType":"xp","requirementValue":0,"xpReward":50},
            {"id":"far-$run","title":"Far Away","requirementType":"xp","requirementValue":100000,"xpReward":50}]""")
        openLearn()
        reveal("learn_screen", "badge_far-$run")
        app.waitForText("Unlocked: First Steps"); app.waitForText("Locked: Far Away")
        // The ranking should list the learner's own entry, marked "(You)".
        rule.until(15_000) { runCatching { rule.onNodeWithTag("learn_screen").performScrollToNode(hasText("Rita Reader (You)")) }.isSuccess }
        // A lambda, so each poll below fetches the badge list for this profile afresh.
        val badges = { org.json.JSONObject(java.net.URL("http://127.0.0.1:24400/api/academy/badges?profile_id=${app.vm.effectiveUserId}").readText()).getJSONArray("badges") }
        // The badge the learner met must read as unlocked on the server.
        rule.until(15_000) { badges().let { b -> (0 until b.length()).any { b.getJSONObject(it).run { optString("id") == "first-$run" && optBoolean("isUnlocked") } } } }
    }

    @Test
    fun theStudyToolsTranslateThroughTheAiGatewayAndKeepA7DayPlan() {
        StandIns.aiChat("{}")
        openLearn()
        reveal("learn_screen", "tools_input"); app.type("tools_input", "Photosynthesis $run")
        app.click("tools_translate")
        // With an empty JSON reply, the test waits until the active translation text holds the
        // request wording.
        rule.until(30_000) { app.vm.learningManager.activeAiTranslation.value.contains("Translate this lesson text") }
        app.click("tools_plan")
        // The study plan covers seven days and ends with the final review.
        app.waitForText("Day 7: Final curriculum review")
        // Plans are saved as JSON under key_study_plans_json and include the typed topic.
        rule.until(10_000) { rule.activity.getSharedPreferences("swapnoflix_learning_prefs", 0).getString("key_study_plans_json", "")!!.contains("Photosynthesis $run") }
    }

    /**
     * A small PDF as bytes. Downloads and cache files are compared against it byte for byte.
     */
    private val pdf = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n" +
        "3 0 obj<</Type/Page/MediaBox[0 0 200 200]/Parent 2 0 R>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").toByteArray()

    /** [bytes] as [name] in the Storage stand-in's study-materials bucket; its public URL. */
    private fun stored(name: String, bytes: ByteArray): String = runBlocking {
        // With `upsert`, uploading under an existing name replaces the object; the call returns
        // that object's public URL.
        supabase.storage.from("study-materials").run { upload(name, bytes) { upsert = true }; publicUrl(name) }
    }

    /** Waits until the Study PDF list can scroll to [text] (a reload moves its last items down). */
    private fun revealText(text: String) =
        rule.until(30_000) { runCatching { rule.onNodeWithTag("study_pdfs").performScrollToNode(hasText(text)) }.isSuccess }

    /**
     * Rows are decoded straight into StudyMaterialPdf, so fields are read by property.
     */
    private fun studyRows(title: String) = runBlocking {
        supabase.postgrest.from("study_materials").select { filter { eq("title", title) } }.decodeList<StudyMaterialPdf>()
    }

    @Test
    fun aLecturePdfOpensInTheReaderAndATranscriptInItsModal() {
        course("mat-$run", "Materials $run", "Misc", listOf("mat-l1-$run" to ""))
        val url = stored("notes-$run.pdf", pdf)
        // Attaches one PDF material, whose URL comes from the upload, and one VTT material to the
        // same lecture.
        runBlocking { supabase.postgrest.from("course_materials").insert(listOf(
            SupabaseCourseMaterial("pdf-$run", "mat-$run", "mat-l1-$run", "Chapter notes", url, "PDF Notes"),
            SupabaseCourseMaterial("vtt-$run", "mat-$run", "mat-l1-$run", "Lesson captions", "$gateway/captions/mat.vtt", "VTT"))) }
        openLearn()
        openClassroom("mat-$run")
        reveal("classroom", "material_vtt-$run"); app.click("material_vtt-$run")
        // A VTT material opens a modal rather than the reader.
        app.waitForText("Full synchronized subtitles and lecture notes for: Lesson captions")
        rule.onNodeWithText("Close").performClick()
        reveal("classroom", "material_pdf-$run"); app.click("material_pdf-$run")
        app.waitForTag("pdf_pages", 30_000)
        // Opening the PDF caches an identical copy under cacheDir/pdf_notes_cache.
        assertTrue(File(rule.activity.cacheDir, "pdf_notes_cache").listFiles()!!.any { it.readBytes().contentEquals(pdf) })
    }

    @Test
    fun classPdfsFilterByClassAndSubjectOpenInTheReaderAndDownload() {
        val url = stored("class-$run.pdf", pdf)
        runBlocking { supabase.postgrest.from("study_materials").insert(listOf(
            StudyMaterialPdf("bio-$run", 91, "Biology", "Cells $run", file_url = url),
            StudyMaterialPdf("phy-$run", 91, "Physics", "Motion $run", file_url = url),
            StudyMaterialPdf("che-$run", 92, "Chemistry", "Atoms $run", file_url = url))) }
        openLearn()
        app.click("learn_study_pdfs")
        // Waits for the class 92 item as well, so its later disappearance can only come from the
        // class filter.
        reveal("study_pdfs", "study_pdf_che-$run")
        reveal("study_pdfs", "study_class_91"); app.click("study_class_91")
        // Class 91 hides the class 92 title.
        rule.until(10_000) { rule.onAllNodes(hasText("Atoms $run")).fetchSemanticsNodes().isEmpty() }
        reveal("study_pdfs", "study_subjects"); rule.onNodeWithTag("study_subjects").performScrollToNode(hasText("Physics")); rule.onNodeWithText("Physics").performClick()
        // The Physics filter hides Biology within class 91.
        rule.until(10_000) { rule.onAllNodes(hasText("Cells $run")).fetchSemanticsNodes().isEmpty() }
        reveal("study_pdfs", "study_download_phy-$run"); app.click("study_download_phy-$run")
        // Downloads are named after the title with ".pdf" added, in the external Downloads
        // directory.
        val saved = File(rule.activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "Motion $run.pdf")
        // Polls until the saved file exists and holds the same bytes.
        rule.until(15_000) { saved.exists() && saved.readBytes().contentEquals(pdf) }
        app.click("study_read_phy-$run")
        app.waitForTag("pdf_pages", 30_000)
        // The reader header joins class and title with " • ".
        app.waitForText("Class 91 • Motion $run")
    }

    @Test
    fun anUploadedClassPdfIsListedAndCanBeDeleted() {
        openLearn()
        app.click("learn_study_pdfs")
        reveal("study_pdfs", "study_upload")
        app.type("study_upload_title", "Upload $run"); app.type("study_upload_subject", "Maths"); app.type("study_upload_class", "93")
        val picked = Uri.parse("content://stand-in.files/upload-$run.pdf")
        // The picker's content URI is registered with the PDF bytes, so the app can read the
        // chosen file.
        shadowOf(rule.activity.contentResolver).registerInputStream(picked, pdf.inputStream())
        app.click("study_upload")
        // The upload opens a picker that Robolectric records. The test answers it with RESULT_OK
        // and the registered URI.
        shadowOf(rule.activity).receiveResult(shadowOf(rule.activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        revealText("Saved Class 93 PDF material!")
        val row = studyRows("Upload $run").single()
        // The typed class "93" is stored as the number 93.
        assertEquals(listOf<Any>(93, "Maths"), listOf<Any>(row.class_level, row.subject))
        // The object path is what follows "/study-materials/" in the public URL, and the stored
        // bytes must equal the picked file.
        assertTrue(runBlocking { supabase.storage.from("study-materials").downloadPublic(row.file_url.substringAfter("/study-materials/")) }.contentEquals(pdf))
        reveal("study_pdfs", "study_delete_${row.id}"); app.click("study_delete_${row.id}")
        revealText("Deleted Upload $run")
        // Deleting removes the study_materials row.
        assertTrue(studyRows("Upload $run").isEmpty())
    }

    @Test
    fun aPdfHostAnsweringWithoutAPdfShowsTheTrialMessageAndKeepsNoFile() {
        // The stored "PDF" is a JSON body rather than a PDF document.
        val url = stored("locked-$run.pdf", """{"detail":"TRIAL_EXPIRED"}""".toByteArray())
        runBlocking { supabase.postgrest.from("study_materials").insert(StudyMaterialPdf("lock-$run", 94, "History", "Locked $run", file_url = url)) }
        openLearn()
        app.click("learn_study_pdfs")
        reveal("study_pdfs", "study_read_lock-$run"); app.click("study_read_lock-$run")
        app.waitForText("PDF trial expired or upgrade required", 30_000)
        // `orEmpty` covers a cache directory that was never created. No cached file may contain
        // the JSON body.
        assertTrue(File(rule.activity.cacheDir, "pdf_notes_cache").listFiles().orEmpty().none { it.readText().contains("TRIAL_EXPIRED") })
    }
}
