/*
 * Renders one row of a lazy friend list. It looks up the profile at the given index and shows a
 * circular initial badge, the display name and an add-person icon inside a rounded, bordered card.
 * Tapping the card calls onInviteFriend with that profile. The class is itself a composable lambda
 * over LazyItemScope and index, so a lazy list can pass it straight to an items builder, and items
 * must hold every index the builder asks for.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.DbProfile

/**
 * Item content of the friend list in the co-watch invite screen; tapping a friend invites them.
 */
class CoWatchInviteItemContent(
    private val items: List<DbProfile>,
    private val onInviteFriend: (DbProfile) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index falls outside items, so the item count the
        // lazy list was built with must not exceed items.size.
        val profile = items[index]
        // Falls back from full_name to username, then to the literal "Friend", only when the
        // earlier values are null. A non-null empty full_name is kept, so the name and badge can
        // render blank.
        val name = profile.full_name ?: profile.username ?: "Friend"
        // The whole card is the tap target, and the border uses the accent colour at half opacity.
        Surface(
            modifier = Modifier.clickable { onInviteFriend(profile) },
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFF0E2920),
            border = BorderStroke(1.dp, Color(0xFF25D366).copy(alpha = 0.5f))
        ) {
            Row(
                modifier = Modifier.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Surface(
                    shape = CircleShape,
                    color = Color(0xFFE50914).copy(alpha = 0.2f),
                    modifier = Modifier.size(22.dp)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // Shows the first character uppercased, e.g. "zoe" gives "Z". For an empty
                        // name, take(1) yields an empty string instead of throwing.
                        Text(name.take(1).uppercase(), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Black)
                    }
                }
                Text(name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The icon is decorative (its contentDescription is null), so the name Text is the
                // only readable label in the row.
                Icon(Icons.Outlined.PersonAdd, contentDescription = null, tint = Color(0xFF00C853), modifier = Modifier.size(14.dp))
            }
        }
    }
}
