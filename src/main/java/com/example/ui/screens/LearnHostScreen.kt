/*
 * LearnScreen shows one view per composition, chosen from remembered state in this order:
 * classroom, study PDFs, course details, PDF reader, and otherwise the catalogue list. Picking a
 * course sets selectedCourseForDetails. Starting one sets activeClassroomCourseId, which opens
 * CourseClassroom once that id matches a loaded course. Courses, enrolments, progress, bookmarks,
 * notes and badges arrive as StateFlows from StreamingViewModel and its learningManager, so
 * whatever the buttons change flows back and recomposes the views. CourseClassroom builds an
 * ExoPlayer per lecture and keeps quiz, note, review and caption state locally, while
 * AddQuizQuestion and StudyTools pass their input to data functions and the manager.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.data.CoursePersonalNote
import com.example.data.EduCourse
import com.example.data.LeaderboardUser
import com.example.data.OwlExpression
import com.example.data.PersonalLibraryFilter
import com.example.data.StreamingViewModel
import com.example.data.addCourseQuizQuestion
import com.example.data.addCourseReview
import com.example.data.enrollInCourseInSupabase
import com.example.data.loadCourseProgressFromSupabase
import com.example.data.QuizQuestion
import com.example.ui.theme.AppColors
import com.example.ui.theme.LocalAppColors
import android.util.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Learn tab: the course catalogue with its category chips, a course's details (enrol, start learning, watch later),
 * the classroom, the learner's XP, badges and leaderboard, saved notes and the AI study tools.
 */
