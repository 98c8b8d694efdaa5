/*
 * Draws one row of a profile list in Compose and adds a helper that copies a profile through
 * Supabase. invoke renders items[i] and compares its id with activeProfile to pick a highlighted
 * or plain look. Tapping a row builds a SwitchProfileAction and runs it, passing the dialog flag
 * with it. The trailing slot shows a check for the active row, and an add button for other rows
 * except the first entry of profiles. activeProfile and profiles are read during composition, so
 * Compose redraws the row when either one changes. Labels are in Bengali when isBn is set and in
 * English otherwise.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.example.data.StreamingViewModel
import com.example.data.addProfileInSupabase
import com.example.supabase
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.launch
import com.example.data.UserProfile
import com.example.ui.theme.AppColors

class UserProfileItemContent(
    private val items: List<UserProfile>,
    private val appColors: AppColors,
    private val viewModel: StreamingViewModel,
    private val context: Context,
    private val isBn: Boolean,
    private val activeProfile: State<UserProfile?>,
    private val showProfilesDialog: MutableState<Boolean>,
    private val profiles: State<List<UserProfile>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be in 0 until items.size, or the lookup throws.
        val prof = items[i]
        // With no active profile the right side is null, so only a row whose id is null could
        // match.
        val isActive = prof.id == activeProfile.value?.id
        
        // Active rows use the same accent at 8% alpha for the fill and 30% for the border.
        // clickable and background come before padding, so the tap area and the fill include the
        // 12 dp inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (isActive) Color(0xFFFF0055).copy(alpha = 0.08f) else appColors.cardBgSecondary,
                    RoundedCornerShape(8.dp)
                )
                .border(1.dp, if (isActive) Color(0xFFFF0055).copy(alpha = 0.3f) else appColors.border, RoundedCornerShape(8.dp))
                .clickable { SwitchProfileAction(viewModel, prof, context, isBn, showProfilesDialog)() }
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(prof.iconColor, CircleShape)
            )
            // weight(1f) takes the width left over, which keeps the trailing icon at the row's
            // end.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = prof.name, color = appColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The label comes from isKids and isBn, with ageCategory in parentheses, e.g.
                // isKids false and isBn false gives "Adult Profile (<ageCategory>)".
                Text(
                    text = if (prof.isKids) (if (isBn) "শিশুদের প্রোফাইল (${prof.ageCategory})" else "Kids Profile (${prof.ageCategory})") else (if (isBn) "প্রাপ্তবয়স্ক প্রোফাইল (${prof.ageCategory})" else "Adult Profile (${prof.ageCategory})"),
                    color = appColors.textMuted,
                    fontSize = 10.sp
                )
            }
            if (isActive) {
                Icon(imageVector = Icons.Default.Check, contentDescription = "Active", tint = Color(0xFFFF0055))
            } else if (profiles.value.firstOrNull()?.id != prof.id) {
                IconButton(onClick = { addProfile(viewModel, prof, context, isBn) }) {
                    Icon(imageVector = Icons.Default.Add, contentDescription = "Add", tint = appColors.textMuted, modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}

/** "+" on a profile row: adds a profile with that row's name, age category and preference to the account. */
private fun addProfile(viewModel: StreamingViewModel, prof: UserProfile, context: Context, isBn: Boolean) {
    // If no user is signed in, this returns and does nothing, with no message.
    val user = supabase.auth.currentUserOrNull() ?: return
    // viewModelScope keeps the call alive after the row leaves the screen and cancels it when the
    // view model is cleared.
    viewModel.viewModelScope.launch {
        // The toast shows only on a true result; false adds no message.
        if (viewModel.addProfileInSupabase(user, prof.name, prof.ageCategory, prof.contentPreference))
            Toast.makeText(context, if (isBn) "প্রোফাইল যোগ করা হয়েছে" else "Profile added", Toast.LENGTH_SHORT).show()
    }
}
