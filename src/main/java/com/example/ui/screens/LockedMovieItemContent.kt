/*
 * Renders one row of a lazy list for the element at index in items. The row shows the movie's
 * title and category stacked on the left, with a Lock button on the right. Tapping the button runs
 * LockMovieAction, which locks that movie in the engine and shows a toast.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Movie
import com.example.data.SwapnoAiEngine
import com.example.ui.theme.AppColors

internal class LockedMovieItemContent(
    private val items: List<*>,
    private val itemBg: Color,
    private val appColors: AppColors,
    private val aiEngine: SwapnoAiEngine,
    private val context: Context
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Any element that is not a Movie throws here, so items must hold only Movie values.
        val movie = items[index] as Movie
        // clip runs before background, so the fill takes the rounded 12 dp corners. padding comes
        // last, so the 10 dp inset applies inside the border.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(itemBg)
                .border(1.dp, appColors.border, RoundedCornerShape(12.dp))
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width left after the button. A long title
            // is then cut off with an ellipsis instead of pushing the button off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = movie.title,
                    color = appColors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = movie.category,
                    color = appColors.textSecondary,
                    fontSize = 11.sp
                )
            }
            // remember is keyed on engine, movie and context. It keeps the same click action
            // across recompositions and builds a new one when any of the three changes.
            OutlinedButton(
                onClick = remember(aiEngine, movie, context) { LockMovieAction(aiEngine, movie, context) },
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, Color(0xFFE50914)),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                content = {
                    Text("Lock")
                }
            )
        }
    }
}
