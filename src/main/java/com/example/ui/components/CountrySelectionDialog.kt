/*
 * Two full-screen Compose dialogs let the user pick a content region or a UI language from
 * StreamingViewModel state. Each dialog reads the current choices as Compose state and writes a
 * pick back through a view-model setter before it calls onDismiss. The country dialog first folds
 * the raw availableCountries list into merged regions with summed channel counts, puts BD first,
 * and then narrows that list by the search text. The language dialog lists every entry of
 * LocalizationManager.SUPPORTED_LANGUAGES in a plain column. Both dialogs use fixed ARGB colours
 * in dark mode and LocalAppColors values in light mode, and they localize titles through
 * LocalizationManager.getString with the selected language.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.CountryInfo
import com.example.data.LocalizationManager
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors

/**
 * Shows every available source grouped into display regions, with a search field. Tapping a row
 * stores that row's region code through viewModel.setCountry and then closes the dialog through
 * onDismiss. The caller owns visibility: the dialog only reports dismissal and never hides itself.
 */
@Composable
fun CountrySelectionDialog(
    viewModel: StreamingViewModel,
    onDismiss: () -> Unit
) {
    // collectAsState subscribes to each flow and recomposes this function whenever it emits, so
    // the list, the highlighted row and the localized header follow view-model changes while the
    // dialog is open.
    val countries by viewModel.availableCountries.collectAsState()
    val selectedCountry by viewModel.selectedCountry.collectAsState()
    // The selected language is only used here to localize the two header strings.
    val language by viewModel.selectedLanguage.collectAsState()

    // This uses remember rather than rememberSaveable, so the query survives recomposition but
    // starts empty again each time the dialog enters composition.
    var searchQuery by remember { mutableStateOf("") }

    // Collapse raw source codes and names into display regions, summing their channel counts
    val groupedAndSortedCountries = remember(countries) {
        // Maps a normalized region key to a Triple of display name, native name and short code.
        // Keys that are missing here fall back to values from the first source entry in their
        // group.
        val regionMeta = mapOf(
            "BD" to Triple("Bangladesh", "বাংলাদেশ", "BD"),
            "IN" to Triple("India", "ভারত", "IN"),
            "GLOBAL" to Triple("Global / International", "আন্তর্জাতিক", "GL"),
            "SA" to Triple("Saudi Arabia & UAE", "المملكة العربية السعودية", "SA"),
            "US" to Triple("United States", "United States", "US"),
            "GB" to Triple("United Kingdom", "United Kingdom", "UK"),
            "PK" to Triple("Pakistan", "پاکستان", "PK"),
            "CA" to Triple("Canada", "Canada", "CA"),
            "AU" to Triple("Australia", "Australia", "AU")
        )

        // mutableMapOf returns an insertion-ordered map, so groups keep the order in which their
        // first member appears in countries. The stable sort below relies on that order for ties.
        val groups = mutableMapOf<String, MutableList<CountryInfo>>()

        for (country in countries) {
            // Trimming and upper-casing the code, and lower-casing the name, lets " bd" and "BD"
            // land in the same group. It also makes the name checks case-insensitive.
            val rawCode = country.code.trim().uppercase()
            val rawName = country.name.trim().lowercase()

            // The branches are tried top to bottom and the first match wins. For example, code
            // "ML" with a name containing "india" goes to IN, because the IN branch comes before
            // the SA branch. Any code matched by no branch becomes its own group key, so "fr " and
            // "FR" merge into one "FR" group.
            val normalizedRegion = when {
                rawCode in listOf("BD", "B", "BN", "BT", "C1", "C2", "ET", "GT", "MT", "R", "D", "DN", "CS", "CI", "MB", "N", "N2", "N2B", "NT", "S", "ST") -> "BD"
                // The name test runs only after the BD code list has failed to match. A source
                // whose name mentions Bangladesh therefore joins BD whatever its code.
                rawName.contains("bangladesh") -> "BD"
                rawCode in listOf("IN", "ATH", "CC", "CH", "E1B", "HT", "JMH", "NH", "RB", "RPN", "SB", "SGH", "SJH", "SM", "SMH", "SPH", "SSH", "TB", "Z2G", "ZBC", "ZBH", "ZC", "ZCH", "ZT") || rawName.contains("india") -> "IN"
                rawCode in listOf("SA", "ML", "IB", "PTB", "QT") || rawName.contains("saudi") || rawName.contains("uae") || rawName.contains("arabia") -> "SA"
                rawCode in listOf("US", "USA") || rawName.contains("united states") -> "US"
                rawCode in listOf("GB", "UK") || rawName.contains("united kingdom") -> "GB"
                // GLOBAL is the last named branch. A source named "International" whose code
                // already matched an earlier branch, such as "IN", stays in that earlier region.
                rawCode in listOf("GLOBAL", "ALL", "GL", "WS", "YM", "F1", "F2", "T1", "T2", "T3", "T4", "SS1", "SS2", "SBE", "BM", "BS1", "CN", "CNH", "DP", "DT", "EM", "ESH", "HHH", "LN", "NB", "NGH", "P", "PM", "PP", "8", "9", "9J", "APH", "ASH") || rawName.contains("global") || rawName.contains("international") -> "GLOBAL"
                else -> rawCode
            }

            // A list is created only when a first member is added to it, so every group holds at
            // least one entry. This is what lets list.first() below always find an element.
            groups.getOrPut(normalizedRegion) { mutableListOf() }.add(country)
        }

        // Each group becomes one CountryInfo. The result is sorted with BD first, because true
        // ranks before false under descending order, and then by summed count, highest first.
        // sortedWith is stable, so groups with equal counts keep their first-seen order. For
        // example, GLOBAL 80, BD 50 and IN 80, seen in that order, sort to BD, GLOBAL, IN.
        val merged = groups.map { (code, list) ->
            val meta = regionMeta[code]
            // Worked example: sources "B" with 12, "BD" with 30 and code "X" named "Bangladesh TV"
            // with 8 all normalize to BD, giving one row with count 50.
            val totalCount = list.sumOf { it.count }
            // The code argument is the group key, so merged codes are unique, which the LazyColumn
            // keys below require. Names and the short code come from regionMeta when present.
            // Otherwise they come from the first member, or from the first two letters of the key
            // (an unknown "FRA" gives "FR"). defaultLang always comes from the first member.
            CountryInfo(
                code,
                meta?.first ?: list.first().name,
                meta?.second ?: list.first().nativeName,
                meta?.third ?: code.take(2).uppercase(),
                list.first().defaultLang,
                totalCount
            )
        }.sortedWith(
            compareByDescending<CountryInfo> { it.code == "BD" }
                .thenByDescending { it.count }
        )

        // The block's last expression is the remembered value. It is rebuilt only when countries
        // changes, not on each keystroke in the search field.
        merged
    }

    // Keyed on both the grouped list and the query, so typing re-filters without redoing the
    // grouping above.
    val filteredCountries = remember(groupedAndSortedCountries, searchQuery) {
        // An empty or all-whitespace query shows every region unchanged.
        if (searchQuery.isBlank()) {
            groupedAndSortedCountries
        } else {
            // The query is trimmed and lower-cased once. For example, " Ind " becomes "ind", which
            // matches the name "India" and the code "IN".
            val query = searchQuery.trim().lowercase()
            groupedAndSortedCountries.filter { 
                // This is a substring match on the English name, the native name or the region
                // key. The key is the full group code, so "glob" finds the GLOBAL row even though
                // that row's avatar shows only "GL".
                it.name.lowercase().contains(query) || 
                it.nativeName.lowercase().contains(query) ||
                it.code.lowercase().contains(query)
            }
        }
    }

    // The palette below comes from the theme's colour set. Dark mode overrides most entries with
    // fixed ARGB values, while light mode takes the matching theme slot.
    val appColors = LocalAppColors.current
    val isDark = appColors.isDark
    val dialogBg = if (isDark) Color(0xFF13151B) else appColors.cardBg
    val dialogBorder = if (isDark) Color(0xFF262A36) else appColors.border
    val btnBg = if (isDark) Color(0xFF1E222D) else appColors.cardBgSecondary
    val btnBorder = if (isDark) Color(0xFF2D3242) else appColors.border
    // In light mode an inactive row's background is the accent colour at 8% alpha, so rows are
    // tinted rather than flat.
    val itemBg = if (isDark) Color(0xFF33141C) else Color(0xFFE50914).copy(alpha = 0.08f)
    // Active rows use the same accent for fill and border, and the accent also colours the focused
    // search outline, the cursor and the Close button.
    val itemActiveBg = Color(0xFFE50914)
    val itemActiveBorder = Color(0xFFE50914)
    val textPrimary = appColors.textPrimary
    val textSecondary = if (isDark) Color(0xFFA0AEC0) else appColors.textSecondary
    val searchBg = if (isDark) Color(0xFF161922) else appColors.cardBgSecondary
    val searchBorder = if (isDark) Color(0xFF2E3342) else appColors.border

    // usePlatformDefaultWidth = false removes the platform's default dialog width limit. This lets
    // the Box below cover the window and draw its own scrim and margins.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The full-size Box acts as the backdrop: it is 80% black in dark mode and 50% in light
        // mode, and it centres the card inside 16/24 dp margins.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = if (isDark) 0.80f else 0.50f))
                .padding(horizontal = 16.dp, vertical = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            // fillMaxHeight(0.85f) gives the card a fixed share of the available height. That
            // bounded height is what lets the weighted LazyColumn scroll instead of growing
            // without limit.
            Card(
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = dialogBg),
                border = BorderStroke(1.dp, dialogBorder),
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.85f)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(20.dp)
                ) {
                    // Header
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the icon and titles only the width left over after the
                        // close button, so long localized titles cannot push that button off the
                        // row.
                        Row(
                            modifier = Modifier.weight(1f),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A 42 dp circular badge filled with a two-stop linear gradient behind
                            // a globe icon, for decoration only, so the icon has no content
                            // description.
                            Box(
                                modifier = Modifier
                                    .size(42.dp)
                                    .background(
                                        Brush.linearGradient(
                                            listOf(itemActiveBorder, Color(0xFFB7060F))
                                        ),
                                        CircleShape
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Public,
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                    tint = Color.White
                                )
                            }
                            
                            Spacer(modifier = Modifier.width(12.dp))
                            
                            Column {
                                // The title and hint are looked up by key in the selected language
                                // and update when that language flow emits.
                                Text(
                                    text = LocalizationManager.getString("select_country", language),
                                    color = textPrimary,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Text(
                                    text = LocalizationManager.getString("select_region_hint", language),
                                    color = textSecondary,
                                    fontSize = 11.5.sp
                                )
                            }
                        }
                        
                        // This button calls the same onDismiss that a tap outside the dialog or
                        // the back action triggers through onDismissRequest.
                        IconButton(
                            onClick = onDismiss,
                            modifier = Modifier
                                .size(32.dp)
                                .background(Color(0x20FFFFFF), CircleShape)
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = "Close",
                                modifier = Modifier.size(16.dp),
                                tint = textPrimary
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Search Bar
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = { searchQuery = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = {
                            Text(
                                text = "Search country or region...",
                                color = textSecondary,
                                fontSize = 13.sp
                            )
                        },
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Filled.Search,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = textSecondary
                            )
                        },
                        trailingIcon = {
                            if (searchQuery.isNotEmpty()) {
                                // The clear button appears only while the query is non-empty.
                                // Resetting the query to "" makes filteredCountries fall back to
                                // the full grouped list.
                                IconButton(
                                    onClick = { searchQuery = "" },
                                    modifier = Modifier.size(24.dp)
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Close,
                                        contentDescription = "Clear",
                                        modifier = Modifier.size(16.dp),
                                        tint = textSecondary
                                    )
                                }
                            }
                        },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = searchBg,
                            unfocusedContainerColor = searchBg,
                            focusedBorderColor = itemActiveBorder,
                            unfocusedBorderColor = searchBorder,
                            focusedTextColor = textPrimary,
                            unfocusedTextColor = textPrimary,
                            cursorColor = itemActiveBorder
                        )
                    )

                    Spacer(modifier = Modifier.height(14.dp))

                    // Countries List
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Items are indexed into filteredCountries and keyed by region code.
                        // Compose requires item keys to be unique, and the grouping above
                        // guarantees that. With stable keys, rows keep their identity while the
                        // filter adds or removes others.
                        items(
                            count = filteredCountries.size,
                            key = { filteredCountries[it].code }
                        ) { index ->
                            val country = filteredCountries[index]
                            // The comparison uses the merged region key, and the same key is what
                            // setCountry receives on tap. A row is highlighted when the stored
                            // selection equals that key exactly, for example "GLOBAL".
                            val isActive = selectedCountry == country.code
                            
                            // Modifier order matters here. clip comes before background so the
                            // fill has rounded corners, and clickable comes before padding so the
                            // whole padded row, not just its content, responds to taps.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(if (isActive) itemActiveBg else itemBg)
                                    .border(
                                        width = if (isActive) 1.5.dp else 1.dp,
                                        color = if (isActive) itemActiveBorder else btnBorder.copy(alpha = 0.15f),
                                        shape = RoundedCornerShape(14.dp)
                                    )
                                    .clickable {
                                        // The selection is written before dismissal, so the view
                                        // model already holds the new region when the caller
                                        // reacts to onDismiss.
                                        viewModel.setCountry(country.code)
                                        onDismiss()
                                    }
                                    .padding(18.dp)
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Letter Avatar
                                    val avatarBg = if (isActive) appColors.textPrimary else Color.Transparent
                                    // On the active row the avatar colours are inverted: the text
                                    // takes the accent fill colour and the background takes the
                                    // primary text colour.
                                    val avatarText = if (isActive) itemActiveBg else textSecondary
                                    val avatarBorder = if (isActive) appColors.textPrimary else appColors.border
                                    
                                    Box(
                                        modifier = Modifier
                                            .size(40.dp)
                                            .clip(RoundedCornerShape(10.dp))
                                            .background(avatarBg)
                                            .border(1.dp, avatarBorder, RoundedCornerShape(10.dp)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The avatar shows the first two characters of the region
                                        // key, for example "GLOBAL" gives "GL". It does not use
                                        // the short code stored from regionMeta.
                                        Text(
                                            text = country.code.take(2).uppercase(),
                                            color = avatarText,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }

                                    Spacer(modifier = Modifier.width(14.dp))

                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(
                                            text = country.name,
                                            color = if (isActive) textPrimary else textPrimary,
                                            fontSize = 14.sp,
                                            fontWeight = if (isActive) FontWeight.Bold else FontWeight.SemiBold
                                        )
                                        Text(
                                            text = country.nativeName,
                                            color = textSecondary,
                                            fontSize = 11.sp
                                        )
                                    }

                                    // The active row shows a check mark in place of the channel
                                    // badge, so its count is hidden.
                                    if (isActive) {
                                        Box(
                                            modifier = Modifier
                                                .size(22.dp)
                                                .background(appColors.textPrimary, CircleShape),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Icon(
                                                imageVector = Icons.Filled.Check,
                                                contentDescription = null,
                                                modifier = Modifier.size(14.dp),
                                                tint = Color.White
                                            )
                                        }
                                    } else {
                                        Box(
                                            modifier = Modifier
                                                .border(1.dp, btnBorder.copy(alpha = 0.3f), CircleShape)
                                                .padding(horizontal = 8.dp, vertical = 3.dp)
                                        ) {
                                            // The number shown is the summed count of every source
                                            // merged into this region.
                                            Text(
                                                text = "${country.count} channels",
                                                color = textSecondary,
                                                fontSize = 9.sp,
                                                fontWeight = FontWeight.Bold,
                                                letterSpacing = 0.5.sp
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(14.dp))

                    // Close Button
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = itemActiveBorder,
                            contentColor = Color.White
                        )
                    ) {
                        // A full-width button that simply calls onDismiss and leaves the selection
                        // unchanged.
                        Text(text = "Close")
                    }
                }
            }
        }
    }
}

