/*
 * Renders a horizontally scrolling strip of live channel tiles. Each tile shows a circular logo
 * with a spinning partial ring, the channel name and its category, and a tap passes the channel to
 * the view model. One infinite transition, created above the list, gives a rotation angle that
 * every tile reads while drawing, so all rings turn in step. Each tile also keeps its own
 * remembered scale and alpha, applied through a graphics layer.
 */
package com.example.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

@Composable
internal fun LiveChannelsRow(items: List<LiveChannel>, viewModel: StreamingViewModel, appColors: AppColors) {
    // Created outside the lazy items, so one animation drives every tile instead of one per tile.
    val infiniteTransition = rememberInfiniteTransition(label = "channel_ring")
    // Runs linearly from 0 to 360 degrees every 3000 ms and restarts; 0 and 360 degrees look the
    // same, so the spin shows no jump.
    val ringRotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(3000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "ring_rotation"
    )

    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        items(items) { chan ->
            val pulseScale = remember { mutableStateOf(0.9f) }
            val pulseAlpha = remember { mutableStateOf(0f) }

            // Keyed on the channel id, it sets both values to 1 directly without animating them.
            // The remembered state itself is not keyed, so a later run only writes 1 again.
            LaunchedEffect(chan.id) {
                pulseAlpha.value = 1f
                pulseScale.value = 1f
            }

            Column(
                modifier = Modifier
                    .width(96.dp)
                    .graphicsLayer {
                        // These states are read inside the layer block, so a change redraws the
                        // layer without recomposing the column.
                        scaleX = pulseScale.value
                        scaleY = pulseScale.value
                        alpha = pulseAlpha.value
                    }
                    .bounceClick { viewModel.playLiveChannel(chan) },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(76.dp)
                        .clip(CircleShape)
                        .background(appColors.cardBg)
                        // Rotating ring drawn around the logo
                        .drawBehind {
                            // The arc covers the full 76 dp box, before the 3 dp padding, with its
                            // stroke centred on the edge, so the circle clip above cuts off the
                            // outer half. The 270 degree sweep leaves a 90 degree gap that makes
                            // the rotation visible.
                            rotate(ringRotation) {
                                drawArc(
                                    color = appColors.textPrimary,
                                    startAngle = 0f,
                                    sweepAngle = 270f,
                                    useCenter = false,
                                    style = Stroke(width = 3.dp.toPx())
                                )
                            }
                        }
                        .padding(3.dp)
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // An empty URL skips image loading and shows the initials fallback.
                    if (chan.logoUrl.isNotEmpty()) {
                        // The inner area is 70 dp after 3 dp padding per side; the 14 dp padding
                        // leaves about 42 dp for the logo.
                        AsyncImage(
                            model = chan.logoUrl,
                            contentDescription = chan.name,
                            modifier = Modifier.fillMaxSize().padding(14.dp).clip(CircleShape),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        Box(
                            modifier = Modifier.fillMaxSize().background(chan.logoAccent.copy(alpha = 0.15f)),
                            contentAlignment = Alignment.Center
                        ) {
                            // take(2) keeps at most two characters: "news" shows "NE", a
                            // one-letter name shows that letter, and an empty name shows nothing.
                            Text(
                                text = chan.name.take(2).uppercase(),
                                color = chan.logoAccent,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                    }
                }
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(8.dp))
                // One line with an ellipsis keeps long names from making the 96 dp tile taller.
                Text(
                    text = chan.name,
                    color = appColors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = chan.category,
                    color = appColors.textMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
