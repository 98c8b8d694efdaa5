/*
 * Builds the app theme from two matched palette pairs, one dark and one light. MyApplicationTheme
 * picks a pair from the darkTheme flag, publishes the AppColors through LocalAppColors and passes
 * the Material scheme to MaterialTheme.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Dark palette, also returned by LocalAppColors outside any MyApplicationTheme; live, cardBgOuter
 * and textTertiary keep their defaults.
 */
val DarkAppColors = AppColors(
    isDark         = true,
    background     = Color(0xFF000000),
    surface        = Color(0xFF141414),
    surfaceVariant = Color(0xFF1E1E1E),
    cardBg         = Color(0xFF141414),
    cardBgSecondary= Color(0xFF1E1E1E),
    textPrimary    = Color.White,
    textSecondary  = Color(0xFFA3A3A3),
    textMuted      = Color(0xFF737373),
    accent         = Color(0xFFE50914),
    primary        = Color(0xFFE50914),
    border         = Color.White.copy(alpha = 0.08f)
)

/**
 * In this light palette accent and primary differ, while the dark palette gives both the same
 * value.
 */
val LightAppColors = AppColors(
    isDark         = false,
    background     = Color(0xFFF0F0F2),
    surface        = Color.White,
    surfaceVariant = Color(0xFFF3F4F6),
    cardBg         = Color.White,
    cardBgSecondary= Color(0xFFF3F4F6),
    textPrimary    = Color(0xFF111827),
    textSecondary  = Color(0xFF4B5563),
    textMuted      = Color(0xFF6B7280),
    accent         = Color(0xFF00897B),
    primary        = Color(0xFFE50914),
    border         = Color(0xFFE5E7EB)
)

// Defaults to the dark palette when no theme provides a value
val LocalAppColors = staticCompositionLocalOf { DarkAppColors }
/**
 * JvmName renames this getter so it does not clash on the JVM with the getter generated for
 * LocalAppColors.
 */
@get:JvmName("localAppColorsAlias") val localAppColors = LocalAppColors

/**
 * Pairs with DarkAppColors; roles not listed keep the darkColorScheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary          = Color(0xFFE50914),
    onPrimary        = Color.White,
    secondary        = Color(0xFFE50914),
    onSecondary      = Color.Black,
    tertiary         = Color(0xFF1E1E1E),
    background       = Color(0xFF000000),
    onBackground     = Color.White,
    surface          = Color(0xFF141414),
    onSurface        = Color.White,
    surfaceVariant   = Color(0xFF1E1E1E),
    onSurfaceVariant = Color.White
)

private val LightColorScheme = lightColorScheme(
    primary          = Color(0xFFE50914),
    onPrimary        = Color.White,
    secondary        = Color(0xFF00897B),
    onSecondary      = Color.White,
    tertiary         = Color(0xFFF3F4F6),
    background       = Color(0xFFF0F0F2),
    onBackground     = Color(0xFF111827),
    surface          = Color.White,
    onSurface        = Color(0xFF111827),
    surfaceVariant   = Color(0xFFF3F4F6),
    onSurfaceVariant = Color(0xFF111827)
)

/**
 * Follows the system dark-mode setting unless the caller passes darkTheme.
 */
@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme  = if (darkTheme) DarkColorScheme else LightColorScheme
    val appColors    = if (darkTheme) DarkAppColors   else LightAppColors

    // Providing around MaterialTheme lets content see both color sets for one mode; since the
    // local is static, a mode change recomposes all content.
    CompositionLocalProvider(LocalAppColors provides appColors) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography  = androidx.compose.material3.Typography(),
            content     = content
        )
    }
}
