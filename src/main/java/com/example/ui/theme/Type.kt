package com.example.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.example.R

// Roboto Slab (Debian's fonts-roboto-slab, Regular), read by the Sports Hub screens under both names.
val RobotoSlab = FontFamily(Font(R.font.roboto_slab))
@get:JvmName("robotoSlabAlias") val robotoSlab = RobotoSlab
