/*
 * Lists study PDFs from the view model's material flow, filtered first by class and then by
 * subject, and replaces the whole list with an in-app reader whenever a PDF URL is held in local
 * state. The title and URL states are passed to the card content factory, and the reader's Back
 * clears the URL to return to the list. Delete and upload go through the view model, and their
 * callbacks write status text that appears in the list. The reader starts its download on the IO
 * dispatcher, keyed on the URL, and shows the page bitmaps it receives. Small setter helpers let
 * code outside composables write the reader's MutableState.
 */
package com.example.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.StreamingViewModel
import com.example.data.StudyMaterialPdf
import com.example.ui.theme.LocalAppColors
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Class study PDFs of the Learn tab: class and subject filters, the PDF cards (read in the in-app reader, download),
 * upload of a class PDF and delete.
 */
@Composable
internal fun StudyPdfsScreen(viewModel: StreamingViewModel, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val materials by viewModel.studyMaterials.collectAsState()
    // A class filter of 0 means no class filter, and "All" means no subject filter; the filter
    // lines below check for exactly these values.
    val selectedClassFilter = remember { mutableStateOf(0) }
    val selectedMaterialSubject = remember { mutableStateOf("All") }
    val activePdfTitle = remember { mutableStateOf<String?>(null) }
    val activePdfUrl = remember { mutableStateOf<String?>(null) }
    val deleteStatus = remember { mutableStateOf("") }
    // Declared before the reader branch, so it stays in composition while the reader is open and
    // does not reload when the reader closes.
    LaunchedEffect(Unit) { viewModel.loadStudyMaterials() }
    val url = activePdfUrl.value
    // The early return happens after every remembered state is declared, so the chosen filters
    // survive opening and closing a PDF.
    if (url != null) {
        PdfReader(viewModel, activePdfTitle.value.orEmpty(), url, onBack = { activePdfUrl.value = null })
        return
    }
    // Built from all materials rather than the filtered ones, so the class chips stay visible
    // after one class is picked.
    val classes = materials.map { it.class_level }.distinct().sorted()
    val inClass = materials.filter { selectedClassFilter.value == 0 || it.class_level == selectedClassFilter.value }
    // Subjects come only from the current class. For example, with class 9 Math and class 10
    // Physics and the filter set to 10, the chips are ["All", "Physics"].
    val subjects = listOf("All") + inClass.map { it.subject }.distinct()
    // Continuing the example, the "Physics" subject with filter 10 shows only the class 10 Physics
    // PDFs, and "All" shows every class 10 PDF.
    val shown = inClass.filter { selectedMaterialSubject.value == "All" || it.subject == selectedMaterialSubject.value }
    LazyColumn(Modifier.fillMaxSize().background(colors.background).padding(16.dp).testTag("study_pdfs"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            TextButton(onClick = onBack, modifier = Modifier.testTag("study_back")) { Text("Back") }
            Text("Study PDF", color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        item {
            val chip = FilterChipItem(classes, colors.cardBg, colors.border, selectedClassFilter, selectedMaterialSubject, colors.textSecondary)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    // The remembered click handler sets the class filter back to 0, the same value
                    // that disables class filtering.
                    TextButton(onClick = remember { SelectClassFilter(0, selectedClassFilter, selectedMaterialSubject) }, modifier = Modifier.testTag("study_class_0")) {
                        Text("All", color = if (selectedClassFilter.value == 0) colors.primary else colors.textSecondary)
                    }
                }
                // Each class chip is wrapped in a Column so its test tag carries the class level
                // itself rather than the list index.
                items(classes.size) { Column(Modifier.testTag("study_class_${classes[it]}")) { chip(this@items, it) } }
            }
        }
        item {
            val chip = SubjectItem(subjects, colors.cardBg, colors.border, selectedMaterialSubject, colors.textSecondary)
            LazyRow(Modifier.testTag("study_subjects"), horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(subjects.size) { chip(this, it) } }
        }
        // Built once per composition from the current shown list and then called by index for each
        // row.
        val card = LearnPdfItemContent(shown, context, viewModel, activePdfTitle, activePdfUrl)
        // Keying by id keeps each row's identity when the filters change or a PDF is deleted.
        items(shown.size, key = { shown[it].id }) { i ->
            Column(Modifier.testTag("study_pdf_${shown[i].id}")) {
                card(this@items, i)
                // The callback reads shown and i from the composition in which the click happened,
                // so the message names that PDF. The status text is only ever overwritten and
                // never cleared.
                TextButton(onClick = { viewModel.deleteClassStudyMaterial(shown[i]) { ok -> deleteStatus.value = if (ok) "Deleted ${shown[i].title}" else "Failed to delete material" } },
                    modifier = Modifier.testTag("study_delete_${shown[i].id}")) { Text("Delete") }
            }
        }
        // The row appears only after a delete callback has written non-blank text.
        if (deleteStatus.value.isNotBlank()) item { Text(deleteStatus.value, color = colors.textMuted, modifier = Modifier.testTag("study_delete_status")) }
        // A fixed key keeps the upload form's item identity stable as PDF rows appear and
        // disappear around it.
        item(key = "study_upload") { UploadStudyPdf(viewModel) }
    }
}

