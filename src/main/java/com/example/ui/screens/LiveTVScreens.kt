/*
 * Holds reusable slot content for the live TV screens: labels, icons and small badges, each a
 * composable lambda kept in a top-level val. Because each val is initialised once, every caller
 * passes the same lambda instance rather than building a new one on each recomposition. Values
 * typed `RowScope.() -> Unit` fit slots whose content runs inside a Row, such as the content of a
 * Material 3 Button, so their children are laid out left to right. Plain `() -> Unit` values fit
 * icon, label and placeholder slots. No value holds state, so they can be composed in any order
 * and any number of times.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only the Row receiver separates this from a plain Text slot, so it can be passed where
 * Button-style content is expected.
 */
val retryTextButton: @Composable RowScope.() -> Unit =
                                    { Text("Retry") }

val retryButton: @Composable RowScope.() -> Unit =
                                            { Text("Retry") }

/**
 * The long label is one Text, so in a narrow button it wraps onto more lines instead of being cut
 * off.
 */
val retryAllButton: @Composable RowScope.() -> Unit =
                                                    { Text("Retry All Available Servers") }

/**
 * Bold weight marks this as the main action; the colour comes from the enclosing button's content
 * colour because none is set here.
 */
val saveButton: @Composable RowScope.() -> Unit =
                            { Text("Save", fontWeight = FontWeight.Bold) }

/**
 * The fixed 24.dp size keeps this glyph the same size as the next-channel icon, so a pair of them
 * lines up in a row of controls.
 */
val previousChannelIcon: @Composable () -> Unit =
                                {
                                    Icon(
                                        Icons.Default.SkipPrevious,
                                        contentDescription = "Previous Channel",
                                        modifier = Modifier.size(24.dp),
                                        tint = Color.White
                                    )
                                }

/**
 * Mirrors previousChannelIcon in size and tint, so swapping one for the other keeps the control
 * bar symmetric.
 */
val nextChannelIcon: @Composable () -> Unit =
                                {
                                    Icon(
                                        Icons.Default.SkipNext,
                                        contentDescription = "Next Channel",
                                        modifier = Modifier.size(24.dp),
                                        tint = Color.White
                                    )
                                }

/**
 * Icon, spacer and text are laid out left to right by the Row receiver, giving 16 + 8 dp before
 * the label starts. The icon's contentDescription is null because the text beside it already
 * states the action, so screen readers do not announce it twice.
 */
