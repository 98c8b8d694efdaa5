/*
 * Draws one clickable card in a lazy list for the educational material at a given index. It
 * decides whether the item is a transcript, then sends both the card tap and the trailing button
 * to click helpers. Each helper gets the same PDF callback and the same three caller-owned
 * MutableState holders.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.EduMaterial
import com.example.ui.theme.AppColors

import kotlin.jvm.internal.Lambda

/**
 * The constructor values are captured once and reused for every index this instance draws.
 */
internal class ItemsItemContentLambda(
    private val items: List<Any?>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val onOpenPdf: (String, String?) -> Unit,
    private val activeTranscriptTitle: MutableState<String>,
    private val activeTranscriptContent: MutableState<String>,
    private val showTranscriptModal: MutableState<Boolean>,
    private val isDark: Boolean,
    private val appColors: AppColors,
    private val themeTextPrimary: Color,
) : Lambda<Unit>(4) {

    /**
     * The index must be inside items and the element must be an EduMaterial, or the lookup or cast
     * throws.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val mat = items[index] as EduMaterial
        // Either check is enough. A type of "vtt" matches case-insensitively, and ".vtt" is
        // matched anywhere in the url, so both "Lecture.VTT" and "a.vtt.pdf" count as transcripts.
        val isTranscript = mat.type.equals("VTT", ignoreCase = true) || mat.url.contains(".vtt", ignoreCase = true)
        // Passes isTranscript and the shared states to openPdfClick.
        val onClickRow: () -> Unit = { openPdfClick(isTranscript, mat, onOpenPdf, activeTranscriptTitle, activeTranscriptContent, showTranscriptModal) }
        // Background and border come before padding, so the 12dp inset sits inside the rounded
        // card. Clickable also comes before padding, so a tap anywhere on the card, inset
        // included, fires onClickRow.
        val rowModifier = Modifier
            .fillMaxWidth()
            .background(themeCardBg, RoundedCornerShape(10.dp))
            .border(BorderStroke(1.dp, themeBorder), RoundedCornerShape(10.dp))
            .clickable(onClick = onClickRow)
            .padding(12.dp)
        // SpaceBetween together with the weighted inner Row pushes the Button to the end of the
        // row.
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight gives this part the width the Button leaves over, so long names shrink
            // instead of pushing the Button out.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.PictureAsPdf,
                    contentDescription = null,
                    tint = Color(0xFFEF5350),
                    modifier = Modifier.size(22.dp)
                )
                // The text gets the width left after the 22dp icon and the 10dp gap.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = mat.name,
                        color = themeTextPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Shows mat.type as stored, so an item found to be a transcript only through
                    // its url still shows its declared format.
                    Text(
                        text = "Format: ${mat.type} • Tap to Read In-App",
                        color = Color(0xFF78C21B),
                        fontSize = 10.sp
                    )
                }
            }
            // Uses openPdfButtonClick with the same arguments as the row. Because isTranscript is
            // checked first, transcripts use the format line's color in both themes, and only
            // other rows change with isDark.
            Button(
                onClick = { openPdfButtonClick(isTranscript, mat, onOpenPdf, activeTranscriptTitle, activeTranscriptContent, showTranscriptModal) },
                shape = RoundedCornerShape(6.dp),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isTranscript) Color(0xFF78C21B) else if (isDark) Color(0xFF262A34) else appColors.cardBgSecondary
                )
            ) { transcriptButtonLabel(isTranscript, themeTextPrimary) }
        }
    }
}