/**
 * Lists every supported language and stores a tapped one through viewModel.setLanguage before
 * calling onDismiss. Visibility stays with the caller, as in the country dialog.
 */
@Composable
fun LanguageSelectionDialog(
    viewModel: StreamingViewModel,
    onDismiss: () -> Unit
) {
    val selectedLanguage by viewModel.selectedLanguage.collectAsState()
    
    val appColors = LocalAppColors.current
    val isDark = appColors.isDark
    val dialogBg = if (isDark) Color(0xFF13151B) else appColors.cardBg
    val dialogBorder = if (isDark) Color(0xFF262A36) else appColors.border
    // Active rows get a tinted fill: a fixed dark shade in dark mode, or the accent at 8% alpha in
    // light mode.
    val activeBg = if (isDark) Color(0xFF2B1419) else Color(0xFFE50914).copy(alpha = 0.08f)
    val activeBorder = Color(0xFFE50914)
    val inactiveBg = if (isDark) Color(0xFF1A1D24) else appColors.cardBgSecondary
    val inactiveBorder = if (isDark) Color(0xFF262A36) else appColors.border
    val checkBg = Color(0xFFE50914)
    val textPrimary = appColors.textPrimary
    val textSecondary = if (isDark) Color(0xFF9CA3AF) else appColors.textSecondary
    
    // This dialog has the same window setup as the country dialog: the platform width limit is
    // off, and the Box below draws the scrim.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = if (isDark) 0.80f else 0.50f))
                .padding(horizontal = 20.dp, vertical = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            // The card has no height cap: it wraps its content, so its height follows the number
            // of supported languages.
            Card(
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = dialogBg),
                border = BorderStroke(1.dp, dialogBorder),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The heading is localized in the currently selected language.
                        Text(
                            text = LocalizationManager.getString("language_settings", selectedLanguage),
                            color = textPrimary,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold
                        )
                        
                        // In light mode the close button's circle uses surfaceVariant, while dark
                        // mode keeps a fixed translucent white.
                        IconButton(
                            onClick = onDismiss,
                            modifier = Modifier
                                .size(30.dp)
                                .background(if (isDark) Color(0x20FFFFFF) else appColors.surfaceVariant, CircleShape)
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = "Close",
                                modifier = Modifier.size(16.dp),
                                tint = textPrimary
                            )
                        }
                    }
                    
                    Spacer(modifier = Modifier.height(14.dp))
                    
                    // A plain for loop inside the Column composes every language at once. Unlike
                    // the country list, nothing here is lazy or keyed.
                    val languages = LocalizationManager.SUPPORTED_LANGUAGES
                    for (lang in languages) {
                        // The comparison ignores case, so a stored "EN" still marks the "en" entry
                        // as active.
                        val isActive = selectedLanguage.equals(lang.code, ignoreCase = true)
                        // Modifier order matches the country rows: clip before background for
                        // rounded fills, and clickable before padding so the padded area is
                        // tappable.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (isActive) activeBg else inactiveBg)
                                .border(
                                    width = if (isActive) 1.5.dp else 1.dp,
                                    color = if (isActive) activeBorder else inactiveBorder,
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .clickable {
                                    // The language is stored first, then the dialog is dismissed.
                                    viewModel.setLanguage(lang.code)
                                    onDismiss()
                                }
                                .padding(horizontal = 14.dp, vertical = 12.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Language code badge
                                    Box(
                                        modifier = Modifier
                                            .size(28.dp)
                                            .background(
                                                if (isActive) Color(0xFFE50914).copy(alpha = if (isDark) 0.25f else 0.14f)
                                                else if (isDark) Color(0xFF282C3A) else appColors.surfaceVariant,
                                                CircleShape
                                            )
                                            .border(
                                                1.dp,
                                                if (isActive) Color(0xFFE50914)
                                                else if (isDark) Color(0xFF383E50) else appColors.border,
                                                CircleShape
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The badge shows the language code upper-cased and turns
                                        // the accent colour when the row is active.
                                        Text(
                                            text = lang.code.uppercase(),
                                            color = if (isActive) Color(0xFFE50914) else textPrimary,
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                    
                                    Spacer(modifier = Modifier.width(12.dp))
                                    
                                    Column {
                                        // The native name is shown on top and the English name
                                        // below it in the secondary colour.
                                        Text(
                                            text = lang.nativeName,
                                            color = if (isActive) Color(0xFFE50914) else textPrimary,
                                            fontSize = 14.sp,
                                            fontWeight = if (isActive) FontWeight.Bold else FontWeight.SemiBold
                                        )
                                        Text(
                                            text = lang.englishName,
                                            color = textSecondary,
                                            fontSize = 11.5.sp
                                        )
                                    }
                                }
                                
                                // Only the active row gets the check circle. Inactive rows show
                                // nothing at the trailing end.
                                if (isActive) {
                                    Box(
                                        modifier = Modifier
                                            .size(22.dp)
                                            .background(checkBg, CircleShape),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            imageVector = Icons.Filled.Check,
                                            contentDescription = null,
                                            modifier = Modifier.size(14.dp),
                                            tint = Color.White
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
