/*
 * Draws the Learn tab's cards and chips for one course, lecture, badge, history record or library
 * filter at a time. Each uses only the values its caller passes in, and reports taps back by
 * setting the MutableState holders and callbacks it is given. Some taps go to action objects such
 * as SelectClassroomCourseAction and SelectNotesPdfAction, which receive the course and the
 * holders to set. Three functions return composable lambdas for the caller to invoke in its own
 * layout instead of drawing directly. formatTime turns a millisecond count into a clock string.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.EduCourse
import com.example.data.EduLecture
import com.example.data.EduMaterial
import com.example.data.LearningHistoryRecord
import com.example.data.LearningBadge
import com.example.data.PersonalLibraryFilter
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors
import com.example.ui.theme.LocalAppColors

// The cards and chip contents the Learn tab's list renderers call (catalogue rows, library, badges).

/** The catalogue's course card: title, category, instructor and lecture count. */
@Composable
internal fun CourseCardItem(course: EduCourse, onClick: () -> Unit) {
    // The test tag carries the course id, so a test can find each card in a list as
    // course_card_<id>.
    val colors = LocalAppColors.current
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("course_card_${course.id}"), colors = CardDefaults.cardColors(containerColor = colors.cardBg)) {
        Column(Modifier.padding(12.dp)) {
            Text(course.title, color = colors.textPrimary, fontWeight = FontWeight.Bold)
            // The count is the size of the course's lectures list, so a course with 12 lectures
            // ends in "· 12 lectures".
            Text("${course.category} · ${course.instructorName} · ${course.lectures.size} lectures", color = colors.textMuted, fontSize = 12.sp)
        }
    }
}

/**
 * Hero card for the spotlight row. It is a fixed 280 dp wide and tinted with the course's own
 * color at 20% alpha. Title and description are each cut to two lines with an ellipsis, and the
 * whole card is the tap target.
 */
