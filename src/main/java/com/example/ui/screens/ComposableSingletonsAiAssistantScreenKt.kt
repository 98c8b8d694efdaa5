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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Capture-free composable lambdas shared by the AI assistant screen.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$AiAssistantScreenKt` {
    /**
     * The key passed to composableLambdaInstance identifies this lambda's composition group, so
     * each lambda in this object needs its own key. The false flag means the lambda is not tracked
     * for recomposition; that is only sound while the body reads no state and captures nothing.
     */
    internal val `lambda$994366356`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            994366356,
            false
        ) @Composable { _: LazyItemScope ->

        GeneratingIndicator()
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * The trailing Int in each Function type is Compose's change bitmask. The cast exposes the
     * lambda as a RowScope-receiver composable, so it can only fill a slot whose content runs in a
     * RowScope.
     */
    internal val `lambda$_81384128`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -81384128,
            false
        ) @Composable { _: RowScope ->

        Text("Submit", color = Color.White)

    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$413520980`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            413520980,
            false
        ) @Composable {

        Text("Submit Feedback to Admin")

    } as Function2<Composer, Int, Unit>

    internal val `lambda$_1526094786`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1526094786,
            false
        ) @Composable { _: RowScope ->

        Text("Save", color = Color.White)

    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$787305810`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            787305810,
            false
        ) @Composable {

        Text("Rename Conversation")

    } as Function2<Composer, Int, Unit>

    internal val `lambda$_416690446`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -416690446,
            false
        ) @Composable {

        // This icon has no text beside it, so its contentDescription is the only label
        // accessibility services get. Its tint is a packed ARGB Long passed to Color(Long).
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = "Delete",
            modifier = Modifier.size(13.dp),
            tint = Color(4293870660L)
        )
    } as Function2<Composer, Int, Unit>

    /**
     * The icon's contentDescription is null because the label next to it names the action. Screen
     * readers skip the icon and read only the text.
     */
    internal val `lambda$673410598`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            673410598,
            false
        ) @Composable { _: RowScope ->

        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            Modifier.size(16.dp),
            Color.White
        )
        // The 4.dp spacer is the only gap between the icon and the label. Without it the two would
        // touch inside the row.
        Spacer(Modifier.width(4.dp))
        Text("Watch Series", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1868549845`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1868549845,
            false
        ) @Composable { _: RowScope ->

        Text("Watch on YouTube", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$77615648`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            77615648,
            false
        ) @Composable { _: RowScope ->

        Text("PlayTube", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1838853696`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1838853696,
            false
        ) @Composable { _: RowScope ->

        Text("Open", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_369769748`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -369769748,
            false
        ) @Composable { _: RowScope ->

        Text("Watch", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_1767694162`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1767694162,
            false
        ) @Composable { _: RowScope ->

        Text("Create Room", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The price shown here is a literal string. Changing the price means editing this text;
     * nothing in this file derives it.
     */
    internal val `lambda$_604546306`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -604546306,
            false
        ) @Composable { _: RowScope ->

        Text("Upgrade to Super VIP (99 BDT/mo)", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_822879722`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -822879722,
            false
        ) @Composable { _: RowScope ->

        Text("Play", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_1369856211`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1369856211,
            false
        ) @Composable { _: RowScope ->

        Text("Play Vault", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$823206735`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            823206735,
            false
        ) @Composable { _: RowScope ->

        Text("Lock", color = Color(4293200148L), fontSize = 11.sp, fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>
}
