/*
 * Lays out one watch-party search result as a padded row: a small icon tinted in the accent colour
 * beside a column holding the title and a details line.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.CoWatchSearchCandidate

/** A candidate card's body: the type's icon in its colour, the title and what it is. */
@Composable
internal fun WatchPartyCandidateCardContent(accentColor: Color, candidate: CoWatchSearchCandidate, icon: ImageVector) {
    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The media type serves as the icon's content description, so accessibility services read
        // the kind of item.
        Icon(icon, contentDescription = candidate.mediaType, tint = accentColor, modifier = Modifier.size(18.dp))
        Column {
            Text(candidate.title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // A blank subtitle falls back to the media type: blank subtitle, type 'movie' and
            // duration '2h' read 'movie • 2h'. Both lines are cut to one line.
            Text("${candidate.subtitle.ifBlank { candidate.mediaType }} • ${candidate.duration}", color = Color.Gray, fontSize = 10.sp, maxLines = 1)
        }
    }
}