@Composable
fun LearnScreen(viewModel: StreamingViewModel) {
    val colors = LocalAppColors.current
    val courses by viewModel.eduCourses.collectAsState()
    // Holds the id of the course whose classroom is open, with null meaning no classroom. The
    // classroom opens only when this id matches a course in the loaded list.
    val activeClassroomCourseId = remember { mutableStateOf<String?>(null) }
    val selectedCourseForDetails = remember { mutableStateOf<EduCourse?>(null) }
    // "All" stands for no category filter. The category list, the shown courses and the
    // empty-state button all test or restore this exact string.
    val selectedCategory = remember { mutableStateOf("All") }
    val showStudyPdfs = remember { mutableStateOf(false) }
    // Keyed on Unit, so the course load and leaderboard refresh run once each time LearnScreen
    // enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadCoursesFromSupabase()
        viewModel.learningManager.refreshLeaderboard()
    }
    // The classroom course is looked up in the current list on every composition, so it reflects
    // reloaded data. If the id matches no loaded course, the screen falls through to the other
    // views.
    val classroomCourse = courses.firstOrNull { it.id == activeClassroomCourseId.value }
    val details = selectedCourseForDetails.value
    // The early returns make the views exclusive. When several are set, the classroom wins over
    // study PDFs, study PDFs win over details, and details win over the list.
    if (classroomCourse != null) {
        CourseClassroom(viewModel, classroomCourse, onBack = { activeClassroomCourseId.value = null })
        return
    }
    if (showStudyPdfs.value) {
        StudyPdfsScreen(viewModel, onBack = { showStudyPdfs.value = false })
        return
    }
    if (details != null) {
        // Re-reads the course by id from the live list so reloaded lectures and ratings show. If
        // the course is no longer listed, it falls back to the copy saved when it was tapped.
        CourseDetails(viewModel, courses.firstOrNull { it.id == details.id } ?: details, activeClassroomCourseId, onBack = { selectedCourseForDetails.value = null })
        return
    }
    val stats by viewModel.learningManager.learningStats.collectAsState()
    val badges by viewModel.learningManager.learningBadges.collectAsState()
    val leaderboard by viewModel.learningManager.leaderboardUsers.collectAsState()
    val notes by viewModel.learningManager.courseNotes.collectAsState()
    val enrollments by viewModel.courseEnrollments.collectAsState()
    val watchLaterCourseIds = viewModel.learningManager.watchLaterCourseIds.collectAsState()
    val bookmarkedLectureIds by viewModel.learningManager.bookmarkedLectureIds.collectAsState()
    val recentCourseIds = viewModel.learningManager.recentCourseIds.collectAsState()
    val history by viewModel.learningManager.learningHistory.collectAsState()
    // This is remembered only while the list view is composed. Leaving for the classroom, details
    // or study PDFs and coming back resets it to MY_COURSES, and the badge category and
    // certificate id below reset the same way.
    val selectedLibraryFilter = remember { mutableStateOf(PersonalLibraryFilter.MY_COURSES) }
    val selectedBadgeCategory = remember { mutableStateOf("All") }
    val showCertificateCourseId = remember { mutableStateOf<String?>(null) }
    val activePdfTitle = remember { mutableStateOf<String?>(null) }
    val activePdfUrl = remember { mutableStateOf<String?>(null) }
    // While a PDF url is set, the reader replaces the whole list, and its back action clears the
    // url to return. A null title is shown as empty.
    activePdfUrl.value?.let { url ->
        PdfReader(viewModel, activePdfTitle.value.orEmpty(), url, onBack = { activePdfUrl.value = null })
        return
    }
    // Categories "Math", "", "Math", "Art" give "All", "Math", "Art": blanks are dropped,
    // duplicates removed and first-seen order kept.
    val categories = listOf("All") + courses.map { it.category }.filter { it.isNotBlank() }.distinct()
    val shown = courses.filter { selectedCategory.value == "All" || it.category == selectedCategory.value }
    // A course counts as enrolled when any enrolment row has its course_id. Each course appears
    // once, in catalogue order.
    val enrolled = courses.filter { c -> enrollments.any { it.course_id == c.id } }
    // Bookmarks are keyed "courseId:lectureId", so equal lecture ids in two courses stay separate.
    // The result pairs each course with each of its bookmarked lectures.
    val bookmarked = courses.flatMap { c -> c.lectures.filter { "${c.id}:${it.id}" in bookmarkedLectureIds }.map { c to it } }
    val badgeCategories = listOf("All") + badges.map { it.category }.distinct()
    val shownBadges = badges.filter { selectedBadgeCategory.value == "All" || it.category == selectedBadgeCategory.value }
    // Every section below is an item of one LazyColumn, so the catalogue, library, badges,
    // leaderboard, notes and study tools scroll together.
    LazyColumn(Modifier.fillMaxSize().background(colors.background).padding(16.dp).testTag("learn_screen"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("Learn", color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold) }
        item {
            Text("${stats.totalXp} XP · Level ${stats.learningLevel} ${stats.levelTitle} · ${stats.dailyStreak}-day streak",
                color = colors.textSecondary, modifier = Modifier.testTag("learn_stats"))
            OutlinedButton(onClick = { showStudyPdfs.value = true }, modifier = Modifier.testTag("learn_study_pdfs")) { Text("Study PDF") }
        }
        item {
            val chip = CategoryItemContent(categories, colors, selectedCategory)
            LazyRow(Modifier.testTag("learn_categories"), horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(categories.size) { chip(this, it) } }
        }
        // When the selected category has no courses, this button puts the filter back to "All".
        if (shown.isEmpty()) item {
            Text("No courses in this category", color = colors.textMuted)
            Button(onClick = { selectedCategory.value = "All" }, content = `ComposableSingletons$LearnScreenKt`.`lambda$1692141451`)
        }
        if (shown.isNotEmpty()) item {
            // The hero row uses the first three shown courses, and its item count is capped at
            // three to match that list.
            val hero = LearnScreenHeroItemContent(shown.take(3), selectedCourseForDetails)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) { items(minOf(3, shown.size)) { hero(this, it) } }
            // The top-rated row takes up to five shown courses, highest rating first.
            val top = shown.sortedByDescending { it.rating }.take(5)
            val showcase = CourseShowcaseItem(top, selectedCourseForDetails)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) { items(top.size) { showcase(this, it) } }
        }
        // Recent ids keep their stored order. Ids that are not among the shown courses, because
        // they belong to another category or are not loaded, are dropped.
        val recent = recentCourseIds.value.mapNotNull { id -> shown.firstOrNull { it.id == id } }
        if (recent.isNotEmpty()) item {
            Text(PersonalLibraryFilter.RECENTLY_VIEWED.title, color = colors.textPrimary, fontWeight = FontWeight.Bold)
            val card = LearnCoursesItemContent(recent, selectedCourseForDetails)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(recent.size) { card(this, it) } }
        }
        // Adds one "Popular in" row per category present among the shown courses, so a single
        // selected category yields exactly one row. The row's index is passed on to the card
        // lambda.
        shown.map { it.category }.distinct().forEachIndexed { idx, cat ->
            val row = shown.filter { it.category == cat }
            item {
                Text("Popular in $cat", color = colors.textMuted, fontSize = 12.sp)
                val card = LearnIndexedCoursesItemContent(row, idx, selectedCourseForDetails)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(row.size) { card(this, it) } }
            }
        }
        val courseCard = LearnScreenCourseCardItem(shown, selectedCourseForDetails)
        // Items are keyed by course id, and LazyColumn requires keys to be unique, so two shown
        // courses must never share an id.
        items(shown.size, key = { shown[it].id }) { courseCard(this, it) }
        item {
            val filters = PersonalLibraryFilter.values()
            // The chips receive the enrolled courses, the bookmarked lectures without their
            // courses, and the state holders they draw their counts from.
            val chip = LearnFilterItemContent(filters, enrolled, bookmarked.map { it.second }, colors.cardBg, colors.border, selectedLibraryFilter, watchLaterCourseIds,
                viewModel.learningManager.courseNotes.collectAsState(), viewModel.learningManager.learningStats.collectAsState(),
                viewModel.learningManager.learningHistory.collectAsState(), recentCourseIds, colors.textPrimary, colors.isDark, colors, colors.textSecondary)
            LazyRow(Modifier.testTag("learn_library"), horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(filters.size) { chip(this, it) } }
        }
        // Any filter not handled below adds no rows under the chips.
        when (selectedLibraryFilter.value) {
            PersonalLibraryFilter.MY_COURSES, PersonalLibraryFilter.CONTINUE_LEARNING -> {
                // Continue Learning keeps enrolled courses with at least one but not all lectures
                // completed: 2 of 5 is kept, while 0 of 5 and 5 of 5 are not. The completion flags
                // here come from the course objects, not from courseProgress.
                val list = if (selectedLibraryFilter.value == PersonalLibraryFilter.MY_COURSES) enrolled else enrolled.filter { c -> c.lectures.count { it.isCompleted } in 1 until c.lectures.size }
                val card = CourseItem(list, colors.cardBg, colors.border, watchLaterCourseIds, activeClassroomCourseId, viewModel, colors.textPrimary, colors.textSecondary, colors.isDark, colors, showCertificateCourseId)
                items(list.size) { card(this, it) }
            }
            PersonalLibraryFilter.WATCH_LATER -> {
                // Watch Later draws from the full catalogue, so the category filter does not apply
                // here.
                val list = courses.filter { it.id in watchLaterCourseIds.value }
                val card = LearnCourseItemContent(list, colors.cardBg, colors.border, colors.textPrimary, colors.textMuted, activePdfTitle, activePdfUrl, activeClassroomCourseId)
                items(list.size) { card(this, it) }
            }
            // Both filters show the same list of bookmarked lectures.
            PersonalLibraryFilter.SAVED_VIDEOS, PersonalLibraryFilter.BOOKMARKED_LESSONS -> {
                val card = LearnCourseLectureCardItem(bookmarked, colors.cardBg, colors.border, colors.textSecondary, colors.textPrimary, colors.textMuted, viewModel, activeClassroomCourseId)
                items(bookmarked.size) { card(this, it) }
            }
            PersonalLibraryFilter.LEARNING_HISTORY -> {
                val row = HistoryItem(history, colors.cardBg, colors.border, colors.textSecondary, colors.textPrimary, colors.textMuted)
                items(history.size) { row(this, it) }
            }
            else -> {}
        }
        item {
            Text("Badges", color = colors.textPrimary, fontWeight = FontWeight.Bold)
            val chip = BadgeCategoryItem(badgeCategories, colors.isDark, colors, selectedBadgeCategory)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(badgeCategories.size) { chip(this, it) } }
        }
        val badgeCard = BadgeItemContent(shownBadges, colors.isDark, colors)
        // The badge_ prefix keeps these keys apart from the plain course-id keys used earlier in
        // the same LazyColumn. The test tag reuses the same string.
        items(shownBadges.size, key = { "badge_${shownBadges[it].id}" }) { Column(Modifier.testTag("badge_${shownBadges[it].id}")) { badgeCard(this@items, it) } }
        item { Text("Leaderboard", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
        val boardRow = LeaderboardItemContent(leaderboard, colors.textMuted, colors.cardBg, colors.border, colors.isDark, colors, colors.textPrimary)
        // Each leaderboard row is tagged with its user's id for tests.
        items(leaderboard.size) { Column(Modifier.testTag("leaderboard_${leaderboard[it].id}")) { boardRow.invoke(this@items, it) } }
        // The heading appears only when notes exist. When there are none, the note items below are
        // empty too.
        if (notes.isNotEmpty()) item { Text("My Notes", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
        val noteCard = LearnNoteCardItem(notes, colors.cardBg, colors.border, colors.isDark, colors, viewModel, colors.textPrimary, colors.textMuted, activeClassroomCourseId)
        items(notes.size) { noteCard(this, it) }
        // The fixed key keeps the study tools, and their saved input, tied to the same item across
        // recompositions.
        item(key = "study_tools") { StudyTools(viewModel) }
    }
    // This dialog is reached only while the list view is composed, and only when the stored id
    // matches a loaded course. Close and dismiss both clear the id, which hides it.
    courses.firstOrNull { it.id == showCertificateCourseId.value }?.let { course ->
        AlertDialog(
            onDismissRequest = { showCertificateCourseId.value = null },
            title = { Text("Certificate of Completion") },
            text = { Text("${viewModel.effectiveUserName} completed ${course.title}") },
            confirmButton = { TextButton(onClick = { showCertificateCourseId.value = null }) { Text("Close") } }
        )
    }
}

/**
 * One leaderboard row: the rank in rankColor, the name with " (You)" when isCurrentUser, then XP
 * and streak days, for example "1200 XP · 7d". The weighted name takes the width left over.
 */
@Composable
internal fun LeaderboardRowContent(rankColor: Color, isDark: Boolean, appColors: AppColors, user: LeaderboardUser, textPrimary: Color, isCurrentUser: Boolean, textMuted: Color) {
    Row(Modifier.fillMaxWidth().padding(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("#${user.rank}", color = rankColor, fontWeight = FontWeight.Bold)
        Text(user.name + if (isCurrentUser) " (You)" else "", color = textPrimary, modifier = Modifier.weight(1f))
        Text("${user.xp} XP · ${user.streak}d", color = textMuted, fontSize = 12.sp)
    }
}

/**
 * Tapping the note sets the classroom id to the note's course, and LearnScreen switches only if
 * that course is loaded. Delete goes through the manager by note id, and its button handles its
 * own tap.
 */
@Composable
internal fun LearnNoteCardContent(isDark: Boolean, appColors: AppColors?, viewModel: StreamingViewModel, note: CoursePersonalNote, themeTextPrimary: Color, themeTextMuted: Color, activeClassroomCourseId: MutableState<String?>) {
    Column(Modifier.padding(12.dp).clickable { activeClassroomCourseId.value = note.courseId }) {
        Text("${note.courseTitle} · ${note.lectureTitle}", color = themeTextMuted, fontSize = 11.sp)
        Text(note.noteText, color = themeTextPrimary)
        TextButton(onClick = { viewModel.learningManager.deleteNote(note.id) }, modifier = Modifier.testTag("note_delete_${note.id}")) { Text("Delete") }
    }
}

/** Details of one course: enrol, start learning (the classroom) and watch later. */
@Composable
private fun CourseDetails(viewModel: StreamingViewModel, course: EduCourse, activeClassroomCourseId: MutableState<String?>, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val scope = rememberCoroutineScope()
    val enrollments by viewModel.courseEnrollments.collectAsState()
    val watchLater by viewModel.learningManager.watchLaterCourseIds.collectAsState()
    // Enrolment is recomputed from the flow, so once the new enrolment arrives the Enroll button
    // turns into Start Learning without leaving the screen.
    val enrolled = enrollments.any { it.course_id == course.id }
    Column(Modifier.fillMaxSize().background(colors.background).verticalScroll(rememberScrollState()).padding(16.dp).testTag("course_details"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TextButton(onClick = onBack, modifier = Modifier.testTag("details_back")) { Text("Back") }
        Text("Course Details", color = colors.textMuted)
        Text(course.title, color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(course.description, color = colors.textSecondary)
        Text("${course.instructorName}, ${course.instructorTitle} · ${course.duration} · ${course.difficulty}", color = colors.textMuted, fontSize = 12.sp)
        Text("Syllabus", color = colors.textPrimary, fontWeight = FontWeight.Bold)
        // The syllabus is numbered from 1, with each lecture's duration shown as stored.
        course.lectures.forEachIndexed { i, l -> Text("${i + 1}. ${l.title} (${l.duration})", color = colors.textSecondary) }
        if (enrolled) {
            Button(onClick = SelectClassroomCourseAction(course, activeClassroomCourseId), modifier = Modifier.testTag("course_start")) { Text("Start Learning") }
        } else {
            // Runs in this composable's scope, so the enrolment call is cancelled if the details
            // screen leaves composition first.
            Button(onClick = { scope.launch { viewModel.enrollInCourseInSupabase(course.id) } }, modifier = Modifier.testTag("course_enroll")) { Text("Enroll for Free") }
        }
        // The label follows the watch-later flow, so it flips once the toggle is reflected there.
        OutlinedButton(onClick = { viewModel.learningManager.toggleWatchLater(course.id) }, modifier = Modifier.testTag("course_watch_later")) {
            Text(if (course.id in watchLater) "Saved to Watch Later" else "Watch Later")
        }
    }
}

/** The classroom: the lecture player, the lectures, quiz, notes, review, tutor and the certificate modal. */
@Composable
private fun CourseClassroom(viewModel: StreamingViewModel, course: EduCourse, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val enrollments by viewModel.courseEnrollments.collectAsState()
    val progress by viewModel.courseProgress.collectAsState()
    val bookmarks by viewModel.learningManager.bookmarkedLectureIds.collectAsState()
    val tutorAnswer by viewModel.learningManager.activeTutorAnswer.collectAsState()
    // enrollmentId is null when the user is not enrolled. Progress is then not loaded, but the
    // course is still recorded as recent.
    val enrollmentId = enrollments.firstOrNull { it.course_id == course.id }?.id
    // Keyed on the enrolment id, so the effect runs again when an enrolment appears, loading
    // progress and recording the course again.
    LaunchedEffect(enrollmentId) {
        enrollmentId?.let { loadCourseProgressFromSupabase(viewModel, it) }
        viewModel.learningManager.recordRecentCourse(course.id)
    }
    // Collects the lecture ids that have a completed progress row, as a set for the lookups below.
    val done = progress.filter { it.completed }.map { it.lecture_id }.toSet()
    // Each lecture is copied with its completion and bookmark flags taken from the flows, so
    // ticks, icons and counts follow those flows on every recomposition.
    val lectures = course.lectures.map { it.copy(isCompleted = it.id in done, isBookmarked = "${course.id}:${it.id}" in bookmarks) }
    // Index into lectures, starting at the first one. getOrNull below turns an out-of-range index,
    // or an empty course, into no active lecture.
    val selectedLectureIndex = remember { mutableStateOf(0) }
    val playbackProgress = remember { mutableStateOf(0f) }
    val owlExpression = remember { mutableStateOf("normal") }
    val mascotSpeechBubble = remember { mutableStateOf("") }
    val owlFace = remember { mutableStateOf(OwlExpression.NORMAL) }
    val bookmarkState = viewModel.learningManager.bookmarkedLectureIds.collectAsState()
    val showConfetti = remember { mutableStateOf(false) }
    val showCertificate = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    val totalDurationMs = remember { mutableStateOf(0L) }
    val isCcEnabled = remember { mutableStateOf(false) }
    val subtitleLanguage = remember { mutableStateOf("Off") }
    val subtitleCues = remember { mutableStateOf<List<CharSequence>>(emptyList()) }
    val fallbackStage = remember { mutableStateOf(0) }
    val activeLecture = lectures.getOrNull(selectedLectureIndex.value)
    // Uses the active lecture's materials, or the course's materials when the lecture has none.
    val materials = activeLecture?.materials.orEmpty().ifEmpty { course.materials }
    val playerState = remember { mutableStateOf<ExoPlayer?>(null) }
    val streamUrl = activeLecture?.videoUrl.orEmpty()
    // Trailing slashes are removed from the gateway base before it is passed to the player
    // listener.
    val gatewayBase = viewModel.getGatewayBaseUrl().trimEnd('/')
    // One player per lecture, released with its listener.
    DisposableEffect(activeLecture?.id) {
        // Keyed on the lecture id rather than the lecture, because the lecture objects are new
        // copies on every composition. Only selecting another lecture disposes this player and
        // builds a new one.
        val player = ExoPlayer.Builder(context).build()
        // A url containing /stream/abc/index.m3u8 gives surl "abc", the path segment after
        // /stream/. Any url without /stream/ gives an empty string.
        val surl = if ("/stream/" in streamUrl) streamUrl.substringAfter("/stream/").substringBefore('/') else ""
        val listener = CourseClassroomPlayerListener(player, activeLecture, viewModel, course, lectures, isBuffering, totalDurationMs, showConfetti,
            owlExpression, mascotSpeechBubble, showCertificate, isPlaying, isCcEnabled, subtitleLanguage, subtitleCues, streamUrl, surl, gatewayBase, fallbackStage)
        player.addListener(listener)
        // With a blank url the player is never prepared but is still published, so the view shows
        // an empty player.
        if (streamUrl.isNotBlank()) {
            // Each new stream starts its fallback stage at 0.
            fallbackStage.value = 0
            player.setMediaItem(MediaItem.fromUri(Uri.parse(streamUrl)))
            player.prepare()
            player.playWhenReady = true
        }
        // Publishing the player lets the PlayerView update and the caption polling below pick it
        // up.
        playerState.value = player
        PlayerDisposableResult(player, listener)
    }
    // Captions (CC): the lecture's VTT material, its cue at the player's position shown under the player.
    val captions = materials.firstOrNull { it.type.equals("VTT", ignoreCase = true) || it.url.contains(".vtt", ignoreCase = true) }
    // Caption cues parsed from the lecture's VTT material, or an empty list when there is none.
    val vttCues = remember { mutableStateOf<List<CourseSubtitleCue>>(emptyList()) }
    val positionMs = remember { mutableStateOf(0L) }
    // Keyed on the caption url, so cues reload only when the material changes. Fetching runs on
    // the IO dispatcher, and a failure is logged rather than thrown.
    LaunchedEffect(captions?.url) {
        // The holder starts as an empty list, so with no captions material, or a load that throws
        // before filling it, the cues are cleared to empty.
        val loaded = Ref.ObjectRef<List<CourseSubtitleCue>>().apply { element = emptyList() }
        if (captions != null) withContext(Dispatchers.IO) {
            runCatching { loadVttCues(captions.url, loaded) }.onFailure { Log.w("CoursePlayer", "Captions not loaded from ${captions.url}: ${it.message}") }
        }
        // This assignment runs after withContext returns, back in the effect's own context.
        vttCues.value = loaded.element
    }
    // Reads the player position every 250 ms, only while CC is on. The effect restarts when CC is
    // toggled or a new player is published, so a caption can lag the video by up to 250 ms.
    LaunchedEffect(isCcEnabled.value, playerState.value) {
        while (isCcEnabled.value) { positionMs.value = playerState.value?.currentPosition ?: 0L; delay(250) }
    }

    // quizIndex is -1 before the quiz starts, 0 to size-1 while a question is shown, and equal to
    // size once the quiz is finished.
    val quizIndex = remember { mutableStateOf(-1) }
    val selectedAnswer = remember { mutableStateOf<Int?>(null) }
    val answerSubmitted = remember { mutableStateOf(false) }
    val quizScore = remember { mutableStateOf(0) }
    val noteText = remember { mutableStateOf("") }
    val reviewText = remember { mutableStateOf("") }
    val reviewRating = remember { mutableStateOf(5) }
    val askText = remember { mutableStateOf("") }
    val activePdfTitle = remember { mutableStateOf<String?>(null) }
    val activePdfUrl = remember { mutableStateOf<String?>(null) }
    val activeTranscriptTitle = remember { mutableStateOf("") }
    val activeTranscriptContent = remember { mutableStateOf("") }
    val showTranscriptModal = remember { mutableStateOf(false) }
    // The reader replaces the classroom view. The player effect above is composed before this
    // return, so it stays active while the reader is open.
    activePdfUrl.value?.let { url ->
        PdfReader(viewModel, activePdfTitle.value.orEmpty(), url, onBack = { activePdfUrl.value = null })
        return
    }
    LazyColumn(Modifier.fillMaxSize().background(colors.background).padding(12.dp).testTag("classroom"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            TextButton(onClick = onBack, modifier = Modifier.testTag("classroom_back")) { Text("Back") }
            Text(course.title, color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // update reassigns the player on each recomposition, so the view follows the new
            // player after a lecture change.
            AndroidView({ PlayerView(it) }, Modifier.fillMaxWidth().aspectRatio(16f / 9f), update = { it.player = playerState.value })
            if (isCcEnabled.value && subtitleLanguage.value != "Off") {
                // Joins the VTT cues whose [start, end) range holds the current position with any
                // cues the player listener supplied. A cue from 1000 to 3000 ms shows at positions
                // 1000 through 2999.
                val caption = (vttCues.value.filter { positionMs.value in it.startMs until it.endMs }.map { it.text } + subtitleCues.value.map { it.toString() }).joinToString("\n")
                if (caption.isNotBlank()) Text(caption, color = colors.textPrimary, modifier = Modifier.testTag("classroom_caption"))
            }
            // Turning CC on sets the language to the caption material's name, or "On" when there
            // is none. "Off" hides the caption text above.
            TextButton(onClick = {
                isCcEnabled.value = !isCcEnabled.value
                subtitleLanguage.value = if (isCcEnabled.value) captions?.name ?: "On" else "Off"
            }, modifier = Modifier.testTag("classroom_cc")) { Text(if (isCcEnabled.value) "CC On" else "CC") }
            Text(activeLecture?.title.orEmpty(), color = colors.textPrimary, modifier = Modifier.testTag("classroom_lecture_title"))
            if (mascotSpeechBubble.value.isNotBlank()) Text(mascotSpeechBubble.value, color = colors.textSecondary, fontSize = 12.sp)
            // Shows the active lecture's points, or 0 when no lecture is active.
            if (showConfetti.value) Text("Lecture completed! +${activeLecture?.pointsAwarded ?: 0} XP", color = Color(0xFF78C21B))
            Text("${lectures.count { it.isCompleted }}/${lectures.size} lectures completed", color = colors.textMuted, modifier = Modifier.testTag("classroom_progress"))
        }
        itemsIndexed(lectures, key = { _, l -> l.id }) { idx, lecture ->
            Row(Modifier.fillMaxWidth().clickable(onClick = SelectLectureAction(idx, lecture, selectedLectureIndex, playbackProgress, owlExpression, mascotSpeechBubble))
                .testTag("lecture_${lecture.id}"), verticalAlignment = Alignment.CenterVertically) {
                // The selected lecture is drawn in the primary color, and a completed one gets a
                // tick.
                Text("${idx + 1}. ${lecture.title}${if (lecture.isCompleted) " ✓" else ""}", color = if (idx == selectedLectureIndex.value) colors.primary else colors.textPrimary, modifier = Modifier.weight(1f))
                // The icon and its description follow the lecture's bookmark flag, which comes
                // from the bookmark flow.
                IconButton(onClick = ToggleBookmarkAction(viewModel, course, lecture), modifier = Modifier.testTag("lecture_bookmark_${lecture.id}")) {
                    Icon(if (lecture.isBookmarked) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder, if (lecture.isBookmarked) "Bookmarked" else "Bookmark")
                }
            }
        }
        // Each saved lecture keeps its index in the full list, so choosing it from the saved rows
        // selects the right lecture.
        val saved = lectures.withIndex().filter { it.value.isBookmarked }.map { it.index to it.value }
        if (saved.isNotEmpty()) item { Text(PersonalLibraryFilter.BOOKMARKED_LESSONS.title, color = colors.textPrimary, fontWeight = FontWeight.Bold) }
        val savedRow = LectureRowContent(saved, colors.isDark, colors.border, selectedLectureIndex, playbackProgress, owlFace, mascotSpeechBubble, colors.textSecondary,
            colors.textPrimary, totalDurationMs, viewModel, course, bookmarkState)
        items(saved.size) { savedRow(this, it) }
        // The Notes PDF button opens the course's notes through the same title and url holders
        // that switch to the reader.
        if (materials.isNotEmpty()) item {
            Text("Materials", color = colors.textPrimary, fontWeight = FontWeight.Bold)
            TextButton(onClick = SelectNotesPdfAction(course, activePdfTitle, activePdfUrl), modifier = Modifier.testTag("classroom_notes_pdf")) { Text("Notes PDF") }
        }
        // The callback sets the title first, then the url, and the url is what switches the
        // classroom to the reader.
        val materialRow = ItemsItemContentLambda(materials, colors.cardBg, colors.border, { name, url -> activePdfTitle.value = name; activePdfUrl.value = url },
            activeTranscriptTitle, activeTranscriptContent, showTranscriptModal, colors.isDark, colors, colors.textPrimary)
        items(materials.size, key = { "material_${materials[it].id}" }) { Column(Modifier.testTag("material_${materials[it].id}")) { materialRow.invoke(this@items, it) } }
        item { Text("Quiz", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
        // No question exists before the quiz starts (-1) or after the last one (index equal to
        // size).
        val question = course.quizzes.getOrNull(quizIndex.value)
        if (question == null) item {
            // The score shows only after finishing, out of the summed points: three questions
            // worth 10 each with two right answers show "Score: 20/30".
            if (quizIndex.value >= course.quizzes.size && course.quizzes.isNotEmpty()) {
                Text("Score: ${quizScore.value}/${course.quizzes.sumOf { it.pointsAwarded }}", color = colors.textPrimary, modifier = Modifier.testTag("quiz_score"))
            }
            // Starting or retaking resets the index, score, selection and submitted flag together.
            val start = { quizIndex.value = 0; quizScore.value = 0; selectedAnswer.value = null; answerSubmitted.value = false }
            if (course.quizzes.isNotEmpty() && quizIndex.value < 0) Button(onClick = start, modifier = Modifier.testTag("quiz_start")) { Text("Take Quiz") }
            // After a finished quiz the same start action is offered as a retake.
            if (course.quizzes.isNotEmpty() && quizIndex.value >= 0) Button(onClick = start, modifier = Modifier.testTag("quiz_start"), content = retakeExamLabel)
        } else {
            item { Text(question.question, color = colors.textPrimary, modifier = Modifier.testTag("quiz_question")) }
            val option = AnswerOptionItemContent(question.options, question, colors.border, colors.cardBg, selectedAnswer, answerSubmitted, colors.textPrimary)
            items(question.options.size) { Column(Modifier.testTag("quiz_option_$it")) { option(this@items, it) } }
            item {
                if (!answerSubmitted.value) {
                    // The button stays disabled until an option is picked. After submission the
                    // verdict replaces it, so a question can add its points at most once.
                    Button(onClick = {
                        answerSubmitted.value = true
                        if (selectedAnswer.value == question.correctOptionIndex) quizScore.value += question.pointsAwarded
                    }, enabled = selectedAnswer.value != null, modifier = Modifier.testTag("quiz_check"), content = checkAnswerLabel)
                } else {
                    // The verdict compares the picked option with correctOptionIndex. The
                    // explanation below appears only when it is not blank.
                    Text(if (selectedAnswer.value == question.correctOptionIndex) "Correct!" else "Incorrect", color = colors.textPrimary, modifier = Modifier.testTag("quiz_verdict"))
                    if (question.explanation.isNotBlank()) Text(question.explanation, color = colors.textMuted, fontSize = 12.sp)
                    // Next reads quizIndex after incrementing it, so the result is recorded
                    // exactly when the last question is passed. The next composition then finds no
                    // question and shows the score.
                    Button(onClick = {
                        quizIndex.value += 1; selectedAnswer.value = null; answerSubmitted.value = false
                        if (quizIndex.value >= course.quizzes.size) {
                            viewModel.learningManager.recordQuizResult(course.id, course.title, quizScore.value, course.quizzes.sumOf { it.pointsAwarded })
                        }
                    }, modifier = Modifier.testTag("quiz_next")) { Text("Next") }
                }
            }
        }
        item {
            OutlinedTextField(noteText.value, { noteText.value = it }, placeholder = notesPlaceholder, modifier = Modifier.fillMaxWidth().testTag("classroom_note"))
            // The note is saved against the active lecture, or with empty lecture id and title
            // when there is none, and the field is then cleared.
            Button(onClick = {
                viewModel.learningManager.saveNote(course.id, course.title, activeLecture?.id.orEmpty(), activeLecture?.title.orEmpty(), noteText.value)
                noteText.value = ""
            }, enabled = noteText.value.isNotBlank(), modifier = Modifier.testTag("classroom_save_note"), content = saveNotesLabel)
        }
        item {
            // Stars 1 to 5 set the rating, which starts at 5. Every star up to the rating is drawn
            // filled.
            Row { (1..5).forEach { star -> TextButton(onClick = { reviewRating.value = star }, modifier = Modifier.testTag("review_star_$star")) { Text(if (star <= reviewRating.value) "★" else "☆") } } }
            OutlinedTextField(reviewText.value, { reviewText.value = it }, placeholder = reviewPlaceholder, modifier = Modifier.fillMaxWidth().testTag("classroom_review"))
            // The text is captured before the field is cleared, because the launched coroutine
            // runs later.
            Button(onClick = {
                val text = reviewText.value
                reviewText.value = ""
                scope.launch { addCourseReview(course.id, viewModel.effectiveUserName, reviewRating.value.toFloat(), text) }
            }, enabled = reviewText.value.isNotBlank(), modifier = Modifier.testTag("classroom_submit_review"), content = submitReviewLabel)
        }
        item {
            OutlinedTextField(askText.value, { askText.value = it }, placeholder = askPlaceholder, modifier = Modifier.fillMaxWidth().testTag("classroom_ask"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Without an active lecture, Ask does nothing. The answer appears through the
                // activeTutorAnswer flow shown below.
                Button(onClick = { activeLecture?.let { viewModel.learningManager.askCourseTutor(it, course, askText.value) } }, enabled = askText.value.isNotBlank(),
                    modifier = Modifier.testTag("classroom_ask_send")) { Text("Ask") }
                // Sends a fixed prompt for the same tutor call, so no typed text is needed.
                OutlinedButton(onClick = { activeLecture?.let { viewModel.learningManager.askCourseTutor(it, course, "Summarise this lesson in Bangla") } },
                    modifier = Modifier.testTag("classroom_bangla_summary"), content = banglaSummaryLabel)
            }
            if (tutorAnswer.isNotBlank()) Text(tutorAnswer, color = colors.textSecondary, modifier = Modifier.testTag("classroom_tutor_answer"))
        }
        // The quiz-authoring form sits last in the classroom list.
        item { AddQuizQuestion(course) }
    }
    // The transcript modal opens when a material action sets the flag, showing the title and
    // content stored in the two holders.
    if (showTranscriptModal.value) {
        AlertDialog(
            onDismissRequest = { showTranscriptModal.value = false },
            title = { Text(activeTranscriptTitle.value) },
            text = { Text(activeTranscriptContent.value, modifier = Modifier.testTag("transcript_text")) },
            confirmButton = { TextButton(onClick = { showTranscriptModal.value = false }) { Text("Close") } }
        )
    }
    // Opens when the player listener sets showCertificate. Claim writes a plain-text certificate
    // named certificate_<id>.txt to the app's external Downloads folder, or to filesDir when
    // getExternalFilesDir returns null, and shows the file name in the speech bubble. A second
    // claim overwrites the file. Share sends the same line through a chooser started with
    // FLAG_ACTIVITY_NEW_TASK.
    if (showCertificate.value) {
        AlertDialog(
            onDismissRequest = { showCertificate.value = false },
            title = { Text("Certificate of Completion") },
            text = { Text("${viewModel.effectiveUserName} completed ${course.title}") },
            confirmButton = {
                Button(onClick = {
                    val text = "Certificate of Completion\n${viewModel.effectiveUserName}\n${course.title}\n${course.instructorName}"
                    val file = java.io.File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir, "certificate_${course.id}.txt")
                    file.writeText(text)
                    mascotSpeechBubble.value = "Certificate saved to ${file.name}"
                }, modifier = Modifier.testTag("certificate_claim")) { Text("Claim & Download Certificate") }
            },
            dismissButton = {
                OutlinedButton(onClick = {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "${viewModel.effectiveUserName} completed ${course.title}")
                    context.startActivity(Intent.createChooser(send, "Share Certificate").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }, modifier = Modifier.testTag("certificate_share")) { Text("Share Certificate") }
            }
        )
    }
}

/** Adds a question to the course's quiz (course_quizzes). */
@Composable
private fun AddQuizQuestion(course: EduCourse) {
    val scope = rememberCoroutineScope()
    val question = remember { mutableStateOf("") }
    val options = remember { mutableStateOf("") }
    val correct = remember { mutableStateOf("1") }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(question.value, { question.value = it }, label = { Text("Question") }, modifier = Modifier.fillMaxWidth().testTag("add_quiz_question"))
        OutlinedTextField(options.value, { options.value = it }, label = { Text("Options (one a line)") }, modifier = Modifier.fillMaxWidth().testTag("add_quiz_options"))
        OutlinedTextField(correct.value, { correct.value = it }, label = { Text("Correct option number") }, modifier = Modifier.fillMaxWidth().testTag("add_quiz_correct"))
        // Each non-blank line is one option, so "A", "", "B" on three lines give ["A", "B"].
        val optionList = options.value.lines().filter { it.isNotBlank() }
        // Converts the 1-based number to an index: "2" gives 1. Text that is not a number gives
        // -1, which fails the range check below and disables the button.
        val correctIndex = (correct.value.toIntOrNull() ?: 0) - 1
        // The new question's id is the current quiz count. The button needs a non-blank question,
        // at least two options and an index within them, so three options with "4" stay disabled.
        // After a submit the question and options are cleared, but the correct number is kept.
        Button(onClick = {
            val q = QuizQuestion(course.quizzes.size, question.value, optionList, correctIndex)
            scope.launch { addCourseQuizQuestion(course.id, q.question, q.options, q.correctOptionIndex, q.pointsAwarded, q.explanation, q.timeLimitSeconds, q) }
            question.value = ""; options.value = ""
        }, enabled = question.value.isNotBlank() && optionList.size >= 2 && correctIndex in optionList.indices, modifier = Modifier.testTag("add_quiz_submit")) { Text("Add Question") }
    }
}

/** The AI study tools: step-by-step solutions, Bangla translation and a 7-day study plan. */
@Composable
private fun StudyTools(viewModel: StreamingViewModel) {
    val colors = LocalAppColors.current
    val manager = viewModel.learningManager
    // rememberSaveable keeps the typed text across configuration changes such as rotation.
    val input = rememberSaveable { mutableStateOf("") }
    val solution by manager.activeAiSolution.collectAsState()
    val translation by manager.activeAiTranslation.collectAsState()
    val plans by manager.studyPlans.collectAsState()
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Study Tools", color = colors.textPrimary, fontWeight = FontWeight.Bold)
        OutlinedTextField(input.value, { input.value = it }, modifier = Modifier.fillMaxWidth().testTag("tools_input"))
        // All three buttons send the same input to the manager, and their results arrive through
        // the flows collected above.
        Button(onClick = { manager.solveMathProblem(input.value) }, modifier = Modifier.testTag("tools_solve")) { Text("Derive Step-by-Step Solution") }
        Button(onClick = { manager.translateToBangla(input.value) }, modifier = Modifier.testTag("tools_translate")) { Text("Translate into Bangla") }
        Button(onClick = { manager.createStudyPlan(input.value, 30, input.value) }, modifier = Modifier.testTag("tools_plan")) { Text("Generate 7-Day Plan") }
        // The solution is a list of lines, each drawn as its own text.
        solution.forEach { Text(it, color = colors.textSecondary, fontSize = 12.sp) }
        if (translation.isNotBlank()) Text(translation, color = colors.textSecondary, modifier = Modifier.testTag("tools_translation"))
        // Every stored plan is listed with its title and then its day lines in order.
        plans.forEach { plan ->
            Text(plan.goalTitle, color = colors.textPrimary, fontWeight = FontWeight.Bold)
            plan.daysSchedule.forEach { Text(it, color = colors.textSecondary, fontSize = 12.sp) }
        }
    }
}
