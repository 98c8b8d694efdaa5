package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SportsCricket
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.AppColors
import com.example.ui.theme.robotoSlab

// Content of a match card: the sport line, live or status badge,
// both team rows with their scores, and the watch button.
@Composable
private fun ColumnScope.MatchCardContent(
    isLive: Boolean,
    hasChannels: Boolean,
    match: SportsMatch,
    isFeatured: Boolean,
    colors: AppColors,
    pulse: State<Float>,
    showScores: Boolean
) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        // Top Information Bar
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Match Type & Round
            Row(
                modifier = Modifier.weight(1f, fill = false),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val icon = when {
                    match.sportType.contains("football", ignoreCase = true) -> Icons.Filled.SportsSoccer
                    match.sportType.contains("wwe", ignoreCase = true) -> Icons.Filled.FitnessCenter
                    // Order matters: a type containing both "football" and "sports" gets the
                    // soccer icon because the football check runs first. Any type containing
                    // "sports" falls to the car icon, not only racing.
                    match.sportType.contains("racing", ignoreCase = true) || match.sportType.contains("sports", ignoreCase = true) -> Icons.Filled.DirectionsCar
                    else -> Icons.Filled.SportsCricket
                }
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = Color(0xFF4FA3E3)
                )

                // Only the first character is title-cased; the rest stays as given. An empty sport
                // type gives an empty string, and the text then starts with the bullet.
                val typeStr = match.sportType.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                val details = when {
                    // Fields can hold the literal text "null", which is treated like a blank
                    // value. The first usable field wins, so competition beats round, and round
                    // beats title.
                    match.competitionName.isNotBlank() && match.competitionName != "null" -> match.competitionName
                    // A round named "Live" in any case is skipped, so the line moves on to the
                    // title or a fallback instead of showing "Live".
                    match.roundName.isNotBlank() && match.roundName != "null" && !match.roundName.equals("Live", ignoreCase = true) -> match.roundName
                    match.title.isNotBlank() && match.title != "null" -> match.title
                    match.sportType.contains("cricket", ignoreCase = true) -> "International Cricket"
                    match.sportType.contains("football", ignoreCase = true) -> "Football Championship"
                    else -> "Live Sports Event"
                }

                // The enclosing row's weight with fill = false lets this text shrink and
                // ellipsize. Without it, a long label could push the badge off the card.
                Text(
                    text = "$typeStr • $details",
                    color = if (isFeatured) Color.White else colors.textPrimary,
                    fontFamily = robotoSlab,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Badge/Time on right
            if (isLive) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A blank live minute falls back to "LIVE". In that case "LIVE" appears twice,
                    // here and in the pulsing box.
                    Text(
                        text = match.liveMinute.ifBlank { "LIVE" },
                        color = Color(0xFFFF3333),
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.5.sp
                    )
                    // Pulsing LIVE box
                    Box(
                        modifier = Modifier
                            .background(
                                Color(0xFFE50914).copy(alpha = pulse.value),
                                RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = "LIVE",
                            color = Color.White,
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.Black,
                            fontSize = 9.sp
                        )
                    }
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val bubbleBg = when {
                        // A match counts as having highlights only when the caller allows channels
                        // and the match really has some. The same test picks the bubble colour,
                        // label, time colour and the watch button, so all five places must change
                        // together.
                        hasChannels && match.channels.isNotEmpty() -> Color(0xFF1E3A8A)
                        isFeatured -> Color(0xFF1E222D)
                        else -> colors.cardBgSecondary
                    }
                    // Highlights take priority over the finished state, so a RECENT match with
                    // channels still reads "HIGHLIGHTS".
                    val bubbleTxt = if (hasChannels && match.channels.isNotEmpty()) {
                        "HIGHLIGHTS"
                    } else if (match.status.equals("RECENT", ignoreCase = true)) {
                        "FINISHED"
                    } else {
                        "UPCOMING"
                    }
                    val bubbleTxtColor = when {
                        hasChannels && match.channels.isNotEmpty() -> Color(0xFF93C5FD)
                        isFeatured -> Color(0xFF9E9E9E)
                        else -> colors.textSecondary
                    }

                    Box(
                        modifier = Modifier
                            .background(bubbleBg, RoundedCornerShape(4.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = bubbleTxt,
                            color = bubbleTxtColor,
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.Bold,
                            fontSize = 8.5.sp
                        )
                    }

                    Text(
                        text = match.startTime,
                        color = when {
                            hasChannels && match.channels.isNotEmpty() -> Color(0xFF60A5FA)
                            // Status is compared without case, so "recent" and "Recent" also count
                            // as finished. Anything that is not RECENT gets the red upcoming
                            // colour.
                            match.status.equals("RECENT", ignoreCase = true) -> Color(0xFF9E9E9E)
                            else -> Color(0xFFFF4141)
                        },
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 11.sp
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Match body with team logos
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Home Team
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both logos share one fixed size, so the team rows stay level whether or not a
                // score line is shown.
                TeamCircularLogo(
                    match.homeTeamLogo,
                    match.homeTeamName,
                    modifier = Modifier.size(42.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column {
                    Text(
                        text = match.homeTeamName,
                        color = if (isFeatured) Color.White else colors.textPrimary,
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.5.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The score row is left out, not shown empty, when the score is blank, even if
                    // showScores is true. The name then sits alone beside the logo.
                    if (showScores && match.homeScore.isNotBlank()) {
                        Text(
                            text = match.homeScore,
                            color = if (isLive) Color(0xFFFFD700) else Color(0xFFCCCCCC),
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 12.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }

            // Center Divider (LIVE, FT or VS)
            Column(
                modifier = Modifier.padding(horizontal = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Live takes priority over a RECENT status, so a live match never shows "FT".
                if (isLive) {
                    Text(
                        text = "LIVE",
                        color = Color(0xFFE50914),
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Black,
                        fontSize = 13.sp
                    )
                } else if (match.status.equals("RECENT", ignoreCase = true)) {
                    Text(
                        text = "FT",
                        color = Color(0xFF9E9E9E),
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp
                    )
                } else {
                    Text(
                        text = "VS",
                        color = Color(0xFF757575),
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Black,
                        fontSize = 14.sp
                    )
                }
            }

            // Away Team
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // End alignment mirrors the home side, so the away name and score line up against
                // the logo on the right.
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = match.awayTeamName,
                        color = if (isFeatured) Color.White else colors.textPrimary,
                        fontFamily = robotoSlab,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.5.sp,
                        textAlign = TextAlign.End,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Same rule as the home score: a blank away score hides the row.
                    if (showScores && match.awayScore.isNotBlank()) {
                        Text(
                            text = match.awayScore,
                            color = if (isLive) Color(0xFFFFD700) else Color(0xFFCCCCCC),
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 12.sp,
                            textAlign = TextAlign.End,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                TeamCircularLogo(
                    match.awayTeamLogo,
                    match.awayTeamName,
                    modifier = Modifier.size(42.dp)
                )
            }
        }

        // Bottom row with the watch button
        if (isLive || (hasChannels && match.channels.isNotEmpty())) {
            // The spacer sits inside the condition, so cards without a button keep no extra bottom
            // gap.
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A live match uses the red "Watch Live" style even when it also has channels,
                // because isLive is checked first.
                Box(
                    modifier = Modifier
                        .background(
                            if (isLive) Color(0xFFE50914) else Color(0xFF0284C7),
                            RoundedCornerShape(6.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = Color.White
                        )
                        Text(
                            text = if (isLive) "Watch Live" else "Watch Highlights",
                            color = Color.White,
                            fontFamily = robotoSlab,
                            fontWeight = FontWeight.Bold,
                            fontSize = 10.5.sp
                        )
                    }
                }
            }
        }
    }
}