@Composable
internal fun ClassMaterialCompactCard(pdf: StudyMaterialPdf, onClick: () -> Unit, onDownload: () -> Unit) {
    val colors = LocalAppColors.current
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = colors.cardBg), border = BorderStroke(1.dp, colors.border)) {
        Column(Modifier.padding(12.dp)) {
            Text(pdf.title, color = colors.textPrimary, fontWeight = FontWeight.Bold)
            Text("Class ${pdf.class_level} • ${pdf.subject} • ${pdf.file_size}", color = colors.textMuted, fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onClick, modifier = Modifier.testTag("study_read_${pdf.id}")) { Text("Read PDF") }
                OutlinedButton(onClick = onDownload, modifier = Modifier.testTag("study_download_${pdf.id}")) { Text("Download to Gallery & Downloads") }
            }
        }
    }
}

@Composable
internal fun ClassStudyMaterialFullCard(item: StudyMaterialPdf, onClick: () -> Unit, onDownload: () -> Unit) =
    ClassMaterialCompactCard(item, onClick, onDownload)

@Composable
internal fun SubjectLabel(isSelected: Boolean, themeTextSecondary: Color, sub: String) {
    // The selected subject uses a fixed green, and the others use the theme's secondary text
    // color.
    Text(sub, color = if (isSelected) Color(0xFF10B981) else themeTextSecondary, modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
}

/** Saves the PDF to the Downloads folder and counts it for the learner's PDF badges. */
internal fun triggerInstantPdfDownload(context: Context, viewModel: StreamingViewModel, mat: StudyMaterialPdf) {
    // Uses the material's file URL and title. The download is recorded with class level and title
    // as soon as this call returns.
    viewModel.downloadFile(context, mat.file_url, mat.title)
    viewModel.learningManager.recordMaterialDownloaded(mat.class_level, mat.title)
}

/**
 * The three setters only assign into MutableState, which lets code outside composables update what
 * the reader shows.
 */
internal fun setInAppPdfPages(pdfPages: MutableState<List<Bitmap>>, pages: List<Bitmap>) { pdfPages.value = pages }
internal fun setInAppPdfDownloading(isDownloading: MutableState<Boolean>, downloading: Boolean) { isDownloading.value = downloading }
internal fun setInAppPdfError(downloadError: MutableState<String>, message: String) { downloadError.value = message }

/** The in-app reader: downloads (or reuses the cached copy of) the PDF and shows its rendered pages. */
@Composable
internal fun PdfReader(viewModel: StreamingViewModel, title: String, url: String, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    // Read once when the effect starts, because the effect is keyed only on the URL. A later
    // change in VIP status does not restart the download.
    val isVip by viewModel.isVipUser.collectAsState()
    val isDownloading = remember { mutableStateOf(false) }
    val downloadError = remember { mutableStateOf<String?>(null) }
    val downloadProgress = remember { mutableStateOf("") }
    val localPdfFile = remember { mutableStateOf<File?>(null) }
    val pdfPages = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    // Runs again when the URL changes, and is cancelled when the reader leaves composition.
    LaunchedEffect(url) {
        withContext(Dispatchers.IO) {
            inAppPdfViewerDownload(context, url, isDownloading, downloadError, downloadProgress, isVip, viewModel.hardwareDeviceId, localPdfFile, pdfPages)
        }
    }
    LazyColumn(Modifier.fillMaxSize().background(colors.background).padding(12.dp).testTag("pdf_reader"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            TextButton(onClick = onBack, modifier = Modifier.testTag("pdf_back")) { Text("Back") }
            Text(title, color = colors.textPrimary, fontWeight = FontWeight.Bold)
            // The progress text shows only while the download flag is set.
            if (isDownloading.value) Text(downloadProgress.value, color = colors.textMuted)
            downloadError.value?.let { Text(it, color = Color(0xFFEF5350), modifier = Modifier.testTag("pdf_error")) }
            // The page count appears only after downloading has stopped and a local file is set,
            // so it can read "0 pages" if no bitmaps were produced.
            if (!isDownloading.value && localPdfFile.value != null) Text("${pdfPages.value.size} pages", color = colors.textMuted, modifier = Modifier.testTag("pdf_pages"))
        }
        // One full-width image per page bitmap, with no content description.
        items(pdfPages.value) { Image(it.asImageBitmap(), null, Modifier.fillMaxWidth()) }
    }
}

/** Uploads a picked PDF as study material of a class and subject; the result shows below the button. */
@Composable
private fun UploadStudyPdf(viewModel: StreamingViewModel) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    // The input fields use rememberSaveable so they survive configuration changes, while the
    // status line uses remember and resets.
    val title = rememberSaveable { mutableStateOf("") }
    val subject = rememberSaveable { mutableStateOf("") }
    val classLevel = rememberSaveable { mutableStateOf("") }
    val status = remember { mutableStateOf("") }
    // With GetContent the uri is null when the user backs out of the picker, and in that case
    // nothing is uploaded and the status is unchanged.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            status.value = "Uploading..."
            // Reads the field values at the moment the picker returns. Subject and title are
            // trimmed, and the callback shows only the message, ignoring its first argument.
            viewModel.uploadClassStudyMaterial(context, uri, classLevel.value.toInt(), subject.value.trim(), title.value.trim()) { _, message -> status.value = message }
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Upload PDF", color = colors.textPrimary, fontWeight = FontWeight.Bold)
        OutlinedTextField(title.value, { title.value = it }, label = { Text("Title") }, modifier = Modifier.fillMaxWidth().testTag("study_upload_title"))
        OutlinedTextField(subject.value, { subject.value = it }, label = { Text("Subject") }, modifier = Modifier.fillMaxWidth().testTag("study_upload_subject"))
        OutlinedTextField(classLevel.value, { classLevel.value = it }, label = { Text("Class") }, modifier = Modifier.fillMaxWidth().testTag("study_upload_class"))
        // Enabled only when all three fields have text and the class parses as an Int; for example
        // "10" enables the button, but "ten" or "10a" leaves it disabled.
        Button(onClick = { picker.launch("application/pdf") }, enabled = title.value.isNotBlank() && subject.value.isNotBlank() && classLevel.value.toIntOrNull() != null,
            modifier = Modifier.testTag("study_upload")) { Text("Choose PDF & Upload") }
        if (status.value.isNotBlank()) Text(status.value, color = colors.textMuted, modifier = Modifier.testTag("study_upload_status"))
    }
}
