/*
 * Holds fixed composable content blocks for the AI assistant screen as stored lambda values, so
 * callers can pass the same instance into list, button and dialog slots instead of building a new
 * lambda on each recomposition. None of them reads outside state: each only emits Text, Icon or
 * Spacer with literal strings, sizes and colors. Blocks with a LazyItemScope or RowScope receiver
 * only fit slots whose content runs in that scope, while the ones without a receiver fit any plain
 * composable slot.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Capture-free composable lambdas shared by the AI assistant screen.
internal object `ComposableSingletons$AiAssistantScreenKt` {
    /**
     * The LazyItemScope receiver means this block only fits an item slot of a lazy list; all of
     * its content comes from GeneratingIndicator.
     */
    internal val `lambda$994366356`: @Composable LazyItemScope.() -> Unit = {

        GeneratingIndicator()
    }

    /** A RowScope-receiver composable, so it can only fill a slot whose content runs in a RowScope. */
    internal val `lambda$_81384128`: @Composable RowScope.() -> Unit = {

        Text("Submit", color = Color.White)
    }

    /**
     * With no receiver this block fits any slot that takes plain composable content, unlike the
     * RowScope button labels around it.
     */
    internal val `lambda$413520980`: @Composable () -> Unit = {

        Text("Submit Feedback to Admin")
    }

    internal val `lambda$_1526094786`: @Composable RowScope.() -> Unit = {

        Text("Save", color = Color.White)
    }

    internal val `lambda$787305810`: @Composable () -> Unit = {

        Text("Rename Conversation")
    }

    /**
     * The fixed 13.dp size and the explicit tint keep this icon from using the default size and
     * content color that Icon would otherwise apply.
     */
    internal val `lambda$_416690446`: @Composable () -> Unit = {

        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = "Delete",
            modifier = Modifier.size(13.dp),
            tint = Color(4293870660L)
        )
    }

    /**
     * The icon, the 4.dp gap and the label sit side by side only because the RowScope slot lays
     * them out in a row. The null contentDescription leaves the icon unannounced, so the label
     * text names the button.
     */
    internal val `lambda$673410598`: @Composable RowScope.() -> Unit = {

        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            Modifier.size(16.dp),
            Color.White
        )
        Spacer(Modifier.width(4.dp))
        Text("Watch Series", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$1868549845`: @Composable RowScope.() -> Unit = {

        Text("Watch on YouTube", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$77615648`: @Composable RowScope.() -> Unit = {

        Text("PlayTube", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$1838853696`: @Composable RowScope.() -> Unit = {

        Text("Open", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_369769748`: @Composable RowScope.() -> Unit = {

        Text("Watch", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_1767694162`: @Composable RowScope.() -> Unit = {

        Text("Create Room", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Unlike its neighbors, this label is black and 12.sp. The price is part of the literal
     * string, so changing it means editing this text.
     */
    internal val `lambda$_604546306`: @Composable RowScope.() -> Unit = {

        Text("Upgrade to Super VIP (99 BDT/mo)", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_822879722`: @Composable RowScope.() -> Unit = {

        Text("Play", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_1369856211`: @Composable RowScope.() -> Unit = {

        Text("Play Vault", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The label color is a raw Long passed to Color, the same form as the delete icon's tint.
     */
    internal val `lambda$823206735`: @Composable RowScope.() -> Unit = {

        Text("Lock", color = Color(4293200148L), fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
