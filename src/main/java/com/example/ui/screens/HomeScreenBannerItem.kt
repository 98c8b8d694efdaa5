/*
 * Draws one ad banner as lazy list item content and reports how users interact with it. Calling
 * the instance with an index picks that banner from the list and logs a non-click impression,
 * keyed to the banner id. It then draws a 280 dp rounded card with a cropped image and a one-line
 * title bar. A tap logs a click, normalizes any non-blank target_url into a URI with a scheme, and
 * opens it through an ACTION_VIEW intent. Any exception from that launch is caught and dropped.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.StreamingViewModel
import com.example.data.SupabaseAdBanner
import com.example.ui.theme.AppColors

// Lazy list item content for one ad banner: image card with a title bar, tracking impressions and clicks.
internal class HomeScreenBannerItem(
    private val items: List<SupabaseAdBanner>,
    private val viewModel: StreamingViewModel,
    private val appColors: AppColors,
    private val context: Context,
) {
    /**
     * As an operator invoke, an instance is called with function syntax, passing the item scope
     * and the list position.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside the bounds of items, or this lookup throws
        // IndexOutOfBoundsException.
        val banner = items[index]
        // Keyed on banner.id, so recomposition alone does not log again; the effect reruns only
        // when the id changes or the item leaves and re-enters composition.
        LaunchedEffect(banner.id) {
            // Passing false here separates a plain view from the true sent on tap.
            viewModel.logAdImpressionInSupabase(banner.id, false)
        }
        Box(
            modifier = Modifier
                .width(280.dp)
                .fillMaxHeight()
                .clip(RoundedCornerShape(12.dp))
                .background(appColors.cardBgSecondary)
                .clickable {
                    // The click is logged before the URL check, so banners with a blank target_url
                    // still count taps.
                    viewModel.logAdImpressionInSupabase(banner.id, true)
                    // Null, empty or whitespace-only URLs skip navigation, so those taps are only
                    // logged.
                    if (!banner.target_url.isNullOrBlank()) {
                        try {
                            // Trimming first keeps leading spaces from defeating the scheme checks
                            // below.
                            val target = banner.target_url.trim()
                            val normalized = if (
                                target.startsWith("http://") ||
                                target.startsWith("https://") ||
                                target.startsWith("intent://") ||
                                target.startsWith("whatsapp://") ||
                                target.startsWith("tg://") ||
                                target.startsWith("market://") ||
                                target.startsWith("mailto:")
                            ) target else "https://$target"
                            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(normalized)).apply {
                                // Without NEW_TASK, starting an activity from a non-Activity
                                // context throws.
                                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            // If no app can handle the URI, this throws ActivityNotFoundException,
                            // and the empty catch turns the tap into a silent no-op.
                            context.startActivity(intent)
                        } catch (_: Exception) {}
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Crop fills the whole card and trims the edges of images whose aspect ratio differs
            // from it.
            AsyncImage(
                model = banner.image_url,
                contentDescription = banner.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Translucent title bar at bottom
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(6.dp)
            ) {
                // One line with an ellipsis keeps long titles from making the overlay bar taller.
                Text(
                    text = banner.title,
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