@Composable
internal fun CourseHeroSpotlightCard(course: EduCourse, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Card(Modifier.width(280.dp).clickable(onClick = onClick), colors = CardDefaults.cardColors(containerColor = course.color.copy(alpha = 0.2f))) {
        Column(Modifier.padding(16.dp)) {
            Text(course.title, color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(course.description, color = colors.textSecondary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text("Start Learning", color = course.color, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Showcase card, a fixed 240 dp wide. It shows the title on one line and the instructor with the
 * rating exactly as it is stored on the course.
 */
@Composable
internal fun WideShowcaseCourseCard(course: EduCourse, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Card(Modifier.width(240.dp).clickable(onClick = onClick), colors = CardDefaults.cardColors(containerColor = colors.cardBg)) {
        Column(Modifier.padding(12.dp)) {
            Text(course.title, color = colors.textPrimary, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${course.instructorName} · ★ ${course.rating}", color = colors.textMuted, fontSize = 12.sp)
        }
    }
}

/**
 * The smallest course card: 140 dp wide and only the title, cut to two lines.
 */
@Composable
internal fun CompactMovieStyleCourseCard(course: EduCourse, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Card(Modifier.width(140.dp).clickable(onClick = onClick), colors = CardDefaults.cardColors(containerColor = colors.cardBg)) {
        Text(course.title, color = colors.textPrimary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(10.dp))
    }
}

/** An enrolled course with its progress; a finished one offers its certificate. */
@Composable
internal fun CourseContent(
    course: EduCourse, viewModel: StreamingViewModel, isWatchLaterSaved: Boolean, themeTextPrimary: Color, themeTextSecondary: Color, isDark: Boolean,
    appColors: AppColors, progress: Float, completed: Int, total: Int, showCertificateCourseId: MutableState<String?>, activeClassroomCourseId: MutableState<String?>
) {
    // Progress, completed and total all come from the caller. The bar draws progress as given, and
    // LinearProgressIndicator reads it as a fraction from 0 to 1.
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(course.title + if (isWatchLaterSaved) " · Saved" else "", color = themeTextPrimary, fontWeight = FontWeight.Bold)
        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
        Text("$completed/$total lectures completed", color = themeTextSecondary, fontSize = 12.sp)
        // The button needs at least one lecture and every lecture completed: 5/5 shows it, while
        // 4/5 and 0/0 do not. Tapping stores the course id in showCertificateCourseId, and
        // LearnScreen opens its certificate dialog for whichever course that id matches.
        if (total > 0 && completed == total) TextButton(onClick = { showCertificateCourseId.value = course.id }) { Text("Certificate") }
    }
}

/** A course of the library: opens its classroom, or its notes PDF in the reader. */
internal fun LearnCourseCardContent(
    course: EduCourse, themeTextPrimary: Color, themeTextMuted: Color, activePdfTitleState: MutableState<String?>,
    activePdfUrlState: MutableState<String?>, activeClassroomCourseIdState: MutableState<String?>
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(12.dp)) {
        Text(course.title, color = themeTextPrimary, fontWeight = FontWeight.Bold)
        // Both counts are list sizes, so a course with 8 lectures and no materials reads "8
        // lectures · 0 materials".
        Text("${course.lectures.size} lectures · ${course.materials.size} materials", color = themeTextMuted, fontSize = 12.sp)
        Row {
            TextButton(onClick = SelectClassroomCourseAction(course, activeClassroomCourseIdState)) { Text("Continue") }
            // The Notes PDF button appears only when the course has at least one material. Its
            // action receives the course together with the title and url holders that open the
            // reader.
            if (course.materials.isNotEmpty()) TextButton(onClick = SelectNotesPdfAction(course, activePdfTitleState, activePdfUrlState)) { Text("Notes PDF") }
        }
    }
}

/** A saved lecture of the library: opens its course's classroom. */
@Composable
internal fun LearnLectureCardContent(
    course: EduCourse, themeTextSecondary: Color, lec: EduLecture, themeTextPrimary: Color, themeTextMuted: Color,
    viewModel: StreamingViewModel, activeClassroomCourseId: MutableState<String?>
) {
    // The whole card opens the course's classroom. The inner Remove button instead toggles the
    // lecture's bookmark through the view model, and in a list built from bookmarks that toggle
    // drops the card.
    Column(Modifier.fillMaxWidth().clickable(onClick = SelectClassroomCourseAction(course, activeClassroomCourseId)).padding(12.dp)) {
        Text(lec.title, color = themeTextPrimary, fontWeight = FontWeight.Bold)
        Text("${course.title} · ${lec.duration}", color = themeTextSecondary, fontSize = 12.sp)
        TextButton(onClick = { viewModel.toggleLectureBookmark(course.id, lec.id) }) { Text("Remove", color = themeTextMuted) }
    }
}

/**
 * The chip label is the filter title followed by its count, for example "Watch Later (3)". A
 * selected chip uses white text and the others use themeTextSecondary.
 */
internal fun LearnFilterChipContent(
    filter: PersonalLibraryFilter, isSelected: Boolean, themeTextPrimary: Color, isDark: Boolean, appColors: AppColors, countValue: Int, themeTextSecondary: Color
): @Composable () -> Unit = {
    Text("${filter.title} ($countValue)", color = if (isSelected) Color.White else themeTextSecondary, modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
}

/**
 * Reads the badge category currently held in the state, such as "All".
 */
internal fun badgesShowcaseSelectedCategory(selectedCatState: MutableState<String>): String = selectedCatState.value

/**
 * The returned lambda puts a 28 dp circle filled with iconBgColor beside the badge text.
 */
internal fun badgeCardContent(iconBgColor: Color, isUnlocked: Boolean, isDark: Boolean, appColors: AppColors, badge: LearningBadge): @Composable ColumnScope.() -> Unit = {
    Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(28.dp).background(iconBgColor, CircleShape))
        Column {
            Text("${if (isUnlocked) "Unlocked" else "Locked"}: ${badge.title}", color = appColors.textPrimary, fontWeight = FontWeight.Bold)
            Text(badge.description, color = appColors.textSecondary, fontSize = 12.sp)
            // The unlock date is appended only when it is not null: a 50 XP badge reads "+50 XP ·
            // <date>" once it has a date, and "+50 XP" otherwise.
            Text("+${badge.xpReward} XP" + (badge.unlockedDate?.let { " · $it" } ?: ""), color = appColors.textMuted, fontSize = 11.sp)
        }
    }
}

/** A learning-history record: the lesson (or exam, certificate), its course and the XP it earned. */
@Composable
internal fun HistoryContent(record: LearningHistoryRecord, themeTextSecondary: Color, themeTextPrimary: Color, themeTextMuted: Color) {
    Column(Modifier.padding(12.dp)) {
        Text(record.lectureTitle, color = themeTextPrimary, fontWeight = FontWeight.Bold)
        Text(record.courseTitle, color = themeTextSecondary, fontSize = 12.sp)
        // The record type is printed through its string form, followed by the XP it earned, for
        // example "+20 XP".
        Text("${record.type} · +${record.xpEarned} XP", color = themeTextMuted, fontSize = 11.sp)
    }
}

/** A lecture material's row and button taps: a VTT opens the transcript modal, anything else the PDF reader. */
internal fun openPdfClick(isTranscript: Boolean, mat: EduMaterial, onOpenPdf: (String, String?) -> Unit, activeTranscriptTitle: MutableState<String>,
    activeTranscriptContent: MutableState<String>, showTranscriptModal: MutableState<Boolean>) =
    OpenMaterialAction(isTranscript, mat, onOpenPdf, activeTranscriptTitle, activeTranscriptContent, showTranscriptModal)()

/**
 * Like openPdfClick, this builds the action and runs it at once rather than returning it. Here the
 * action is OpenMaterialButtonAction, used for the button tap.
 */
internal fun openPdfButtonClick(isTranscript: Boolean, mat: EduMaterial, onOpenPdf: (String, String?) -> Unit, activeTranscriptTitle: MutableState<String>,
    activeTranscriptContent: MutableState<String>, showTranscriptModal: MutableState<Boolean>) =
    OpenMaterialButtonAction(isTranscript, mat, onOpenPdf, activeTranscriptTitle, activeTranscriptContent, showTranscriptModal)()

/**
 * Label for a material's button: "View Notes" for a transcript and "Read PDF" for anything else.
 */
@Composable
internal fun transcriptButtonLabel(isTranscript: Boolean, themeTextPrimary: Color) = Text(if (isTranscript) "View Notes" else "Read PDF", color = themeTextPrimary, fontSize = 11.sp)

/** Milliseconds as m:ss, or h:mm:ss from an hour on. */
internal fun formatTime(ms: Long): String {
    // Integer division drops the part below a second, so 65,999 ms gives s = 65.
    val s = ms / 1000
    // 3,725,000 ms gives s = 3725, which prints "1:02:05". 65,000 ms prints "1:05". The leading
    // minutes or hours are not padded, while the seconds always take two digits.
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}
