/*
 * Draws a filter chip for items[index], selected when it equals the shared country state, which a
 * click overwrites with this country.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.CountryChipItem(
    items: List<String>,
    selectedCountry: MutableState<String>,
    index: Int
) {
    val country = items[index]
    val selected = selectedCountry.value == country
    // Keyed on country, so the click lambda is rebuilt only when this item's country changes.
    val onClick = remember(country) { { selectedCountry.value = country } }
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(country) }
    )
}
