/*
 * Renders one SportsMatch as a padded column of text, taking every colour from the AppColors
 * passed in, and puts the watch label in a vertically centred row at the bottom.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.AppColors

/** A live match card's body: competition, each team with its score, the minute and the watch label (the card itself takes the tap). */
@Composable
internal fun ColumnScope.LiveMatchCardContent(onMatchClick: (SportsMatch) -> Unit, match: SportsMatch, appColors: AppColors) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(match.competitionName, color = appColors.textMuted, fontSize = 11.sp)
        // Trimming removes the joining space when the score renders empty, so a team "Lions" with
        // an empty score shows as "Lions" rather than "Lions ".
        Text("${match.homeTeamName} ${match.homeScore}".trim(), color = appColors.textPrimary, fontWeight = FontWeight.Bold)
        Text("${match.awayTeamName} ${match.awayScore}".trim(), color = appColors.textPrimary, fontWeight = FontWeight.Bold)
        // A blank minute adds no empty Text, so the column's 4dp spacing is not doubled.
        if (match.liveMinute.isNotBlank()) Text(match.liveMinute, color = appColors.live, fontSize = 11.sp)
        // MatchWatchLabel(match) yields a function that is called here with this Row's scope.
        Row(verticalAlignment = Alignment.CenterVertically) { MatchWatchLabel(match)(this) }
    }
}
