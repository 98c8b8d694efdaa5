/*
 * Renders a circular team badge and provides two helpers: a keyword lookup that maps a team name
 * to an image address, and a formatter that turns a raw timestamp string into display text.
 * TeamCircularLogo uses the given logo address when it is non-blank. Otherwise it asks
 * getFlagOrLogoForTeam, and if that returns an empty string it shows the first two letters of the
 * name. Colours come from LocalAppColors, with a translucent white fill and border in dark mode.
 * formatSportsTime is independent of the composable and catches its own parse errors, returning a
 * label, the unchanged input or a trimmed copy of it.
 */
package com.example.ui.screens

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.ui.theme.LocalAppColors
import com.example.ui.theme.RobotoSlab
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Clipping and bordering the Box before its content is laid out confines both the image and the
 * initials to the circle. Nothing here sets a size, so the caller's modifier decides it.
 */
@Composable
fun TeamCircularLogo(logoUrl: String, teamName: String, modifier: Modifier = Modifier) {
    // Fall back to a flag or logo picked by team/league name keywords
    val effectiveLogoUrl = remember(logoUrl, teamName) {
        // Because remember is keyed on both inputs, the keyword lookup reruns only when the
        // address or the name changes, not on every recomposition.
        if (logoUrl.isNotBlank()) {
            logoUrl
        } else {
            getFlagOrLogoForTeam(teamName)
        }
    }
    val colors = LocalAppColors.current
    val isDark = colors.isDark

    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(if (isDark) Color.White.copy(alpha = 0.08f) else colors.cardBgSecondary)
            .border(1.dp, if (isDark) Color.White.copy(alpha = 0.15f) else colors.border, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // An unmatched name reaches this check as an empty string, so it falls through to the
        // initials branch instead of loading an image.
        if (effectiveLogoUrl.isNotBlank()) {
            AsyncImage(
                model = effectiveLogoUrl,
                contentDescription = teamName,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            // A name such as "Gulls" gives "GU". A one-letter name gives one letter, and an empty
            // name gives empty text.
            val initials = teamName.take(2).uppercase()
            Text(
                text = initials,
                color = if (isDark) Color.White else colors.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = RobotoSlab
            )
        }
    }
}

/**
 * Branches are tested top to bottom on the lowercased, trimmed name, and the first match wins, so
 * order matters. Most tests are plain substring checks that can hit inside longer words: "mumbai
 * indians" contains "india" and takes the flag branch, and "wbbl" and "bbl" share one branch. Only
 * the last branch uses a regex with word boundaries, so "punk" matches as a whole word but not
 * inside "punkrock". Any name that matches nothing yields an empty string.
 */
fun getFlagOrLogoForTeam(teamName: String): String {
    val searchable = teamName.lowercase().trim()
    return when {
        // 1. NATIONAL TEAMS (flags)
        "australia" in searchable -> "https://flagcdn.com/w160/au.png"
        "england" in searchable -> "https://flagcdn.com/w160/gb-eng.png"
        "south africa" in searchable -> "https://flagcdn.com/w160/za.png"
        "bangladesh" in searchable -> "https://flagcdn.com/w160/bd.png"
        "pakistan" in searchable -> "https://flagcdn.com/w160/pk.png"
        "sri lanka" in searchable -> "https://flagcdn.com/w160/lk.png"
        "india" in searchable -> "https://flagcdn.com/w160/in.png"
        "new zealand" in searchable -> "https://flagcdn.com/w160/nz.png"
        "west indies" in searchable -> "https://flagcdn.com/w160/jm.png"
        "nepal" in searchable -> "https://flagcdn.com/w160/np.png"

        // 2. NPL & INTERNATIONAL T10 LEAGUES
        "npl" in searchable -> "https://upload.wikimedia.org/wikipedia/en/thumb/5/58/Nepal_Premier_League_Logo.png/220px-Nepal_Premier_League_Logo.png"
        "abu dhabi" in searchable || "t10" in searchable -> "https://i.postimg.cc/Qx3GZn6T/20240823_024117.png"

        // 3. WBBL / BBL (Australian domestic leagues)
        "wbbl" in searchable || "bbl" in searchable -> "https://upload.wikimedia.org/wikipedia/en/3/30/Big_Bash_League_logo.svg"

        // 4. FOOTBALL CLUBS
        "man city" in searchable || "manchester city" in searchable -> "https://upload.wikimedia.org/wikipedia/en/e/eb/Manchester_City_FC_badge.svg"
        "arsenal" in searchable -> "https://upload.wikimedia.org/wikipedia/en/5/53/Arsenal_FC.svg"
        "real madrid" in searchable -> "https://upload.wikimedia.org/wikipedia/en/5/56/Real_Madrid_CF.svg"
        "barcelona" in searchable -> "https://upload.wikimedia.org/wikipedia/en/4/47/FC_Barcelona_%28crest%29.svg"
        "liverpool" in searchable -> "https://upload.wikimedia.org/wikipedia/en/0/0c/Liverpool_FC.svg"
        "chelsea" in searchable -> "https://upload.wikimedia.org/wikipedia/en/c/cc/Chelsea_FC.svg"
        "psg" in searchable -> "https://upload.wikimedia.org/wikipedia/en/a/a7/Paris_Saint-Germain_F.C..svg"
        "bayern" in searchable -> "https://upload.wikimedia.org/wikipedia/commons/1/1b/FC_Bayern_M%C3%BCnchen_logo_%282017%29.svg"

        // 5. MOTORSPORTS / F1
        "red bull" in searchable -> "https://upload.wikimedia.org/wikipedia/en/7/77/Red_Bull_Racing_logo.svg"
        "ferrari" in searchable -> "https://upload.wikimedia.org/wikipedia/en/d/d1/Scuderia_Ferrari_Logo.svg"

        // 6. MOTOGP
        "ducati" in searchable -> "https://upload.wikimedia.org/wikipedia/commons/d/de/Ducati_red_logo.svg"
        "yamaha" in searchable -> "https://upload.wikimedia.org/wikipedia/commons/8/8b/Yamaha_Motor_Logo_%28full%29.svg"

        // 7. WWE
        Regex("\\b(roman|cody|wwe|seth|punk)\\b").containsMatchIn(searchable) -> "https://upload.wikimedia.org/wikipedia/commons/0/03/WWE_Logo.svg"

        else -> ""
    }
}

fun formatSportsTime(raw: String): String {
    // The literal text "null" is treated like a blank value, which covers input that was built by
    // turning a null into a string.
    if (raw.isBlank() || raw == "null") return "Scheduled"
    // If it already contains AM/PM, return it as is
    if (raw.contains("AM", ignoreCase = true) || raw.contains("PM", ignoreCase = true)) return raw

    // Any exception thrown inside, such as Instant.parse rejecting text with no zone designator,
    // falls to the catch and gives the same trimmed text as the pre-O branch.
    return try {
        // Format an ISO instant as local time, prefixed with a relative day when close to today
        val date = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Instant.parse accepts only ISO-8601 instants that end in Z or an offset. The instant
            // is then shifted into the device's default zone.
            val instant = Instant.parse(raw)
            val zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault())
            
            // Check if it is today, tomorrow or yesterday
            val today = LocalDate.now()
            val eventDate = zonedDateTime.toLocalDate()
            // Both today and the event date use the device's default zone, so the relative label
            // changes at local midnight, not UTC midnight.
            val prefix = when (eventDate) {
                today -> "Today "
                today.plusDays(1) -> "Tomorrow "
                today.minusDays(1) -> "Yesterday "
                else -> ""
            }
            
            // Near days leave out the date because the prefix already names the day, giving
            // "Tomorrow 07:30 PM" instead of the month-and-day form. The AM/PM text follows the
            // default locale.
            val formatter = if (prefix.isNotEmpty()) {
                DateTimeFormatter.ofPattern("hh:mm a")
            } else {
                DateTimeFormatter.ofPattern("MMM dd, hh:mm a")
            }
            prefix + zonedDateTime.format(formatter)
        } else {
            // Below API 26 java.time is not used. Replacing "T" with a space and keeping 16
            // characters turns "yyyy-MM-ddTHH:mm:ss" into "yyyy-MM-dd HH:mm".
            raw.replace("T", " ").take(16)
        }
        date
    } catch (e: Exception) {
        raw.replace("T", " ").take(16)
    }
}
