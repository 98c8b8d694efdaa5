package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.screens.upgradeToSuperVipButtonContent
import kotlin.math.roundToInt

/** The Super VIP upsell sheet: the close icon or a drag down past 160 px dismisses it; the button opens the plans. */
@Composable
fun AnimatedStickerPremiumScreen(onDismiss: () -> Unit, onUpgrade: () -> Unit) {
    val offsetY = remember { Animatable(0f) }
    val isDragging = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.BottomCenter) {
        Column(
            Modifier.fillMaxWidth().offset { IntOffset(0, offsetY.value.roundToInt()) }
                .background(Color(0xFF1A1208), RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .pointerInput(Unit) { handleStickerDrag(isDragging, offsetY, scope, onDismiss) }
                .padding(20.dp).testTag("premium_sticker"),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End).testTag("premium_close"), content = closeIconContent)
            Text("Super VIP", color = Color(0xFFFFC107), fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Button(
                onClick = onUpgrade,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFC107)),
                modifier = Modifier.fillMaxWidth().testTag("premium_upgrade"),
                content = upgradeToSuperVipButtonContent
            )
        }
    }
}
