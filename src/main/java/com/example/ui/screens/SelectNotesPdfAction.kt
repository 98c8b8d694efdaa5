/*
 * Function object that finds a course's notes document and publishes its title and URL through two
 * shared Compose state holders. Each call scans the materials once and writes both states.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.EduCourse
import com.example.data.EduMaterial

class SelectNotesPdfAction(
    private val course: EduCourse,
    private val activePdfTitle: MutableState<String?>,
    private val activePdfUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke() = selectNotesPdf()
    private fun selectNotesPdf() {
        // First material that looks like a notes document and is not a video or subtitle track
        val notesMaterial: EduMaterial? = course.materials.firstOrNull { material ->
            val lowerType = material.type.lowercase()
            val lowerUrl = material.url.lowercase()
            val lowerName = material.name.lowercase()
            (lowerType.contains("pdf") || lowerUrl.contains(".pdf") ||
                lowerName.contains("note") || lowerName.contains("sheet") ||
                lowerName.contains("cheat") || lowerName.contains("guide") ||
                lowerName.contains("slide")) && !lowerType.contains("vtt") && !lowerUrl.contains(".vtt") &&
                !lowerType.contains("video") && !lowerUrl.contains(".mp4") && !lowerUrl.contains("/stream/")
        }
        // The title is set even when no material matches.
        activePdfTitle.value = "${course.title} - Notes"
        // This becomes null when nothing matches, which clears any earlier URL.
        activePdfUrl.value = notesMaterial?.url
    }
}
