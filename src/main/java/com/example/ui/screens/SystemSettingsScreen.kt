/*
 * Shows a scrollable settings screen built from StreamingViewModel flows, each collected with
 * collectAsState so that a new emission recomposes the parts that read it. Controls never change
 * those values in place: they call toggleDarkMode or setLanguage, or they open
 * CountrySelectionDialog, and the new state comes back through the same flows. The only state held
 * locally is whether the country dialog is open. Every label picks Bengali or English text by
 * checking selectedLanguage against "BN". The cache button works on the app's cache directory
 * through the Context, and the screen ends with SettingsSectionLinks, which gets the same view
 * model.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brightness6
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.CountryInfo
import com.example.data.LocalizationManager
import com.example.data.StreamingViewModel
import com.example.ui.components.CountrySelectionDialog
import com.example.ui.theme.LocalAppColors

/**
 * Takes its data only from viewModel, so a second screen that shares the same view model shows the
 * same settings.
 */
@Composable
fun SystemSettingsScreen(viewModel: StreamingViewModel) {
    // All colors below come from this theme object, so a theme change recolors the whole screen on
    // the next recomposition.
    val colors = LocalAppColors.current
    // Captured during composition and used later inside click lambdas, both for toasts and to
    // reach cacheDir.
    val context = LocalContext.current

    val isDarkMode by viewModel.isDarkMode.collectAsState()
    val appLang by viewModel.appLanguage.collectAsState()
    // Drives every label choice below, as well as which language row shows as selected.
    val selectedLanguage by viewModel.selectedLanguage.collectAsState()
    val selectedCountry by viewModel.selectedCountry.collectAsState()
    val availableCountries by viewModel.availableCountries.collectAsState()

    // Resolve country information from code
    val countryInfo = remember(selectedCountry, availableCountries) {
        // Recomputed only when the selected code or the country list changes. A code of "bd" still
        // matches an entry "BD", because the match ignores case. An unknown code falls back to the
        // list's "BD" entry. If the list is empty or has no such entry, the hard-coded CountryInfo
        // is used, so the card always has something to show.
        availableCountries.find { it.code.equals(selectedCountry, ignoreCase = true) }
            ?: availableCountries.find { it.code == "BD" }
            ?: CountryInfo("BD", "Bangladesh", "বাংলাদেশ", "🇧🇩", "Bengali", 138)
    }

    // Plain remember keeps this flag only while the composition lives, so recreating the activity
    // closes the dialog.
    var showCountryDialog by remember { mutableStateOf(false) }

    // Show the full interactive Country Selection Dialog Overlay
    if (showCountryDialog) {
        // Composed only while the flag is true. Its onDismiss clears the flag, which removes it on
        // the next recomposition.
        CountrySelectionDialog(
            viewModel = viewModel,
            onDismiss = { showCountryDialog = false }
        )
    }

    // Scroll comes before padding in this chain, so the 16dp padding sits inside the scrolling
    // content and scrolls along with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Only the exact value "BN" selects Bengali text, and any other value gives English.
        // Unlike the case-insensitive check on the language rows, this comparison is
        // case-sensitive, so "bn" would mark the Bengali row as selected while the labels stay in
        // English.
        Text(
            if (selectedLanguage == "BN") "সিস্টেম এবং পছন্দসমূহ" else "System & Preferences",
            color = colors.textPrimary, fontSize = 20.sp, style = MaterialTheme.typography.titleLarge
        )

        // Appearance Card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.cardBg)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Brightness6, contentDescription = "Theme", tint = colors.primary)
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(
                            if (selectedLanguage == "BN") "থিম মোড" else "Theme Mode",
                            color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                        )
                        // The two nested conditions give four possible texts: dark or light, each
                        // in Bengali or English.
                        Text(
                            if (isDarkMode) (if (selectedLanguage == "BN") "ডার্ক মোড" else "Dark Mode") else (if (selectedLanguage == "BN") "লাইট মোড" else "Light Mode"),
                            color = colors.textMuted, fontSize = 12.sp
                        )
                    }
                }
                // The callback ignores the new checked value and calls toggleDarkMode. The switch
                // moves only once isDarkMode emits the changed value.
                Switch(
                    checked = isDarkMode,
                    onCheckedChange = { viewModel.toggleDarkMode() },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = colors.primary,
                        checkedTrackColor = colors.primary.copy(alpha = 0.4f)
                    )
                )
            }
        }

        // ==========================================
        // GLOBAL REGION & COUNTRY SELECTOR CARD
        // ==========================================
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.cardBg),
            border = BorderStroke(1.dp, colors.border)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Public, contentDescription = "Region", modifier = Modifier.size(20.dp), tint = colors.primary)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        if (selectedLanguage == "BN") "অঞ্চল ও দেশ নির্বাচন" else "Region & Country",
                        color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    if (selectedLanguage == "BN") "আপনার অঞ্চল অনুযায়ী লাইভ টিভি চ্যানেল ও কন্টেন্ট ফিড সমন্বয় করা হবে।" else "Live TV channels and recommendation feeds automatically adapt to your selected country.",
                    color = colors.textMuted, fontSize = 12.sp
                )
                
                // Multi-Country Configurator Button
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.cardBgSecondary)
                        .clickable { showCountryDialog = true }
                        .padding(horizontal = 14.dp, vertical = 12.dp)
                ) {
                    // The surrounding Box is the click target. Because clickable comes before
                    // padding in its chain, the padded area also opens the dialog.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Shows whichever CountryInfo was resolved above, including the
                            // fallback when no entry matched.
                            Text(countryInfo.flag, fontSize = 24.sp, modifier = Modifier.padding(end = 12.dp))
                            Column {
                                Text(
                                    "${countryInfo.name} (${countryInfo.nativeName})",
                                    color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold
                                )
                                // This line is English whatever the selected language, and it
                                // shows the count and defaultLang fields exactly as stored.
                                Text(
                                    "${countryInfo.count} Live TV Channels • ${countryInfo.defaultLang}",
                                    color = colors.textMuted, fontSize = 11.5.sp
                                )
                            }
                        }
                        Icon(Icons.Default.ChevronRight, contentDescription = "Change Region", modifier = Modifier.size(20.dp), tint = colors.primary)
                    }
                }
            }
        }

        // ==========================================
        // APP MULTI-LANGUAGE SELECTOR CARD
        // ==========================================
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.cardBg)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    if (selectedLanguage == "BN") "ভাষা নির্বাচন (Multi-Language)" else "App Language (Multi-Language)",
                    color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold
                )
                
                // Builds one row per supported language, in list order. A row counts as selected
                // when its code matches selectedLanguage, ignoring case.
                LocalizationManager.SUPPORTED_LANGUAGES.forEach { langOption ->
                    val isSelected = selectedLanguage.equals(langOption.code, ignoreCase = true)
                    // The selectable modifier makes the whole row a single target. A tap calls
                    // setLanguage, then shows a toast with the option's native and English names,
                    // which is the same text whatever the current language.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .selectable(
                                selected = isSelected,
                                onClick = { 
                                    viewModel.setLanguage(langOption.code)
                                    Toast.makeText(context, "${langOption.nativeName} (${langOption.englishName})", Toast.LENGTH_SHORT).show()
                                }
                            )
                            .padding(horizontal = 4.dp, vertical = 8.dp)
                    ) {
                        // A null onClick leaves click handling to the row's selectable, so a tap
                        // on the radio button runs the row action once instead of having a
                        // separate handler.
                        RadioButton(
                            selected = isSelected, 
                            onClick = null,
                            colors = RadioButtonDefaults.colors(selectedColor = colors.primary)
                        )
                        Spacer(Modifier.width(10.dp))
                        Text(langOption.flag, fontSize = 18.sp)
                        Spacer(Modifier.width(8.dp))
                        // The selected row is shown in the primary color and bold, so the choice
                        // stays visible even where the radio button is hard to see.
                        Text(
                            "${langOption.nativeName} (${langOption.englishName})", 
                            color = if (isSelected) colors.primary else colors.textPrimary, 
                            fontSize = 14.sp, 
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
                
                Spacer(Modifier.height(4.dp))
                Text(
                    if (selectedLanguage == "BN") "ভাষা নির্বাচন করলে নেভিগেশন ও স্ক্রিন ইন্টারফেস স্বয়ংক্রিয়ভাবে রূপান্তরিত হবে।" else "Selecting a language automatically translates navigation and screen interfaces.",
                    color = colors.textMuted, fontSize = 11.5.sp
                )
            }
        }

        // Maintenance & Cache Card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.cardBg)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    if (selectedLanguage == "BN") "রক্ষণাবেক্ষণ" else "Maintenance",
                    color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold
                )

                // Any exception thrown while listing or deleting is caught, and its localized
                // message is shown in a toast. If listFiles returns null, the safe calls skip the
                // deletion and the success toast still shows.
                TextButton(
                    onClick = {
                        try {
                            val cacheDir = context.cacheDir
                            // This removes what the cache directory holds, except the shorts cache
                            // folder, which the open SimpleCache of ShortsPreloadManager owns and bounds.
                            // deleteRecursively reports partial failure through its Boolean
                            // result, not by throwing.
                            cacheDir.listFiles()?.filter { it.name != "swapnoflix_shorts_cache" }?.forEach { it.deleteRecursively() }
                            Toast.makeText(context, if (selectedLanguage == "BN") "অ্যাপ ক্যাশে সফলভাবে সাফ করা হয়েছে।" else "App cache cleared successfully.", Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            Toast.makeText(context, "Clear failed: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
                        }
                    }
                ) {
                    Text(if (selectedLanguage == "BN") "ক্যাশে এবং অ্যাপ ডাটা ফ্ল্যাগ মুছুন" else "Clear Cache & App Data Flags")
                }

                // Guarded because toggleDarkMode flips the value: calling it in light mode would
                // switch to dark. The confirmation toast shows in both cases.
                TextButton(
                    onClick = { 
                        if (isDarkMode) viewModel.toggleDarkMode() // Revert to light mode if dark
                        Toast.makeText(context, if (selectedLanguage == "BN") "থিম লাইট মোডে রিসেট করা হয়েছে।" else "Theme reset to Light mode.", Toast.LENGTH_SHORT).show() 
                    }
                ) {
                    Text(if (selectedLanguage == "BN") "থিম লাইটে রিসেট করুন" else "Reset Theme to Light")
                }
            }
        }

        // Gets the same view model, so it shares the state this screen reads.
        SettingsSectionLinks(viewModel)

        // The column's 16dp spacing, this 24dp spacer and the 16dp bottom padding together leave
        // 56dp below the last item.
        Spacer(Modifier.height(24.dp))
    }
}