val wakeScreenButton: @Composable RowScope.() -> Unit =
                { 
                    Icon(
                        Icons.Default.WbSunny, 
                        contentDescription = null, 
                        modifier = Modifier.size(16.dp), 
                        tint = Color.White
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Wake Screen & Show Controls", color = Color.White, fontSize = 12.sp)
                }

/**
 * Has the same content as the other plain Retry labels; changing one does not change the others.
 */
val retryButton2: @Composable RowScope.() -> Unit =
                                                            { Text("Retry") }

/**
 * White is set explicitly here, so this label stays white even when the enclosing button's content
 * colour differs.
 */
val switchServerButton: @Composable RowScope.() -> Unit =
                                                            { Text("Switch Server", color = Color.White) }

/**
 * The auto-mirrored arrow flips horizontally in right-to-left layouts, so "back" still points
 * toward the leading edge. No size is given, so the Icon keeps its default size.
 */
val liveTvBackIcon: @Composable () -> Unit =
                                    {
                                        Icon(
                                            Icons.AutoMirrored.Filled.ArrowBack,
                                            contentDescription = "Back",
                                            tint = Color.White
                                        )
                                    }

/**
 * This slot has no Row receiver, so it builds its own Row to place the moon glyph and the label
 * side by side.
 */
val sleepRow: @Composable () -> Unit =
                                        {
                                            Row(
                                                modifier = Modifier.padding(horizontal = 9.dp, vertical = 6.dp),
                                                verticalAlignment = Alignment.CenterVertically,
                                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                                            ) {
                                                // The icon is sized 14.dp so it sits close to the
                                                // 11.sp label height. The 0xFF high byte of the
                                                // colour makes the tint fully opaque.
                                                Icon(
                                                    Icons.Default.Bedtime,
                                                    contentDescription = "Sleep",
                                                    modifier = Modifier.size(14.dp),
                                                    tint = Color(0xFF00FFC4)
                                                )
                                                // The Row's spacedBy(4.dp) puts a fixed 4dp gap
                                                // between this text and the icon; with padding the
                                                // chip is 9 + 14 + 4 + text width + 9 dp wide.
                                                Text(
                                                    text = "Sleep",
                                                    color = Color.White,
                                                    fontSize = 11.sp,
                                                    fontWeight = FontWeight.Bold
                                                )
                                            }
                                        }

/**
 * Pairs with fullscreenIcon; this one has no explicit size, so it keeps the Icon default while
 * fullscreenIcon is fixed at 22.dp.
 */
val exitFullscreenIcon: @Composable () -> Unit =
                                    {
                                        Icon(
                                            Icons.Default.FullscreenExit,
                                            contentDescription = "Exit Fullscreen",
                                            tint = Color.White
                                        )
                                    }

/**
 * Same glyph and description as previousChannelIcon but 32.dp instead of 24.dp, for layouts that
 * need larger touch targets or visuals.
 */
val previousChannelIconLarge: @Composable () -> Unit =
                                                {
                                                    Icon(
                                                        Icons.Default.SkipPrevious,
                                                        contentDescription = "Previous Channel",
                                                        modifier = Modifier.size(32.dp),
                                                        tint = Color.White
                                                    )
                                                }

/**
 * The 32.dp counterpart of nextChannelIcon; keep both large variants the same size so they stay
 * balanced.
 */
val nextChannelIconLarge: @Composable () -> Unit =
                                                {
                                                    Icon(
                                                        Icons.Default.SkipNext,
                                                        contentDescription = "Next Channel",
                                                        modifier = Modifier.size(32.dp),
                                                        tint = Color.White
                                                    )
                                                }

/**
 * Unsized, unlike pipIconSmall, which fixes the glyph at 20.dp.
 */
val pipIcon: @Composable () -> Unit =
                                    {
                                        Icon(
                                            Icons.Default.PictureInPictureAlt,
                                            contentDescription = "PiP",
                                            tint = Color.White
                                        )
                                    }

/**
 * The padding lives on the Text itself, so any background or border drawn by the enclosing
 * container extends 8dp left and right and 4dp above and below the words.
 */
val swap2ndText: @Composable () -> Unit =
                                {
                                    Text(
                                        text = "Swap 2nd",
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                        color = Color.White,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                }

/**
 * Declared on a single line but equivalent to the multi-line icon vals; 18.dp keeps it smaller
 * than the default icon.
 */
val closeIcon: @Composable () -> Unit =
                { Icon(Icons.Default.Close, contentDescription = "Close", modifier = Modifier.size(18.dp), tint = Color.White) }

/**
 * Gray text at a fractional 11.5.sp, used as hint text; it composes only text, so the hosting
 * field decides when it is shown.
 */
val filterPlaceholder: @Composable () -> Unit =
                                                        { Text("Filter channels...", color = Color.Gray, fontSize = 11.5.sp) }

/**
 * Decorative leading icon: contentDescription is null, so screen readers skip it and rely on the
 * field's placeholder or label.
 */
val searchIcon: @Composable () -> Unit =
                                {
                                    Icon(
                                        Icons.Default.Search,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp),
                                        tint = Color(0xFF00FFC4)
                                    )
                                }

/**
 * size(22.dp) comes before padding(2.dp), so the outer box is 22dp and the glyph is drawn in the
 * inner 18dp. Reversing the order would make the box 26dp.
 */
val prevIcon: @Composable () -> Unit =
                                                {
                                                    Icon(Icons.Default.SkipPrevious, contentDescription = "Prev", modifier = Modifier.size(22.dp).padding(2.dp), tint = Color.White)
                                                }

/**
 * Same sizing chain as prevIcon: 22dp outer, 2dp inset, 18dp drawn glyph.
 */
val nextIcon: @Composable () -> Unit = {
                                                    Icon(Icons.Default.SkipNext, contentDescription = "Next", modifier = Modifier.size(22.dp).padding(2.dp), tint = Color.White)
                                                }

/**
 * Identical in output to prevIcon; it is a separate instance, so edits here do not affect
 * prevIcon.
 */
val prevIconAlt: @Composable () -> Unit =
                                            { Icon(Icons.Default.SkipPrevious, contentDescription = "Prev", modifier = Modifier.size(22.dp).padding(2.dp), tint = Color.White) }

/**
 * Same output as nextIcon, with the same 22dp-then-2dp-padding order.
 */
val nextIconAlt: @Composable () -> Unit = { Icon(Icons.Default.SkipNext, contentDescription = "Next", modifier = Modifier.size(22.dp).padding(2.dp), tint = Color.White) }

/**
 * The 12.sp font makes this Retry label smaller than the default text size used by the other retry
 * labels.
 */
val retryButtonSmall: @Composable RowScope.() -> Unit =
                        { Text("Retry", fontSize = 12.sp) }

/**
 * Same content as liveTvBackIcon, including auto-mirroring for right-to-left layouts.
 */
val backIconAlt: @Composable () -> Unit =
                                            {
                                                Icon(
                                                    Icons.AutoMirrored.Filled.ArrowBack,
                                                    contentDescription = "Back",
                                                    tint = Color.White
                                                )
                                            }

/**
 * At 20.dp this is a fixed-size version of pipIcon.
 */
val pipIconSmall: @Composable () -> Unit =
                                        {
                                            Icon(
                                                Icons.Default.PictureInPictureAlt,
                                                contentDescription = "PiP",
                                                modifier = Modifier.size(20.dp),
                                                tint = Color.White
                                            )
                                        }

/**
 * Fixed at 22.dp so it matches the prev/next icons that also use an outer size of 22dp.
 */
val fullscreenIcon: @Composable () -> Unit =
                                                 {
                                                     Icon(
                                                         Icons.Default.Fullscreen,
                                                         contentDescription = "Fullscreen",
                                                         modifier = Modifier.size(22.dp),
                                                         tint = Color.White
                                                     )
                                                 }

/**
 * Tighter padding (6/3 dp) and 10.sp text than swap2ndText, so it fits a smaller container.
 */
val change2ndText: @Composable () -> Unit =
                                                        {
                                                            Text(
                                                                text = "Change 2nd",
                                                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                                                                color = Color.White,
                                                                fontSize = 10.sp
                                                            )
                                                        }

/**
 * Black text is meant for a light badge background supplied by the caller; on a dark background it
 * would be hard to read. The 4/1 dp padding keeps the badge only slightly larger than the 9.sp
 * text.
 */
val playingText: @Composable () -> Unit =
                                {
                                    Text(
                                        text = "PLAYING",
                                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                                        color = Color.Black,
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }

/**
 * Uses the same opaque accent colour as the sleep icon and the search icon, with the same 4/1 dp
 * padding as playingText, so the two badges match in size.
 */
val secondScreenText: @Composable () -> Unit =
                                        {
                                            Text(
                                                text = "2ND SCREEN",
                                                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                                                color = Color(0xFF00FFC4),
                                                fontSize = 9.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }

/**
 * No style is set, so the text takes the style of the slot it is placed in, such as a text field
 * label.
 */
val roomNameText: @Composable () -> Unit =
                                                                { Text("Room Name") }

/**
 * Row order is icon, 8dp spacer, then text. With contentDescription null, the text alone announces
 * the action. No tint is set, so the icon takes the enclosing button's content colour.
 */
val startCoWatchButton: @Composable RowScope.() -> Unit =
                    { 
                        Icon(Icons.Default.Group, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Start Live Co-Watch Party", fontSize = 13.sp, fontWeight = FontWeight.Bold) 
                    }

/**
 * The accent colour and bold weight are set explicitly and override the enclosing button's content
 * colour.
 */
val copyButton: @Composable RowScope.() -> Unit =
                                                                { Text("Copy", color = Color(0xFF00FFC4), fontWeight = FontWeight.Bold) }

/**
 * Bold label with no fixed colour or size, so it takes the button's defaults.
 */
val joinButton: @Composable RowScope.() -> Unit =
                                                                { Text("Join", fontWeight = FontWeight.Bold) }

/**
 * A smaller 11.sp version of the join label for compact buttons.
 */
val joinRoomButton: @Composable RowScope.() -> Unit =
                                        { Text("Join Room", fontSize = 11.sp, fontWeight = FontWeight.Bold) }

/**
 * Uses the same accent colour as secondScreenText, with wider 8/3 dp padding around 10.sp text.
 */
val activeText: @Composable () -> Unit =
                                            {
                                                Text(
                                                    text = "ACTIVE",
                                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                                    color = Color(0xFF00FFC4),
                                                    fontSize = 10.sp,
                                                    fontWeight = FontWeight.Bold
                                                )
                                            }

/**
 * Composes nothing, so passing it fills a required slot while showing no content.
 */
val emptyContent1: @Composable () -> Unit =
                                {}

/**
 * Also composes nothing; a separate instance from emptyContent1 with the same effect.
 */
val emptyContent2: @Composable () -> Unit =
                                        {}

/**
 * Like saveButton, bold with the colour taken from the enclosing button.
 */
val doneButton: @Composable RowScope.() -> Unit =
                        { Text("Done", fontWeight = FontWeight.Bold) }

/**
 * White is fixed here, so the label stays white whatever content colour the enclosing button
 * supplies.
 */
val watchNowButton: @Composable RowScope.() -> Unit =
                                            {
                                                Text("Watch Now", color = Color.White, fontWeight = FontWeight.Bold)
                                            }

/**
 * The 20.dp icon and 15.sp text are the largest in this file, and both are tinted white so they
 * share one colour. The icon's contentDescription is null because the text states the action.
 */
val unlockVipButton: @Composable RowScope.() -> Unit =
                    { 
                        Icon(Icons.Default.WorkspacePremium, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Unlock VIP Access Now", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) 
                    }
