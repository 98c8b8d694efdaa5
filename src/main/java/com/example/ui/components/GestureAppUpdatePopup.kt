package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AppUpdateInfo
import com.example.data.AppUpdateManager
import com.example.data.UpdateDownloadState
import com.example.ui.theme.LocalAppColors
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/** Bottom card for an app update; a downward swipe past 120 px dismisses it unless the update is mandatory. */
@Composable
fun GestureAppUpdatePopup(updateState: UpdateDownloadState, onDismiss: () -> Unit) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    val offsetY = remember { Animatable(0f) }
    val info = when (updateState) {
        is UpdateDownloadState.Available -> updateState.info
        is UpdateDownloadState.Downloading -> updateState.info
        is UpdateDownloadState.ReadyToInstall -> updateState.info
        else -> null
    }
    // The error state carries no info; the last one seen serves retry and the browser link.
    var lastInfo by remember { mutableStateOf<AppUpdateInfo?>(null) }
    LaunchedEffect(info) { if (info != null) lastInfo = info }
    val mandatory = info?.isMandatory == true
    val red = Color(0xFFE50914)

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(16.dp)
                .offset { IntOffset(0, offsetY.value.roundToInt()) }
                .pointerInput(info) {
                    var drag = 0f
                    detectVerticalDragGestures(
                        onDragEnd = {
                            val dismiss = drag > 120f && !mandatory
                            drag = 0f
                            scope.launch { if (dismiss) onDismiss() else springOffsetToZero(offsetY) }
                        },
                        onDragCancel = { drag = 0f; scope.launch { animateOffsetToZero(offsetY) } }
                    ) { change, amount ->
                        change.consume()
                        drag = (drag + amount).coerceAtLeast(0f)
                        scope.launch { if (info != null) snapOffsetForUpdate(offsetY, info, drag) else offsetY.snapTo(drag) }
                    }
                }
                .testTag("app_update_popup"),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = colors.cardBg)
        ) {
            Column(Modifier.padding(20.dp)) {
                val title = when (updateState) {
                    is UpdateDownloadState.Downloading -> "Downloading update…"
                    is UpdateDownloadState.ReadyToInstall -> "Update ready to install"
                    is UpdateDownloadState.Error -> "Update failed"
                    else -> "New version available"
                }
                Text(title, color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                (info ?: lastInfo)?.let {
                    Text("Version ${it.versionName}  ${it.fileSize}", color = colors.textSecondary, fontSize = 12.sp)
                }
                Spacer(Modifier.height(10.dp))
                when (updateState) {
                    is UpdateDownloadState.Available -> {
                        Text(updateState.info.description, color = colors.textSecondary, fontSize = 13.sp)
                        Spacer(Modifier.height(14.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                            if (!mandatory) TextButton(onClick = onDismiss, content = laterText)
                            Button(
                                onClick = { AppUpdateManager.downloadUpdate(context, updateState.info) },
                                colors = ButtonDefaults.buttonColors(containerColor = red),
                                content = updateNowButtonContent
                            )
                        }
                    }
                    is UpdateDownloadState.Downloading -> {
                        LinearProgressIndicator(progress = { updateState.progress }, modifier = Modifier.fillMaxWidth(), color = red)
                        Spacer(Modifier.height(6.dp))
                        val mb = { b: Long -> "%.1f MB".format(b / 1_048_576f) }
                        Text(
                            "${(updateState.progress * 100).roundToInt()}%  ${mb(updateState.downloadedBytes)}" +
                                if (updateState.totalBytes > 0) " / ${mb(updateState.totalBytes)}" else "",
                            color = colors.textSecondary, fontSize = 12.sp
                        )
                        TextButton(onClick = { AppUpdateManager.cancelDownload() }, content = cancelDownloadText)
                    }
                    is UpdateDownloadState.ReadyToInstall -> Button(
                        onClick = { AppUpdateManager.installUpdate(context, updateState.apkFile) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = red),
                        content = installUpdateButtonContent
                    )
                    is UpdateDownloadState.Error -> {
                        Text(updateState.message, color = colors.textSecondary, fontSize = 13.sp)
                        Spacer(Modifier.height(10.dp))
                        lastInfo?.let { last ->
                            Button(
                                onClick = { AppUpdateManager.downloadUpdate(context, last) },
                                colors = ButtonDefaults.buttonColors(containerColor = red),
                                content = retryUpdateText
                            )
                            TextButton(onClick = { uriHandler.openUri(last.apkUrl) }, content = downloadInBrowserContent)
                        }
                        TextButton(onClick = onDismiss, content = laterText)
                    }
                    else -> {}
                }
            }
        }
    }
}
