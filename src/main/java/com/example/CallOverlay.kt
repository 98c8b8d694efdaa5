package com.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.CallInviteSession
import com.example.data.CallRingtoneController
import com.example.data.CallSignalingManager
import com.example.data.P2PWebRtcAudioManager
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors

/** Over the hub: the call window while a call rings here, the in-call controls while a voice call is on. */
@Composable
fun CallOverlay(viewModel: StreamingViewModel) {
    val context = LocalContext.current
    val incoming by CallSignalingManager.incomingCall.collectAsState()
    val active by CallSignalingManager.activeAudioCall.collectAsState()
    active?.let { return InCallControls(it, viewModel.effectiveUserId) }
    incoming?.let { session ->
        NativeIncomingCallWindowUI(
            session = session,
            onAccept = { viewModel.acceptIncomingCallInvite(session) },
            onDecline = { CallSignalingManager.declineIncomingCall(context, session, viewModel.effectiveUserId) }
        )
    }
}

/** Mute, speaker and end for the voice call [session]. */
@Composable
private fun InCallControls(session: CallInviteSession, userId: String) {
    val context = LocalContext.current
    val connection by P2PWebRtcAudioManager.getInstance().connectionState.collectAsState()
    var micOn by remember { mutableStateOf(true) }
    var speakerOn by remember { mutableStateOf(false) }
    val peer = if (session.callerId == userId) session.calleeName else session.callerName
    Column(
        Modifier.fillMaxSize().background(Color(0xFF101010)).padding(32.dp).testTag("in_call"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(peer, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(if (session.status == "ringing") "Calling…" else "Connected ($connection)", color = Color.LightGray, fontSize = 16.sp)
        Spacer(Modifier.height(48.dp))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)) {
            OutlinedButton(onClick = { micOn = CallSignalingManager.toggleAudioCallMicrophone() }, modifier = Modifier.testTag("call_mute")) {
                Text(if (micOn) "Mute" else "Unmute", color = Color.White)
            }
            OutlinedButton(onClick = { speakerOn = !speakerOn; CallRingtoneController.setSpeakerphone(context, speakerOn) }, modifier = Modifier.testTag("call_speaker")) {
                Text(if (speakerOn) "Speaker off" else "Speaker on", color = Color.White)
            }
            Button(
                onClick = { CallSignalingManager.endActiveAudioCall(context, userId) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F)),
                modifier = Modifier.testTag("call_end")
            ) { Text("End") }
        }
    }
}

/** The friends a voice call can go to, each row with its Call button. */
@Composable
fun FriendCallsPage(viewModel: StreamingViewModel, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val friends by viewModel.friendsList.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadFriendsForCalls() }
    Column(Modifier.fillMaxSize().background(colors.background).padding(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text("Friends", color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        // Friends and co-watch rooms live under the settings tab
        OutlinedButton(onClick = { viewModel.navigateToSettingsSubSection("CO_WATCH_ROOMS") }, modifier = Modifier.testTag("friends_social")) { Text("Friends & rooms") }
        if (friends.isEmpty()) Text("No friends yet", color = colors.textSecondary)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(friends, key = { it.id }) { friend ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(friend.full_name ?: "Friend", color = colors.textPrimary, modifier = Modifier.weight(1f))
                    OutlinedButton(onClick = { viewModel.callFriend(friend) }, modifier = Modifier.testTag("call_friend_${friend.id}")) { Text("Call") }
                }
            }
        }
    }
}
