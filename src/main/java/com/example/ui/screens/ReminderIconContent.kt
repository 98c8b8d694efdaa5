/*
 * Draws the 18 dp reminder bell for a schedule entry. When isReminded is true it shows a filled
 * active bell in the highlight color; otherwise it shows an outlined bell in the theme's muted
 * text color. It is a composable lambda taking a composer and change flags. Both inputs are fixed
 * at construction, so showing a different reminder state needs a new instance.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.example.ui.theme.AppColors

private class ReminderIconContent(
    private val isReminded: Boolean,
    private val appColors: AppColors,
) : Function2<Composer, Int, Unit> {
    @Composable
    public override operator fun invoke(`$composer`: Composer, `$changed`: Int) {
        sourceInformation(`$composer`, "C3877@177018L415:LiveTVScreens.kt#2thlc2")
        // When the flags under mask 3 equal 2 and the composer is skipping, the previous icon is
        // kept and no trace event is opened.
        if ((`$changed` and 3) == 2 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(-1336201076, `$changed`, -1, "com.example.ui.screens.ScheduleTabContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LiveTVScreens.kt:3877)")
            // The icon and the tint follow the same flag, so they always switch together, while
            // contentDescription stays "Remind" in both states.
            val icon: ImageVector = if (isReminded) Icons.Filled.NotificationsActive else Icons.Outlined.NotificationsNone
            Icon(
                imageVector = icon,
                contentDescription = "Remind",
                modifier = Modifier.size(18.dp),
                tint = if (isReminded) Color(0xFF00FFC4) else appColors.textMuted,
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
