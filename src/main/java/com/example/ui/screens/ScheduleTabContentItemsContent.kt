/*
 * Draws one schedule entry of a lazy list as a card. The element at the given index is read as a
 * SupabaseEpgProgram, and its parsed start and end times decide whether it is live now and how far
 * along it is. That live flag then sets the colors, the LIVE NOW badge, the progress bar and which
 * buttons appear. The list, reminder map, colors, channel, context and view model come in through
 * the constructor and are only read. Reminder changes go out through saveEpgReminder and
 * removeEpgReminder, and channel selection and purchases go out through the view model.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.data.SupabaseEpgProgram
import com.example.ui.theme.AppColors
import kotlin.jvm.internal.Lambda

/**
 * The constructor values are captured once, so the reminder state shown here changes only when the
 * caller builds the content again with an updated epgReminders map.
 */
class ScheduleTabContentItemsContent(private val items: List<Any?>,private val epgReminders: Map<Any?, Any?>,private val appColors: AppColors,private val channel: LiveChannel,private val context: Context,private val viewModel: StreamingViewModel) : Lambda<Unit>(4), @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // No check guards this cast: any element that is not a SupabaseEpgProgram throws
        // ClassCastException during composition.
        val program = items[index] as SupabaseEpgProgram

        // A missing id, or any value other than Boolean true, counts as no reminder.
        val isReminderSet = epgReminders[program.id] == true
        val timeRangeStr = formatEpgTimeRange(program.start_time, program.end_time)
        // Keyed on the raw timestamp string, so parsing runs again only when that string changes;
        // an unparsable value becomes 0.
        val startTimeMillis = remember(program.start_time) {
            parseEpgTimestamp(program.start_time)?.time ?: 0L
        }
        val endTimeMillis = remember(program.end_time) {
            parseEpgTimestamp(program.end_time)?.time ?: 0L
        }
        // Read fresh on each composition and never remembered, so the live status and progress
        // show the moment of the last recomposition rather than a running clock.
        val currentTimeMillis = System.currentTimeMillis()
        // Both ends are inclusive. If both timestamps fail to parse, the range is 0..0, which the
        // current time never falls in, so the program is never shown as live.
        val isCurrentlyLive = currentTimeMillis in startTimeMillis..endTimeMillis
        // The length check prevents a division by zero when start equals end. Example: start
        // 20:00, end 21:00, now 20:15 gives 900000 / 3600000 = 0.25.
        val progressFraction = if (isCurrentlyLive && endTimeMillis > startTimeMillis) {
            val totalDuration = (endTimeMillis - startTimeMillis).toFloat()
            val elapsedDuration = (currentTimeMillis - startTimeMillis).toFloat()
            (elapsedDuration / totalDuration).coerceIn(0f, 1f)
        } else {
            0f
        }

        // A blank title uses the channel's current program text only while live and that text is
        // not blank; otherwise it becomes the channel name plus " Program", e.g. a channel named
        // News gives "News Program".
        val displayTitle = if (program.title.isBlank()) {
            if (isCurrentlyLive && channel.currentProgram.isNotBlank()) {
                channel.currentProgram
            } else {
                "${channel.name} Program"
            }
        } else {
            program.title
        }

        // For the border, live wins over a set reminder, which wins over the default border color;
        // the container is tinted only while live.
        Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
        containerColor = if (isCurrentlyLive) appColors.primary.copy(alpha = 0.12f) else appColors.cardBgSecondary
        ),
        border = BorderStroke(
        1.dp,
        if (isCurrentlyLive) appColors.primary else if (isReminderSet) Color(0xFF00FFC4) else appColors.border
        )
        ) {
            Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
                Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
        ) {
                    Text(
        text = timeRangeStr,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        color = if (isCurrentlyLive) appColors.primary else appColors.textSecondary
        )
                    // The red badge appears only for the live program, pushed to the far end of
                    // the row by SpaceBetween.
                    if (isCurrentlyLive) {
                        Row(
        modifier = Modifier
        .background(Color(0xFFFF1744), RoundedCornerShape(6.dp))
        .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
                            Box(
        modifier = Modifier
        .size(5.dp)
        .background(Color.White, CircleShape)
        )
                            Text(
        text = "LIVE NOW",
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        color = Color.White
        )
                        }
                    }
                }

                Text(
        text = displayTitle,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        color = appColors.textPrimary
        )

                // Animates in or out when the live flag changes between compositions, not on a
                // timer.
                AnimatedVisibility(visible = isCurrentlyLive) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        LinearProgressIndicator(
        progress = { progressFraction },
        modifier = Modifier
        .fillMaxWidth()
        .height(5.dp),
        color = appColors.primary,
        trackColor = appColors.border,
        strokeCap = StrokeCap.Round
        )
                        // toInt truncates, so a fraction of 0.257 shows as 25% and never rounds
                        // up.
                        Text(
        text = "In progress: ${(progressFraction * 100).toInt()}%",
        fontSize = 10.sp,
        color = appColors.textSecondary
        )
                    }
                }

                // Empty or whitespace-only descriptions take no space; long ones are cut at three
                // lines.
                if (!program.description.isNullOrBlank()) {
                    Text(
        text = program.description,
        fontSize = 12.sp,
        color = appColors.textSecondary,
        maxLines = 3
        )
                }

                // Each button and badge uses weight(1f), so the visible ones split the row
                // equally: up to three slots when not live, two at most while live.
                Row(
        modifier = Modifier
        .fillMaxWidth()
        .padding(top = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
                    // Reminders are offered for any program that is not live, which also includes
                    // programs that have already ended.
                    if (!isCurrentlyLive) {
                        OutlinedButton(
        onClick = {
                            if (isReminderSet) {
                                // Removal needs only the program id; saving also stores the
                                // channel's id and name with the program.
                                removeEpgReminder(
        context = context,
        programId = program.id
        )
                            } else {
                                // Remind one minute before the program starts
                                val triggerTime = (parseEpgTimestamp(program.start_time)?.time ?: 0L) - (60 * 1000L)
        // Example: a start of 20:00:00 gives a trigger time of 19:59:00, since 60 * 1000 ms is
        // subtracted from the start in milliseconds.
        saveEpgReminder(
        context = context,
        program = program,
        channelId = channel.id,
        channelName = channel.name,
        triggerTimeMillis = triggerTime
        )
                            }
        },
        modifier = Modifier
        .weight(1f)
        .height(38.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.outlinedButtonColors(
        contentColor = if (isReminderSet) Color(0xFFFF6D00) else appColors.primary
        ),
        border = BorderStroke(
        1.dp,
        if (isReminderSet) Color(0xFFFF6D00) else appColors.primary
        )
        ) {
                            // The icon, the label and the outline color all switch together based
                            // on isReminderSet.
                            Icon(
            imageVector = if (isReminderSet) LucideIcons.BellOff else LucideIcons.Bell,
            contentDescription = null,
            modifier = Modifier.size(13.dp)
            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
        text = if (isReminderSet) "Cancel" else "Remind",
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold
        )
                        }
                    }

                    // Selects this channel in the view model whether or not the program is live;
                    // only the colors and the label change.
                    Button(
        onClick = {
                            viewModel.selectLiveChannel(channel)
        },
        modifier = Modifier
        .weight(1f)
        .height(38.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
        containerColor = if (isCurrentlyLive) appColors.primary else appColors.cardBgOuter,
        contentColor = if (isCurrentlyLive) Color.White else appColors.textPrimary
        ),
        contentPadding = PaddingValues(horizontal = 8.dp)
        ) {
                        Icon(
        imageVector = LucideIcons.Play,
        contentDescription = null,
        modifier = Modifier.size(12.dp),
        tint = if (isCurrentlyLive) Color.White else appColors.primary
        )
                        Spacer(modifier = Modifier.width(5.dp))
                        Text(
        text = if (isCurrentlyLive) "Watch Now" else "Tune In",
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
        )
                    }

                    // The price picks the third slot: above zero shows a buy button with a dialog,
                    // exactly zero shows a free badge, and a negative price shows neither.
                    if (program.price_bdt > 0) {
                        // The flag is remembered in this item's composition, so it starts again as
                        // false whenever the item is composed anew.
                        var showPurchaseDialog = remember {  mutableStateOf(false) }
        Button(
        onClick = {
        showPurchaseDialog.value = true
        },
        modifier = Modifier
        .weight(1f)
        .height(38.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE65100)),
        contentPadding = PaddingValues(horizontal = 8.dp)
        ) {
                            Text(text = "💰", fontSize = 12.sp)
                            Spacer(modifier = Modifier.width(5.dp))
                            // Shows the raw price_bdt value after the currency sign, with no
                            // formatting.
                            Text(
        text = "Buy ৳${program.price_bdt}",
        fontSize = 11.sp,
        color = Color.White,
        fontWeight = FontWeight.Bold
        )
                        }

                        // The dialog stays open after a failed purchase; only a reported success
                        // or a dismissal clears the flag.
                        if (showPurchaseDialog.value) {
                            EpgPurchaseDialog(
        program = program,
        channelName = channel.name,
        onPurchase = { amount, method, trxId ->
                                    viewModel.purchaseEpgProgram(
        programId = program.id,
        pricePaid = amount,
        paymentMethod = method,
        transactionId = trxId
        ) { success, message ->
        if (success) {
        showPurchaseDialog.value = false
        }
                                    }
        },
        onDismiss = { showPurchaseDialog.value = false }
        )
                        }
                    } else if (program.price_bdt == 0) {
                        // This badge cannot be clicked; it takes the same weighted size as the
                        // buttons so the row keeps equal slots.
                        Box(
        modifier = Modifier
        .weight(1f)
        .height(38.dp)
        .background(Color(0xFF0B8043), RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
        ) {
                            Text(text = "🎁 Free Catchup", fontSize = 11.sp, color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
