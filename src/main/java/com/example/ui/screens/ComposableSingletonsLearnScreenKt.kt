/*
 * Stores fixed pieces of Compose UI as lambda values on one singleton object, so a caller passes
 * the same instance on every recomposition instead of building a new lambda each time. The
 * receiver type of each value decides which slot it fits. RowScope lambdas match row-shaped
 * content such as a material3 Button body, plain lambdas match single-content slots such as an
 * icon button or a text field placeholder, and the LazyItemScope value can be emitted as a
 * lazy-list item. No value reads parameters or state, so click handling, background and shape all
 * come from the caller, and so do text color and style where a value leaves them unset.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EventNote
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Functions
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable content blocks (button labels, icons, badges) used by the learn screen.
internal object `ComposableSingletons$LearnScreenKt` {
    /**
     * Label-only RowScope body with no icon or Spacer, so the Text is the row's only child and the
     * button's own arrangement positions it; the white text needs a caller container color that
     * contrasts with it.
     */
    internal val `lambda$1692141451`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reset Filters",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * This icon stands alone in its slot with no visible text beside it, so its non-null
     * contentDescription is what accessibility services announce for the control.
     */
    internal val `lambda$_727283162`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh PDFs",
            tint = Color( 0xFF0284C7)
        )
    }

    /**
     * Lazy-list item that fills the row width and centers a spinner; the 40dp padding on every
     * side makes the item as tall as the spinner plus 80dp.
     */
    internal val `lambda$1753207975`: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(40.dp),
            contentAlignment = Alignment.Center
        ) {
            // No progress value is passed, so the indicator is indeterminate and keeps spinning
            // for as long as the caller emits this item.
            CircularProgressIndicator(color = Color( 0xFF38BDF8))
        }
    }

    /**
     * Icon and label share one tint, so the pair reads as a single unit. The icon's description is
     * null because the adjacent Text already names the action for accessibility, and the 5dp
     * Spacer separates the two.
     */
    internal val `lambda$_2062525453`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.CalendarMonth,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = Color( 0xFF10B981)
        )
        Spacer(Modifier.width(5.dp))
        Text(
            text = "Calendar",
            color = Color( 0xFF10B981),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Decorative delete icon with a null description; unless the enclosing control supplies a
     * label, screen readers get no name from this content.
     */
    internal val `lambda$_33336248`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color( 0xFFFF5252)
        )
    }

    /**
     * At 10sp this is the smallest of the button labels. The white text relies on the caller's
     * container color for contrast.
     */
    internal val `lambda$_1964302510`: @Composable RowScope.() -> Unit = {
        Text(
            "Open Lesson",
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Gold-tinted 18dp bookmark icon with no description; as a plain () -> Unit it fits a
     * single-content slot rather than a button row.
     */
    internal val `lambda$_1683489472`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Bookmark,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color( 0xFFFFD700)
        )
    }

    /**
     * Text-only RowScope body, shaped like the other short labels apart from its 11sp size.
     */
    internal val `lambda$_82041773`: @Composable RowScope.() -> Unit = {
        Text(
            "Play",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Black icon and text need a light container from the caller. The 3dp Spacer is the narrowest
     * icon gap in this object, sized to go with the 13dp icon.
     */
    internal val `lambda$1856383865`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.WorkspacePremium,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(3.dp))
        Text(
            text = "Certificate",
            color = Color.Black,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Icon and label both set the same blue here rather than taking the button's content color, so
     * changing one tint without the other splits the pair.
     */
    internal val `lambda$_414123333`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PictureAsPdf,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color( 0xFF1E88E5)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Study PDF",
            color = Color( 0xFF1E88E5),
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * A 16dp icon plus a 6dp Spacer gives a 22dp leading block before the white 11sp label.
     */
    internal val `lambda$570101629`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Timer,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "Take Quiz",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Padding sits inside the Text itself, so any background or border the caller draws around
     * this content leaves 8dp horizontal and 4dp vertical space around the letters.
     */
    internal val `lambda$_1070062927`: @Composable () -> Unit = {
        Text(
            "FEATURED BOOTCAMP",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * A 16dp icon plus a 4dp gap puts the label 20dp from the start of the row content.
     */
    internal val `lambda$_129484318`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            "Start Learning",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Unlike its neighbours, this label sets no fontWeight, so it renders at the weight of the
     * inherited text style.
     */
    internal val `lambda$_394910944`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.MenuBook,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Syllabus",
            color = Color.White,
            fontSize = 12.sp
        )
    }

    /**
     * Same icon, gap and label layout as the other RowScope bodies, but the icon is 15dp rather
     * than the 16dp most of them use.
     */
    internal val `lambda$1807237985`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Course Details",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Uses the same 8dp by 4dp inner padding as the featured badge text, so both badges get equal
     * spacing inside a caller-drawn shape.
     */
    internal val `lambda$_628085314`: @Composable () -> Unit = {
        Text(
            "Preview Trailer",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Tighter 6dp by 2dp padding than the other badges gives a smaller pill. The red text color is
     * set here, so it shows regardless of the caller's content color.
     */
    internal val `lambda$_1255876905`: @Composable () -> Unit = {
        Text(
            "Coursera Specialization",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color( 0xFFE50914),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The Text passes no color, so it takes the content color of the enclosing slot while the icon
     * stays black; on a button whose content color is not black, icon and label will differ.
     */
    internal val `lambda$_606265615`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.WorkspacePremium,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "Claim & Download Certificate",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Largest label in this object at 14sp, paired with an 18dp icon and the widest gap, 8dp.
     */
    internal val `lambda$_2036431073`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.School,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            "Enroll for Free",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Icon-only content, so it carries a description because nothing else in the slot names the
     * action; it is 20dp and tinted green.
     */
    internal val `lambda$366868132`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.OpenInNew,
            contentDescription = "Open in PDF App",
            modifier = Modifier.size(20.dp),
            tint = Color( 0xFF78C21B)
        )
    }

    /**
     * Black text needs a light button container from the caller for contrast.
     */
    internal val `lambda$_983943372`: @Composable RowScope.() -> Unit = {
        Text(
            "Close Reader",
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Shares the OpenInNew icon with the icon-only variant above but at 16dp and in black. Here a
     * visible label sits beside it, so the icon is decorative and its description is null.
     */
    internal val `lambda$_1032743400`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.OpenInNew,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "Open in PDF Reader",
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Only color and weight are set; the font size comes from the ambient text style the enclosing
     * slot provides.
     */
    internal val `lambda$2095280282`: @Composable RowScope.() -> Unit = {
        Text(
            "Save Routine & Enable Alerts",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Black 16dp icon, 6dp gap and 12sp bold label, for a light container supplied by the caller.
     */
    internal val `lambda$_1724682823`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.FileDownload,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.Black
        )
        Spacer(Modifier.width(6.dp))
        Text(
            "Download to Gallery & Downloads",
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Icon and label use the same gold value as the bookmark icon, so both render in the same
     * color.
     */
    internal val `lambda$_1006024201`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color( 0xFFFFD700)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            "Share Certificate",
            color = Color( 0xFFFFD700),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Decorative 18dp refresh icon with a null description, unlike the described refresh icon
     * earlier; the enclosing control has to carry the accessible name.
     */
    internal val `lambda$_1821317909`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color( 0xFF3B82F6)
        )
    }

    /**
     * White 12sp bold label, the same styling as Close, Awesome and Done, so buttons built from
     * these look uniform.
     */
    internal val `lambda$1001971967`: @Composable RowScope.() -> Unit = {
        Text(
            "Keep Learning",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Same style as the other short labels; only the words differ.
     */
    internal val `lambda$1389208901`: @Composable RowScope.() -> Unit = {
        Text(
            "Close",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Compact download body at 11sp with a 14dp icon and a 4dp gap, smaller than the 16dp and 6dp
     * download body above.
     */
    internal val `lambda$_1178444290`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.FileDownload,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            "Download",
            color = Color.Black,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Same white bold 12sp style as the other short labels.
     */
    internal val `lambda$_320855591`: @Composable RowScope.() -> Unit = {
        Text(
            "Awesome",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Prompt text that sets only a font size, so its color and weight come from the slot it is
     * placed in.
     */
    internal val `lambda$1897826209`: @Composable () -> Unit = {
        Text(
            "Enter problem statement or equation",
            fontSize = 11.sp
        )
    }

    /**
     * White icon and a long 11sp label. Text wraps by default and no maxLines is set, so in a
     * narrow button the label flows onto extra lines.
     */
    internal val `lambda$2145413879`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Functions,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "Derive Step-by-Step Solution",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Another prompt text with only 11sp set; its color and weight come from the surrounding slot.
     */
    internal val `lambda$333644618`: @Composable () -> Unit = {
        Text(
            "English Lesson Concept / Note",
            fontSize = 11.sp
        )
    }

    /**
     * The label mixes two scripts in one string and one Text, so the font in use has to cover both
     * for the label to render fully.
     */
    internal val `lambda$2042194208`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Translate,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "Translate into Bangla (বাংলায় অনুবাদ)",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Prompt text like the other two: only its size is fixed here.
     */
    internal val `lambda$1144164232`: @Composable () -> Unit = {
        Text(
            "Personal Learning Target",
            fontSize = 11.sp
        )
    }

    /**
     * White 16dp icon, 6dp gap and 11sp bold label, the same layout as the solution and
     * translation bodies.
     */
    internal val `lambda$_1442253474`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.EventNote,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "Generate 7-Day Plan",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * At 9sp, the smallest font in this object. Padding inside the Text leaves room for a
     * background drawn by the caller, and the green text color is fixed here.
     */
    internal val `lambda$507194174`: @Composable () -> Unit = {
        Text(
            "Today",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color( 0xFF34D399),
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * White 12sp bold label, matching the other short labels so the buttons that use them share
     * one look.
     */
    internal val `lambda$_2018981120`: @Composable RowScope.() -> Unit = {
        Text(
            "Done",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
